package dalnovex.xiaoli.jiarebang.shuizuzhijia.zhibo

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.itboye.pondteam.bean.VideoVisitBean
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.ResultEntity

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.VideoShareCommentsListAdapter

/**
 * The results of PlaybackSearchActivity: the playback videos found by a text, page by page. The
 * search screen sets pageIndex (1 on pull-down, +1 on pull-up) and calls refreshByContent; each
 * reply ends the screen's pull-to-refresh.
 */
class ItemPlaybackVpFragment : Fragment(), Observer {
    /** The page the next refreshByContent loads. */
    var pageIndex = 1
    /** The last page shown (0 before the first search). */
    private var loadedPage = 0
    private var requestedPage = 1
    private var lastContent = ""
    private val userPresenter = UserPresenter(this)
    private val videos = ArrayList<VideoVisitBean>()
    private var adapter: VideoShareCommentsListAdapter? = null
    private var ll_playback_list: LinearLayout? = null
    private var tv_playback_empty: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_item_playback, container, false)
        ll_playback_list = view.findViewById(R.id.ll_playback_list)
        tv_playback_empty = view.findViewById(R.id.tv_playback_empty)
        adapter = VideoShareCommentsListAdapter(requireActivity(), videos, R.layout.item_playback_video)
        return view
    }

    fun refreshByContent(content: String) {
        // A new text, or a call that left pageIndex where it was (a search from the keyboard),
        // starts again at page 1.
        if (content != lastContent || pageIndex == loadedPage) pageIndex = 1
        lastContent = content
        requestedPage = pageIndex
        userPresenter.playbackSearch(content, pageIndex, PAGE_SIZE)
    }

    override fun update(o: Observable?, arg: Any?) {
        val entity = arg as? ResultEntity ?: return
        (activity as? PlaybackSearchActivity)?.ptr_framelayout?.onRefreshComplete()
        if (entity.code != 0) {
            // The page that failed is asked again by the next pull.
            pageIndex = maxOf(loadedPage, 1)
            MAlert.alert(entity.msg)
            return
        }
        if (entity.eventType != UserPresenter.playbackSearch_success) return
        @Suppress("UNCHECKED_CAST")
        val found = entity.data as? List<VideoVisitBean> ?: emptyList()
        if (requestedPage > 1 && found.isEmpty()) {
            pageIndex = loadedPage
            MAlert.alert(getString(R.string.scr_no_more))
            return
        }
        if (requestedPage == 1) videos.clear()
        videos.addAll(found)
        loadedPage = requestedPage
        showVideos()
    }

    /**
     * Rows are added one by one: the list sits in the search screen's pull-to-refresh scroll view,
     * where a ListView would show a single row.
     */
    private fun showVideos() {
        val list = ll_playback_list ?: return
        list.removeAllViews()
        for (i in videos.indices) {
            list.addView(adapter!!.getView(i, null, list))
        }
        tv_playback_empty!!.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
