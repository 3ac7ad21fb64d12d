package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter;

import android.app.Activity;
import android.view.View;

import com.itboye.pondteam.bean.MyPostListModel;
import com.itboye.pondteam.volley.TimesUtils;

import java.util.List;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.MutiplyCommonAdapter;
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.ViewHolder;

/**
 * The user's own posts in groups. A post with display_type 0 opens a group and shows the group
 * head (its day, yyyy-MM-dd) above it; the other posts of the group (display_type 101) hide it.
 * Only the first layout id is used.
 */
public class PersonalForumListAdapter extends MutiplyCommonAdapter<MyPostListModel> {
    private static final int FIRST_OF_GROUP = 0;

    public PersonalForumListAdapter(Activity activity, List<MyPostListModel> datas, int[] layoutIds) {
        super(activity, datas, layoutIds[0]);
    }

    @Override
    public void convert(ViewHolder holder, MyPostListModel post, int type, int position) {
        String time = TimesUtils.parseTime_1(post.getCreate_time());
        View group = holder.getView(R.id.tv_personal_artical_group);
        if (post.getDisplay_type() == FIRST_OF_GROUP) {
            group.setVisibility(View.VISIBLE);
            // "2018-05-02 10:30" -> "2018-05-02"
            holder.setText(R.id.tv_personal_artical_group, time.length() >= 10 ? time.substring(0, 10) : time);
        } else {
            group.setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_personal_artical_title, post.getTitle());
        holder.setText(R.id.tv_personal_artical_content, post.getContent());
        holder.setText(R.id.tv_personal_artical_time, time);
    }
}
