package com.itboye.pondteam.bean;

/**
 * One of the user's own posts (By_Bbs_myPost, parsed with LOWER_CASE_WITH_UNDERSCORES).
 * display_type is set by the list screen: 0 for the first post of a group, 101 for the others.
 */
public class MyPostListModel {
    private int id;
    private String title;
    private String content;
    /** Unix time in seconds, as text (see TimesUtils.parseTime_1). */
    private String create_time;
    private int display_type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }

    public int getDisplay_type() { return display_type; }
    public void setDisplay_type(int display_type) { this.display_type = display_type; }
}
