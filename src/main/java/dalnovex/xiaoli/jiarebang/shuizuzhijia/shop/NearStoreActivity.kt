/*
 * Finds nearby shops once the device location is known and lets the user open a shop's WeChat QR
 * code. onCreate sets up the list and starts LocationUtil. The first location callback stores the
 * city, the coordinates and the city number, then asks ShopPresenter for shops. The presenter
 * reports back through update, which refills the list and installs a new adapter, while the
 * isSearch flag stops later location callbacks from repeating the query.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.EmptyUtil
import com.itboye.pondteam.utils.loadingutil.MAlert

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.activity_near_store.*

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.adapter.lingshouadapter.NearShopStoreAdapter
import dalnovex.xiaoli.jiarebang.beans.StoreListBean
import dalnovex.xiaoli.jiarebang.shopapi.presenter.ShopPresenter
import dalnovex.xiaoli.jiarebang.utils.LocationUtil
import dalnovex.xiaoli.jiarebang.utils.Util

class NearStoreActivity : BaseActivity(), LocationUtil.OnLocationResult, Observer {

    /**
     * Set by the first location result so that only that result triggers a shop query.
     */
    private var isSearch: Boolean = false
    private var provinceName: String? = null
    private var cityName: String? = null
    lateinit var  img_back: ImageView
    /**
     * City number looked up from the located city name; it stays empty until a location arrives.
     */
    private var cityNo = ""
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    lateinit var  txt_title: TextView
    private lateinit var adapter: NearShopStoreAdapter
    private lateinit var locationUtil: LocationUtil
    /**
     * Holds the stores from the latest response; contact clicks index into it.
     */
    private val navigationDetailArrayList = ArrayList<StoreListBean.ListEntity>()
    internal var shopPresenter: ShopPresenter = ShopPresenter(this)

    override fun update(p0: Observable?, data: Any?) {
        var resultEntity = handlerError(data)
        if (resultEntity != null) {
            if (resultEntity.code != 0) {
                MAlert.alert(resultEntity.msg)
            } else {
                // Each success clears the list and builds a new adapter over it, so only the
                // latest result is shown.
                if (resultEntity.eventType == shopPresenter.shopNearby_success) {
                    navigationDetailArrayList.clear()
                    navigationDetailArrayList.addAll(resultEntity.data as ArrayList<StoreListBean.ListEntity>)
                    adapter = NearShopStoreAdapter(this@NearStoreActivity, R.layout.item_near_shop_store, navigationDetailArrayList)
                    rv_store_list.adapter = adapter
                } else if (resultEntity.eventType == shopPresenter.shopNearby_fail) {
                    MAlert.alert(resultEntity.msg)
                }
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {
            com.itboye.pondteam.R.id.img_back -> finish()
            // The contact button's tag must be an Int index into navigationDetailArrayList.
            R.id.tv_store_contact -> {
                var intValue = p0.tag as Int
                var weixin_qrcode = navigationDetailArrayList[intValue].weixin_qrcode
                // A store with an empty QR code gets an alert and no new screen.
                if (weixin_qrcode.isEmpty()) {
                    MAlert.alert("没有可用微信")
                    return
                }
                var intent = Intent(this, SellerWxCodeActivity::class.java)
                // Passes the QR code and the store name to SellerWxCodeActivity under "wx" and
                // "storeName".
                intent.putExtra("wx",navigationDetailArrayList[intValue].weixin_qrcode).putExtra("storeName",navigationDetailArrayList[intValue].name)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_near_store)
        txt_title.text = "就近店铺"
        initRecycler()
        initLocation()
    }

    private fun initRecycler() {
        rv_store_list.layoutManager = LinearLayoutManager(this)
        var decoration: DividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Uses shape_divider_item in place of the default divider drawable.
        decoration.setDrawable(resources.getDrawable(R.drawable.shape_divider_item))
        rv_store_list.addItemDecoration(decoration)
    }

    /**
     * LocationUtil gets this activity as its result listener and calls back into getLatAndLng with
     * the position.
     */
    private fun initLocation() {
        //定位
        locationUtil = LocationUtil(this, this)
    }

    /**
     * Only the first call does anything; later callbacks are skipped because isSearch stays true.
     */
    override fun getLatAndLng(provinceName: String?, cityName: String?, lat: Double, lng: Double, areaName: String?) {
        if (!isSearch) {
            isSearch = true
            this.cityNo = Util.queryCityNo(cityName)
            this.cityName = cityName
            this.provinceName = provinceName
            this.lng = lng
            this.lat = lat
            isSearch = true
            queryShop()
        }
    }

    private fun queryShop() {
        // Sends the "id" value from preferences, the coordinates and the city number, and asks for
        // 10 stores.
        shopPresenter.shopNearby(EmptyUtil.getSp("id"), lat, lng, cityNo, 10)
    }

    companion object {
        /**
         * Builds a plain intent with no extras; the screen finds its location by itself.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, NearStoreActivity::class.java)
    }

}
