/*
 * Fills system-announcement list rows from message entities: each row shows the entity's title,
 * its summary and its send time formatted in the device locale, and every position uses the one
 * layout given at construction.
 */
package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter

import com.itboye.pondteam.bean.MessageBean

import java.util.Date

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.MutiplyCommonAdapter
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter.ViewHolder
import dalnovex.xiaoli.jiarebang.shuizuzhijia.me.messageFragment.MessageXiTongFragment

/**
 * At least one layout id must be passed, because only layoutId[0] is read; the fragment supplies
 * the context through its activity.
 */
class SystemAnnounceAdapter(private val fragment: MessageXiTongFragment, datas: List<MessageBean.MessageArrayEntity>, vararg layoutId: Int) : MutiplyCommonAdapter<MessageBean.MessageArrayEntity>(fragment.activity, datas, layoutId[0]) {
    override fun convert(holder: ViewHolder?, t: MessageBean.MessageArrayEntity?, type: Int, position: Int) {
        holder!!.setText(R.id.content,t!!.title)
        holder.setText(R.id.tv_summary,t.summary)
        // sendTime is in seconds, so it is scaled to the milliseconds Date expects; for example,
        // 1500000000 becomes 1500000000000.
        holder.setText(R.id.time,Date(t.sendTime * 1000).toLocaleString())
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemPosition(position: Int) {
    }


}
