/*
 * Holds one page of a product's comments as parsed from the server, with the perfect, good and low
 * rating counts kept beside the comment list. The counts are plain ints, so any count that is
 * never set stays 0.
 */
package dalnovex.xiaoli.jiarebang.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a product's comments (goodsCommentList) with the count of each rating class.
 */
public class GoodsCommentBean {
    private int perfect_count;
    private int good_count;
    private int low_count;
    /**
     * Starts as an empty list, so a bean whose list is never set still returns an empty list.
     */
    private List<ListBean> list = new ArrayList<>();

    public int getPerfect_count() {
        return perfect_count;
    }

    public void setPerfect_count(int perfect_count) {
        this.perfect_count = perfect_count;
    }

    public int getGood_count() {
        return good_count;
    }

    public void setGood_count(int good_count) {
        this.good_count = good_count;
    }

    public int getLow_count() {
        return low_count;
    }

    public void setLow_count(int low_count) {
        this.low_count = low_count;
    }

    public List<ListBean> getList() {
        // After setList(null), each call returns a new empty list that is not stored. Items added
        // to that returned list are therefore lost, and the list returned by the next call is
        // empty again.
        return list == null ? new ArrayList<ListBean>() : list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One comment: the author, the star level (1-5), the text, the
     * publish time (Unix seconds as text, see TimesUtils.parseTime_1) and how many users liked it.
     */
    public static class ListBean {
        private int id;
        private int uid;
        private String nickname;
        /**
         * Stored as given. Nothing here limits it to 1-5, so a value of 0 or 6 passes through
         * unchanged.
         */
        private int level;
        private String content;
        private String create_time;
        private int like_count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }
    }
}
