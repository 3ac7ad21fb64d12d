/*
 * Shows a paged list of pond cleaning records for the device id passed in the intent, with
 * pull-to-refresh and pull-to-load-more. onCreate reads the intent, wires the views, attaches the
 * adapter and fires the first query. A refresh resets pageIndex to 1 and a load-more raises it;
 * each then asks the presenter for that page. The answer comes back through update, which either
 * replaces or extends the shared record list. The scroll listener keeps isAtTop and isAtBottom
 * current, and those flags decide which pull gestures are allowed.
 */
package dalnovex.xiaoli.jiarebang.device.pondteam

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.bean.PondCleanRecords
import com.itboye.pondteam.custom.ptr.BasePtr
import com.itboye.pondteam.presenter.UserPresenter
import com.itboye.pondteam.utils.LogUtils
import com.itboye.pondteam.utils.loadingutil.MAlert
import com.itboye.pondteam.volley.ResultEntity

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler2

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.PondCleanLogsAdapter
import dalnovex.xiaoli.jiarebang.app.App
import dalnovex.xiaoli.jiarebang.utils.ComparePondFilterVersion

class PondCleanLogActivity : BaseActivity(), Observer {

    internal var app: App? = null
    var ptrFrame: PtrFrameLayout? = null
    /**
     * Device id read from the "did" extra and sent with every records request.
     */
    var did: String = ""
    var img_back: ImageView? = null
    var txt_title: TextView? = null
    var userPresenter: UserPresenter = UserPresenter(this)
    /**
     * One-based page number, changed before each request so that update can tell a first page,
     * which replaces the list, from a later page, which is appended.
     */
    var pageIndex = 1
    /**
     * Starts true so that a pull-to-refresh works before the user has scrolled at all.
     */
    internal var isAtTop = true
    internal var isAtBottom: Boolean = false
    var pondCleanAdapter: PondCleanLogsAdapter? = null
    /**
     * Same list instance the adapter holds, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    var pondCleanLogArrayList: ArrayList<PondCleanRecords> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pond_clean_log)
        app = application as App
        txt_title!!.setText(intent.getStringExtra("title"))
        initView()
        // Must run before initData, because the first query needs did and a presenter already set
        // for the device's version.
        initIntentData()
        initData()
    }

    private fun initData() {
        pondCleanAdapter = PondCleanLogsAdapter(pondCleanLogArrayList, this)
        val view: ListView = findViewById(R.id.pull_refresh_lv)
        view.setAdapter(pondCleanAdapter)
        queryCleanLogsList()
    }


    private fun initView() {
        BasePtr.setPagedPtrStyle(ptrFrame)
        ptrFrame!!.setPtrHandler(object : PtrHandler2() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pageIndex = 1
                queryCleanLogsList()
            }

            override fun onLoadMoreBegin(frame: PtrFrameLayout?) {
                pageIndex++
                queryCleanLogsList()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return isAtTop
            }

            override fun checkCanDoLoadMore(frame: PtrFrameLayout?, content: View?, footer: View?): Boolean {
                return isAtBottom
            }
        })

        val view: ListView = findViewById(R.id.pull_refresh_lv);
        view.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView?, i: Int) {

            }

            override fun onScroll(absListView: AbsListView?, i: Int, i1: Int, i2: Int) {
                // i is the first visible position, i1 the visible count and i2 the total. The top
                // counts as reached only when the first item is shown with its top edge at 0; with
                // a top of -12 the flag stays false.
                if (i == 0) {
                    val childAt: View? = findViewById<ListView>(R.id.pull_refresh_lv).getChildAt(0);
                    if (childAt != null && childAt.getTop() == 0) {//回到顶部了
                        LogUtils.v("ListView", "##### 滚动到顶部 #####");
                        isAtTop = true
                        isAtBottom = false
                    } else {
                        isAtTop = false
                    }
                } else if (i + i1 == i2) {
                    val childAt: View? = findViewById<ListView>(R.id.pull_refresh_lv).getChildAt(findViewById<ListView>(R.id.pull_refresh_lv).childCount - 1);
                    if (childAt != null && childAt.getBottom() == findViewById<ListView>(R.id.pull_refresh_lv).height) {
                        LogUtils.v("ListView", "##### 滚动到底部 ######");
                        isAtTop = false
                        isAtBottom = true
                    } else {
                        isAtBottom = false
                    }
                }
            }
        })
    }

    private fun initIntentData() {
        did = intent.getStringExtra("did")
        // Sets up the presenter from the device version held by the app's pond detail screen and
        // the usesNewApi result for that version.
        ComparePondFilterVersion.changeHostOrPort(app!!.pondDeviceDetailUI.deviceDetailModel.ver,
                userPresenter, null, ComparePondFilterVersion.usesNewApi(app!!.pondDeviceDetailUI.deviceDetailModel.ver))
    }

    private fun queryCleanLogsList() {
        // This dialog is closed in update, whatever the result.
        showProgressDialog(getStringValue(R.string.requesting), true)
        userPresenter.pondCleanRecords(did, pageIndex)
    }

    override fun onClick(view: View?) {
        if (view!!.id == com.itboye.pondteam.R.id.img_back) {
            this.finish()
        }
    }

    override fun update(observable: Observable?, data: Any?) {
        // handlerError yields null when there is no usable result; the dialog and the pull
        // indicator are still stopped below.
        val entity: ResultEntity? = handlerError(data)
        closeProgressDialog()
        ptrFrame!!.refreshComplete()
        if (entity != null) {
            // A non-zero code shows the message and returns without touching the list.
            if (entity.code != 0) {
                MAlert.alert(entity.msg)
                // A failed later page is asked again on the next load-more.
                if (pageIndex > 1) pageIndex--
                return
            } else {
                if (entity.eventType == UserPresenter.pondCleanRecords_success) {
                    val list: ArrayList<PondCleanRecords>? = entity.data as ArrayList<PondCleanRecords>?
                    if (list != null) {
                        // A refresh after three loaded pages clears those records first, so only
                        // the fresh page one remains.
                        if (pageIndex == 1) {
                            pondCleanLogArrayList.clear()
                        }
                        pondCleanLogArrayList.addAll(list)
                        pondCleanAdapter!!.notifyDataSetChanged()
                    }
                } else if (entity.eventType == UserPresenter.pondCleanRecords_fail) {
                    MAlert.alert(entity.msg)
                }
            }
        }
    }
}
