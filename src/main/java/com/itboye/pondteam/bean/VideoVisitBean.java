package com.itboye.pondteam.bean;

/**
 * A comment on a shared video. A non-zero parent_id marks a reply to at_user_nick.
 */
public class VideoVisitBean {
    private String uid;
    private String nickname;
    private int parent_id;
    private String at_user_nick;
    private String comment;
    /** Milliseconds since the epoch (the unit TimesUtils.getStringTime takes). */
    private long create_time;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    public int getParent_id() { return parent_id; }
    public void setParent_id(int parent_id) { this.parent_id = parent_id; }

    public String getAt_user_nick() { return at_user_nick; }
    public void setAt_user_nick(String at_user_nick) { this.at_user_nick = at_user_nick; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public long getCreate_time() { return create_time; }
    public void setCreate_time(long create_time) { this.create_time = create_time; }
}
