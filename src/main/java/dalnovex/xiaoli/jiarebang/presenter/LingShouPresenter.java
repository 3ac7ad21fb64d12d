package dalnovex.xiaoli.jiarebang.presenter;

import com.itboye.pondteam.bean.TieZiModel;
import com.itboye.pondteam.presenter.BasePresenter;
import com.itboye.pondteam.presenter.UserPresenter;

import java.util.Observer;

/**
 * The forum requests. Each method sends one request to Const.API_URL (see XRequest) and reports to the
 * observer with a ResultEntity under the event names that the forum screens read from UserPresenter
 * (UserPresenter.getForumListIndex_success, UserPresenter.By_Bbs_*). Form fields: pid is a post id, rid
 * a reply id ("0" = the post itself), to_uid the user replied to, img the uploaded image ids ("12,15,"),
 * client the sending platform.
 */
public class LingShouPresenter extends BasePresenter {

    public LingShouPresenter(Observer observer) {
        super(observer);
    }

    /** One page of all posts, newest first; data TieZiModel (posts_all). */
    public void getForumListIndex(int size, int page) {
        request("getForumListIndex").param("size", size).param("page", page)
                .send(TieZiModel.class, null, UserPresenter.getForumListIndex_success,
                        UserPresenter.getForumListIndex_fail, this::deliver);
    }

    /**
     * The user's own posts. data is kept as parsed JSON: an object whose "list" holds the posts grouped
     * by key (PersonForumListActivity turns it back into JSON and reads each group).
     */
    public void By_Bbs_myPost(String uid, int page, int size) {
        request("By_Bbs_myPost").param("uid", uid).param("page", page).param("size", size)
                .send(null, null, UserPresenter.By_Bbs_myPost_success, UserPresenter.By_Bbs_myPost_fail,
                        this::deliver);
    }

    /** Deletes one of the user's own posts; data is the server's message. */
    public void By_Bbs_delPost(String uid, String pid) {
        request("By_Bbs_delPost").param("uid", uid).param("pid", pid)
                .send(null, null, UserPresenter.By_Bbs_delPost_success, UserPresenter.By_Bbs_delPost_fail,
                        this::deliver);
    }

    /** One post; data TieZiModel.PostsAll. */
    public void By_Bbs_detail(int pid, String uid) {
        request("By_Bbs_detail").param("pid", pid).param("uid", uid)
                .send(TieZiModel.PostsAll.class, null, UserPresenter.By_Bbs_detail_success,
                        UserPresenter.By_Bbs_detail_fail, this::deliver);
    }

    /** One page of the replies to a post (rid "0") with their replies; data TieZiModel (list). */
    public void By_Bbs_listReply(String uid, String pid, String rid, int page, int size) {
        request("By_Bbs_listReply").param("uid", uid).param("pid", pid).param("rid", rid)
                .param("page", page).param("size", size)
                .send(TieZiModel.class, null, UserPresenter.By_Bbs_listReply_success,
                        UserPresenter.By_Bbs_listReply_fail, this::deliver);
    }

    /** A reply to a post, or (rid, to_uid given) to a reply; data is the server's message. */
    public void By_Bbs_addReply(String uid, String pid, String rid, String toUid, String content, String img,
                                String client) {
        request("By_Bbs_addReply").param("uid", uid).param("pid", pid).param("rid", rid)
                .param("to_uid", toUid).param("content", content).param("img", img).param("client", client)
                .send(null, null, UserPresenter.By_Bbs_addReply_success, UserPresenter.By_Bbs_addReply_fail,
                        this::deliver);
    }

    /** A new post of the user; data is the server's message. */
    public void By_Bbs_addPost(String uid, String title, String content, String img, String client) {
        request("By_Bbs_addPost").param("uid", uid).param("title", title).param("content", content)
                .param("img", img).param("client", client)
                .send(null, null, UserPresenter.By_Bbs_addPost_success, UserPresenter.By_Bbs_addPost_fail,
                        this::deliver);
    }
}
