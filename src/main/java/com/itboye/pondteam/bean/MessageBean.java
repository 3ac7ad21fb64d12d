/*
 * Holds what UserPresenter.messageList delivers on success: one page of entries, each a title, a
 * summary and a send time, read by Gson into this nested shape.
 */
package com.itboye.pondteam.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of system messages.
 */
public class MessageBean {
    /**
     * Starts empty, so a page whose answer has no list field reads as zero messages rather than
     * null.
     */
    private List<MessageArrayEntity> list = new ArrayList<>();

    public List<MessageArrayEntity> getList() { return list; }
    public void setList(List<MessageArrayEntity> list) { this.list = list; }

    public static class MessageArrayEntity {
        private String title;
        private String summary;
        /** Unix time in seconds. */
        private long sendTime;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        public String getSummary() { return summary; }
        public void setSummary(String summary) { this.summary = summary; }

        public long getSendTime() { return sendTime; }
        public void setSendTime(long sendTime) { this.sendTime = sendTime; }
    }
}
