/*
 * Binds each forum post into a row of the common adapter: a circular author head loaded from
 * Const.IMAGE_HEAD plus the uid, the author name, the formatted time, the title and the content.
 * Texts go through ViewHolder.setText, so null shows as empty and any text containing '<' is
 * rendered as HTML.
 */
package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.itboye.pondteam.bean.TieZiModel;
import com.itboye.pondteam.utils.Const;
import com.itboye.pondteam.volley.TimesUtils;

import java.util.List;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.MutiplyCommonAdapter;
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.ViewHolder;
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader;

/**
 * Posts of the forum: author head and name, time, title and content. Only the first layout id is
 * used, and every row shares it.
 */
public class ForumListAdapter extends MutiplyCommonAdapter<TieZiModel.PostsAll> {

    public ForumListAdapter(FragmentActivity activity, List<TieZiModel.PostsAll> datas, int[] layoutIds) {
        // layoutIds must hold at least one id, or this throws ArrayIndexOutOfBoundsException. Any
        // further ids are ignored.
        super(activity, datas, layoutIds[0]);
    }

    @Override
    public void convert(ViewHolder holder, TieZiModel.PostsAll post, int type, int position) {
        ImageView head = holder.getView(R.id.iv_artical_user_head);
        XGlideLoader.displayImageCircularForUser(mContext, Const.IMAGE_HEAD + post.getUid(), head);
        holder.setText(R.id.tv_artical_author, post.getUname());
        holder.setText(R.id.tv_artical_time, TimesUtils.parseTime_1(post.getCreate_time()));
        holder.setText(R.id.tv_artical_title, post.getTitle());
        holder.setText(R.id.tv_artical_content, post.getContent());
    }
}
