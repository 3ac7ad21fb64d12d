/*
 * Pages the signed-in user's system messages into a ListView: load(p) marks a request as in flight
 * and asks UserPresenter.messageList, and the reply comes back to update through Observer. update
 * replaces or extends the shared messages list that backs the adapter, then sets page and hasMore.
 * The scroll listener reads those flags to decide when to ask for the next page, so only one
 * request runs at a time.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me.messageFragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView

import com.itboye.pondteam.bean.MessageBean
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.ResultEntity

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.SystemAnnounceAdapter

/**
 * 系统消息: the user's system messages, newest page first; scrolling to the end of a full page
 * loads the next one.
 */
class MessageXiTongFragment : Fragment(), Observer {
    private val userPresenter = UserPresenter(this)
    private val messages = ArrayList<MessageBean.MessageArrayEntity>()
    private var adapter: SystemAnnounceAdapter? = null
    private var tv_message_empty: TextView? = null
    /**
     * page is the last page applied to the list, while requestedPage is the page in flight. update
     * uses requestedPage to choose between clearing and appending, and only then copies it into
     * page.
     */
    private var page = 0
    private var requestedPage = 1
    /**
     * loading blocks a second request while one is pending. hasMore turns false once a page comes
     * back short.
     */
    private var loading = false
    private var hasMore = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_message_xitong, container, false)
        tv_message_empty = view.findViewById(R.id.tv_message_empty)
        val listView = view.findViewById<ListView>(R.id.lv_message)
        adapter = SystemAnnounceAdapter(this, messages, R.layout.item_system_message)
        listView.adapter = adapter
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(list: AbsListView, scrollState: Int) {
                // With 20 rows shown and the last visible index at 19, 19 >= 19 holds and page 2
                // is asked for. An empty list gives -1, but the first reply then sets hasMore to
                // false.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore && !loading
                        && list.lastVisiblePosition >= messages.size - 1) {
                    load(page + 1)
                }
            }

            override fun onScroll(list: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })
        load(1)
        return view
    }

    private fun load(p: Int) {
        loading = true
        requestedPage = p
        userPresenter.messageList(EmptyUtil.getSp("id"), p, PAGE_SIZE)
    }

    override fun update(o: Observable?, arg: Any?) {
        // loading is cleared for every reply, failures included. A failed page leaves page
        // unchanged, so the next idle scroll asks for the same page again.
        val entity = arg as? ResultEntity ?: return
        loading = false
        if (entity.code != 0) {
            MAlert.alert(entity.msg)
            return
        }
        // Replies to any other event are ignored, though they still clear loading.
        if (entity.eventType != UserPresenter.messageList_success) return
        val list = (entity.data as MessageBean).list ?: emptyList<MessageBean.MessageArrayEntity>()
        // Page 1 replaces the list; later pages append.
        if (requestedPage == 1) messages.clear()
        messages.addAll(list)
        page = requestedPage
        // A page of 7 out of 20 ends paging. A full page of 20 allows one more request, which may
        // come back empty.
        hasMore = list.size >= PAGE_SIZE
        adapter?.notifyDataSetChanged()
        tv_message_empty?.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
