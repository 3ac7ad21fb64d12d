/*
 * Fills video-comment rows: each VideoVisitBean supplies a nickname, the comment text, a creation
 * time formatted to minutes, and a circular avatar loaded by user id. A reply gets the addressed
 * user's nickname put in front of the comment inside an orange HTML font tag. All rows share the
 * single layout passed first.
 */
package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter

import android.support.v4.app.FragmentActivity
import android.widget.ImageView

import com.itboye.pondteam.bean.VideoVisitBean
import com.itboye.pondteam.utils.Const
import com.itboye.pondteam.volley.TimesUtils

import java.util.ArrayList

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.MutiplyCommonAdapter
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.ViewHolder
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader

class VideoShareCommentsListAdapter(private val activity: FragmentActivity, datas: ArrayList<VideoVisitBean>, vararg layoutId: Int) : MutiplyCommonAdapter<VideoVisitBean>(activity, datas, layoutId[0]) {
    override fun convert(holder: ViewHolder?, t: VideoVisitBean?, type: Int, position: Int) {
        holder!!.setText(R.id.tv_item_comment_user_nick,t!!.nickname)
        if (t.parent_id != 0){ //是回复ta的
            // For example, at_user_nick "ann" and comment "hi" give <font color='#FF9800'>@ann
            // </font>hi.
            val s="<font color='#FF9800'>@" + t.at_user_nick + " </font>"+
                    t.comment
            holder.setText(R.id.tv_item_comment_content, s)
        }else{
            holder.setText(R.id.tv_item_comment_content,t.comment)
        }
        // create_time is formatted with the pattern yyyy-MM-dd HH:mm, so seconds are dropped.
        holder.setText(R.id.tv_item_comment_time,TimesUtils.getStringTime(t.create_time,"yyyy-MM-dd HH:mm"))
        // The avatar URL is the base in Const.IMAGE_HEAD with the commenter's uid appended.
        XGlideLoader.displayImageCircularForUser(activity, Const.IMAGE_HEAD+t.uid, holder.getView<ImageView>(R.id.iv_item_comment_user_head))

    }

    /**
     * Every row reports type 0, which matches the single layout taken from layoutId[0].
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemPosition(position: Int) {
    }
}
