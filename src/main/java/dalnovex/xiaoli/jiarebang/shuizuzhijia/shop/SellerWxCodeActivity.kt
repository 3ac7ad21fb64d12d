package dalnovex.xiaoli.jiarebang.shuizuzhijia.shop

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.device.PlainInfoActivity

/** 商家微信 of a store, opened with its WeChat id (wx) and storeName. */
class SellerWxCodeActivity : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_seller_wx
}
