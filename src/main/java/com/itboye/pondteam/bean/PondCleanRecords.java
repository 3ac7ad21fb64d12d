package com.itboye.pondteam.bean;

/**
 * One cleaning record of a pond filter (pondCleanRecords).
 */
public class PondCleanRecords {
    private String id;
    private String did;
    /** Unix time in seconds, as text (see TimesUtils.parseTime_1). */
    private String create_time;
    /** Kind of cleaning as the device reports it. */
    private int clean_type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }

    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }

    public int getClean_type() { return clean_type; }
    public void setClean_type(int clean_type) { this.clean_type = clean_type; }
}
