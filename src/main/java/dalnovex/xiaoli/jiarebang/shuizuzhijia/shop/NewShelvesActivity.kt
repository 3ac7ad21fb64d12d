/*
 * Shows a two-column grid of shop goods loaded through ShopPresenter, filtered by category ids
 * from the launching intent, an optional search keyword and a sort order. onCreate sets the
 * layout, builds the grid adapter and then requests data. Each filter change calls
 * getGoodsListData, and the results arrive later through the Observer update callback. The
 * arrayParent list backs the adapter, and update refills it before notifying. Tapping an item
 * opens a detail screen with that entry.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.loadingutil.MAlert

import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.activity_new_shelves.*

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.GoodsListAdapter
import dalnovex.xiaoli.jiarebang.beans.ShopGoodsListBean
import dalnovex.xiaoli.jiarebang.interfaces.IRecycleviewClick
import dalnovex.xiaoli.jiarebang.shopapi.presenter.ShopPresenter
import dalnovex.xiaoli.jiarebang.sunsunlingshou.activity.home.GoodDetailActivity

class NewShelvesActivity : BaseActivity(),Observer {
    /**
     * Sent with a page size of 10; update clears the list before adding results only when page is
     * 1, and nothing here changes it from 1.
     */
    var page = 1
    var topCateId = 0
    var cateId = 0
    var name = ""
    /**
     * Sent to the server as the sort mode: 0 from tv_complex, 1 from tv_sales_count, and 2 or 3
     * toggled by the price controls.
     */
    var order = 0
    private lateinit var adapter: GoodsListAdapter
    var shopPresenter = ShopPresenter(this)
    /**
     * The same list instance is handed to the adapter, so update changes it in place and then
     * notifies instead of replacing it.
     */
    private var arrayParent = ArrayList<ShopGoodsListBean.ListBean>()
    // View fields are bound by name in BaseActivity
    private lateinit var txt_title: TextView
    private var img_back: ImageView? = null
    private var txt_sales_price: TextView? = null
    private var rl_sales_price: RelativeLayout? = null
    private var tv_complex: TextView? = null
    private var tv_sales_count: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_shelves)
        txt_title.text = intent.getStringExtra("title")
        initAdapter()
        initData()
    }

    /**
     * Two decorations, one vertical and one horizontal, share one divider drawable so lines appear
     * both between rows and between the two columns.
     */
    private fun initAdapter() {
        rv_goodlist.layoutManager = GridLayoutManager(this, 2)
        var itemDecoration = DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.shape_divider_item)) //设置分割线
        rv_goodlist.addItemDecoration(itemDecoration)
        itemDecoration = DividerItemDecoration(this,
                DividerItemDecoration.HORIZONTAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.shape_divider_item)) //设置分割线
        rv_goodlist.addItemDecoration(itemDecoration)
        adapter = GoodsListAdapter(this, arrayParent, R.layout.item_goodslist)
        adapter.setOnItemClickListener(object : IRecycleviewClick {
            override fun onItemClick(position: Int) {
                // position indexes arrayParent directly, so the list must stay in step with what
                // the adapter shows; the bean travels as the "model" extra.
                startActivity(Intent(this@NewShelvesActivity, GoodDetailActivity::class.java).putExtra("model", arrayParent[position]))
            }

            override fun onItemLongClick(position: Int) {

            }
        })
        rv_goodlist.adapter = adapter

    }

    private fun initData() {
        // Both ids default to 0 when the intent lacks them, and they are read before the first
        // request so that request uses them.
        topCateId = intent.getIntExtra("top_cate_id", 0)
        cateId = intent.getIntExtra("cate_id", 0)
        getGoodsListData()
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action is consumed. An empty keyword still returns true but
                // sends no request, so name keeps its previous value.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    var strKey = et_search.getText().toString()
                    if (!strKey.isEmpty()){
                        name = strKey
                        getGoodsListData()
                    }
                    return  true

                }
                return false
            }

        })

    }
    private fun getGoodsListData(){
        // The trailing 10 is the page size; the first argument comes from EmptyUtil.getSp("id").
        shopPresenter.goodsList(EmptyUtil.getSp("id"),topCateId,cateId,name,order,page,10)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            // Price sorting toggles. From 2 it goes to 3 with the down arrow, and from any other
            // order it goes to 2 with the up arrow. For example, starting at 0, taps give 2, 3, 2.
            com.itboye.xiaomianyang.R.id.tv_sales_price,R.id.rl_sales_price -> {
                if (order == 2){
                    order = 3
                    tv_sales_price.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_price_down,0)
                }else{
                    tv_sales_price.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_price_up,0)
                    order = 2
                }
                getGoodsListData()
            }
            R.id.tv_complex -> {
                order = 0
                getGoodsListData()
            }
            R.id.tv_sales_count -> {
                order = 1
                getGoodsListData()
            }
        }
    }

    companion object {

        /**
         * 创建跳转到这个界面的 intent
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            // Adds no extras, so title, top_cate_id and cate_id are absent and both category ids
            // fall back to 0.
            return Intent(context, NewShelvesActivity::class.java)
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        // A non-null entity with a non-zero code only shows its msg. Otherwise eventType picks the
        // success or fail branch, and any other event type is ignored.
        var  entity  = handlerError(arg)
        if(entity!=null){
            if(entity.code!=0){
                MAlert.alert(entity.msg)
            }
            else if(entity.eventType==shopPresenter.goodsList_success){
                val shopGoodsListBean = entity.data as ShopGoodsListBean
                if (page == 1) {
                    this.arrayParent.clear()
                }
                this.arrayParent.addAll(shopGoodsListBean.getList())
                adapter.notifyDataSetChanged()
            }
            else if(entity.eventType==shopPresenter.goodsList_fail){
                MAlert.alert(entity.data)
            }
        }
    }
}
