/*
 * Binds each reply of a post into a row of the common list adapter: the user's avatar, nickname,
 * content and time, then a reply button and a nested list of sub-replies. Row and sub-reply
 * indexes are stored as view tags, so the click handlers in the hosting activity can tell which
 * reply, and which sub-reply, was tapped.
 */
package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.itboye.pondteam.bean.TieZiModel;
import com.itboye.pondteam.utils.Const;
import com.itboye.pondteam.volley.TimesUtils;

import java.util.List;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.MutiplyCommonAdapter;
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.ViewHolder;
import dalnovex.xiaoli.jiarebang.shuizuzhijia.me.forum.PostDetailActivity;
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader;

/**
 * Replies of a post. The reply button (iv_item_lv_post_detail_comment) carries the row index as
 * tag and reports to the activity's onClick. Under each reply its replies to replies are listed;
 * each carries R.id.tag_first = row index and R.id.tag_second = its index in replys_info, and a
 * tap on it calls PostDetailActivity.replyToReply.
 */
public class CommentAdapter extends MutiplyCommonAdapter<TieZiModel.TieZiEntity> {
    private final Activity activity;

    public CommentAdapter(Activity activity, List<TieZiModel.TieZiEntity> datas, int layoutId) {
        super(activity, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder holder, TieZiModel.TieZiEntity reply, int type, int position) {
        ImageView head = holder.getView(R.id.iv_comment_user_head);
        XGlideLoader.displayImageCircularForUser(activity, Const.IMAGE_HEAD + reply.getUid(), head);
        holder.setText(R.id.tv_comment_user_nick, reply.getNickname());
        holder.setText(R.id.tv_comment_content, reply.getContent());
        holder.setText(R.id.tv_comment_time, TimesUtils.parseTime_1(reply.getCreate_time()));

        View replyButton = holder.getView(R.id.iv_item_lv_post_detail_comment);
        // The tag is refreshed on every bind, because a recycled row would otherwise report the
        // position of the reply it showed before.
        replyButton.setTag(position);
        // If the activity is not a View.OnClickListener, no listener is set and the button does
        // nothing.
        if (activity instanceof View.OnClickListener) {
            replyButton.setOnClickListener((View.OnClickListener) activity);
        }

        LinearLayout container = holder.getView(R.id.ll_comment_replys);
        // Sub-reply lines are rebuilt on each bind. Without this clear, a recycled row would keep
        // the lines of its earlier reply and add the new ones after them.
        container.removeAllViews();
        List<TieZiModel.ReplyInfo> infos = reply.getReplys_info();
        // A null replys_info counts as no sub-replies, and the container is then hidden so that an
        // empty block takes no space.
        int count = infos == null ? 0 : infos.size();
        container.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        for (int j = 0; j < count; j++) {
            TieZiModel.ReplyInfo info = infos.get(j);
            TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_comment_reply, container, false);
            tv.setText(activity.getString(R.string.adapter_reply_line, info.getNickname(), info.getContent()));
            tv.setTag(R.id.tag_first, position);
            tv.setTag(R.id.tag_second, j);
            // One listener instance is shared by every sub-reply line of every row. It tells the
            // lines apart only through the two tags.
            tv.setOnClickListener(replyToReply);
            container.addView(tv);
        }
    }

    private final View.OnClickListener replyToReply = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Outside PostDetailActivity, a tap on a sub-reply line is ignored.
            if (activity instanceof PostDetailActivity) {
                ((PostDetailActivity) activity).replyToReply(v);
            }
        }
    };
}
