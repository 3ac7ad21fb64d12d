/*
 * Binds product comments from a list the caller passes in and keeps; the adapter holds only that
 * reference. Each row gets an avatar built from the uid, a run of stars for the level, and local
 * time converted from the server time. Changes to the list show only after a notify call, such as
 * the one setType makes. Row taps reach the listener through ItemClickAdapter.listen. Like taps go
 * to the activity itself, which reads the view's tag to find the row.
 */
package dalnovex.xiaoli.jiarebang.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.itboye.pondteam.utils.Const;
import com.itboye.pondteam.volley.TimesUtils;

import java.util.List;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.beans.GoodsCommentBean;
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader;

/**
 * Comments of a product. Type 1 shows every comment; any other type is a preview of the first
 * PREVIEW_COUNT. The like view (tv_comment_dianzan_count) carries its row position as tag and
 * reports to the activity's onClick; a tap on the row goes to the item click listener.
 */
public class GoodsAllCommentsAdapter extends ItemClickAdapter<GoodsAllCommentsAdapter.CommentHolder> {
    private static final int PREVIEW_COUNT = 3;

    private final Activity activity;
    private final List<GoodsCommentBean.ListBean> list;
    private final int layoutId;
    /**
     * Starts at 0, so a new adapter shows the preview until setType(1) is called.
     */
    private int type;

    public GoodsAllCommentsAdapter(Activity activity, List<GoodsCommentBean.ListBean> list, int layoutId) {
        this.activity = activity;
        this.list = list;
        this.layoutId = layoutId;
    }

    public void setType(int type) {
        this.type = type;
        // getItemCount depends on type, so every row has to be redrawn when type changes.
        notifyDataSetChanged();
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        CommentHolder holder = listen(new CommentHolder(view));
        // Only an activity that implements OnClickListener receives like taps; otherwise the like
        // view has no listener.
        if (activity instanceof View.OnClickListener) {
            holder.tvLike.setOnClickListener((View.OnClickListener) activity);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        GoodsCommentBean.ListBean bean = list.get(position);
        // For example, uid 7 loads IMAGE_HEAD + "7".
        XGlideLoader.displayImageCircularForUser(activity, Const.IMAGE_HEAD + bean.getUid(), holder.ivHead);
        holder.tvNick.setText(bean.getNickname());
        // Level 3 gives "★★★"; a level of zero or below gives empty text.
        holder.tvLevel.setText(stars(bean.getLevel()));
        holder.tvContent.setText(bean.getContent());
        // create_time is Unix seconds as text; text that is not a number is shown as it is.
        holder.tvTime.setText(TimesUtils.parseTime_1(bean.getCreate_time()));
        holder.tvLike.setText(activity.getString(R.string.adapter_like_count, bean.getLike_count()));
        // Holders are reused, so the tag is reset on every bind and always names the row now
        // shown.
        holder.tvLike.setTag(position);
    }

    private static String stars(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append('★');
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        // With 10 comments, type 0 shows 3 rows and type 1 shows 10; with 2 comments, either type
        // shows 2.
        return type == 1 ? list.size() : Math.min(list.size(), PREVIEW_COUNT);
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView ivHead;
        final TextView tvNick;
        final TextView tvLevel;
        final TextView tvContent;
        final TextView tvTime;
        final TextView tvLike;

        CommentHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_comment_user_head);
            tvNick = (TextView) itemView.findViewById(R.id.tv_comment_user_nick);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_comment_level);
            tvContent = (TextView) itemView.findViewById(R.id.tv_comment_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
            tvLike = (TextView) itemView.findViewById(R.id.tv_comment_dianzan_count);
        }
    }
}
