/*
 * Lets the user type a search term and passes it to the embedded ItemPlaybackVpFragment, looked up
 * by the id fragment2, through refreshByContent. The content field is the shared state between the
 * two listeners: the editor action stores the term, and both pull gestures reuse it. A pull-down
 * resets the fragment's pageIndex to 1, and a pull-up advances it by one, before re-running the
 * same search. Until a non-empty term is stored, a pull only ends the refresh indicator.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.zhibo

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import com.itboye.pondteam.base.BaseActivity
import com.yinglan.swiperefresh.CustomScrollView
import com.yinglan.swiperefresh.PullToRefreshBase
import com.yinglan.swiperefresh.PullToRefreshScrollView

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.custom.ClearEditText

class PlaybackSearchActivity : BaseActivity() {
    var iv_back: ImageView? = null
    var ptr_framelayout: PullToRefreshScrollView? = null
    /**
     * The last submitted search term. It is empty until a search is submitted, and both pull
     * callbacks read it.
     */
    var content = ""

    override fun onClick(v: View?) {
        // Only the back icon is handled, and any other id does nothing.
        when (v!!.id) {
            R.id.iv_back -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback_search)
        // This must run after setContentView so that findViewById can resolve the search field.
        initEditText()
    }

    private fun initEditText() {
        (findViewById(R.id.et_search_content) as ClearEditText).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only the search key reaches here. An empty submission still overwrites content,
                // so later pulls will just end the spinner.
                content = (findViewById(R.id.et_search_content) as ClearEditText).text.toString()
                if (!isEmpty(content)) {
                    var itemPlaybackVpFragment =
                        supportFragmentManager.findFragmentById(R.id.fragment2) as ItemPlaybackVpFragment
                    itemPlaybackVpFragment.refreshByContent(content)
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
        // BOTH enables the pull-down and pull-up gestures, which map to the two callbacks below.
        ptr_framelayout!!.setMode(PullToRefreshBase.Mode.BOTH)
        ptr_framelayout!!.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<CustomScrollView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<CustomScrollView>) {
                if (!isEmpty(content)) {
                    var itemPlaybackVpFragment =
                        supportFragmentManager.findFragmentById(R.id.fragment2) as ItemPlaybackVpFragment
                    // A pull-down restarts paging at page 1 before re-running the search.
                    itemPlaybackVpFragment.pageIndex = 1
                    itemPlaybackVpFragment =
                        supportFragmentManager.findFragmentById(R.id.fragment2) as ItemPlaybackVpFragment
                    itemPlaybackVpFragment.refreshByContent(content)
                } else {
                    // With no term there is nothing to load, so this branch closes the indicator
                    // itself.
                    ptr_framelayout!!.onRefreshComplete()
                }
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<CustomScrollView>) {
                if (!isEmpty(content)) {
                    var itemPlaybackVpFragment =
                        supportFragmentManager.findFragmentById(R.id.fragment2) as ItemPlaybackVpFragment
                    // A pull-up requests the next page, for example going from 1 to 2, for the
                    // same term.
                    itemPlaybackVpFragment.pageIndex += 1
                    itemPlaybackVpFragment =
                        supportFragmentManager.findFragmentById(R.id.fragment2) as ItemPlaybackVpFragment
                    itemPlaybackVpFragment.refreshByContent(content)
                } else {
                    ptr_framelayout!!.onRefreshComplete()
                }
            }
        })


    }

}
