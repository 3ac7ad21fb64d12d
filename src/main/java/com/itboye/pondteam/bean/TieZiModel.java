/*
 * Gives Gson the nested shape of the forum answers that LingShouPresenter reports under
 * UserPresenter's forum event names. One model carries a page of posts or a page of replies. Each
 * reply owns its replies-to-replies in its own list, so a screen walks TieZiEntity and then its
 * ReplyInfo items to draw a thread.
 */
package com.itboye.pondteam.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Forum data: posts_all is a page of posts (getForumListIndex), list a page of replies with
 * their replies to replies (By_Bbs_listReply). PostsAll alone is a post's detail (By_Bbs_detail).
 * Times are Unix seconds as text (see TimesUtils.parseTime_1).
 */
public class TieZiModel {
    /**
     * Both lists start empty, so a reply page leaves posts_all empty and a post page leaves list
     * empty instead of null; a setter given null puts null back.
     */
    private List<PostsAll> posts_all = new ArrayList<>();
    private List<TieZiEntity> list = new ArrayList<>();

    public List<PostsAll> getPosts_all() { return posts_all; }
    public void setPosts_all(List<PostsAll> posts_all) { this.posts_all = posts_all; }

    public List<TieZiEntity> getList() { return list; }
    public void setList(List<TieZiEntity> list) { this.list = list; }

    /** A post. img holds image paths relative to Const.imgDalnovexUrl. */
    public static class PostsAll {
        private int id;
        /**
         * uid is an int here but a String in TieZiEntity and ReplyInfo, so telling whether a reply
         * comes from the post's author needs a conversion.
         */
        private int uid;
        private String uname;
        private String title;
        private String content;
        private String create_time;
        /**
         * Starts empty, so a post without images gives an empty list; each entry still needs
         * Const.imgDalnovexUrl put in front before it can be loaded.
         */
        private List<String> img = new ArrayList<>();

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }

        public int getUid() { return uid; }
        public void setUid(int uid) { this.uid = uid; }

        public String getUname() { return uname; }
        public void setUname(String uname) { this.uname = uname; }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }

        public String getCreate_time() { return create_time; }
        public void setCreate_time(String create_time) { this.create_time = create_time; }

        public List<String> getImg() { return img; }
        public void setImg(List<String> img) { this.img = img; }
    }

    /** A reply to a post, with the replies made to it. */
    public static class TieZiEntity {
        private String id;
        private String uid;
        private String nickname;
        private String content;
        private String create_time;
        /**
         * Starts empty like the other lists, so a reply that nobody answered iterates zero times
         * rather than failing on null.
         */
        private List<ReplyInfo> replys_info = new ArrayList<>();

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }

        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }

        public String getCreate_time() { return create_time; }
        public void setCreate_time(String create_time) { this.create_time = create_time; }

        public List<ReplyInfo> getReplys_info() { return replys_info; }
        public void setReplys_info(List<ReplyInfo> replys_info) { this.replys_info = replys_info; }
    }

    /** A reply to a reply: uid is its author, pid the post it belongs to. */
    public static class ReplyInfo {
        private String id;
        private String uid;
        /**
         * pid is text here while PostsAll.id is an int, so matching a reply to its post needs a
         * conversion.
         */
        private String pid;
        private String nickname;
        private String content;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }

        public String getPid() { return pid; }
        public void setPid(String pid) { this.pid = pid; }

        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
    }
}
