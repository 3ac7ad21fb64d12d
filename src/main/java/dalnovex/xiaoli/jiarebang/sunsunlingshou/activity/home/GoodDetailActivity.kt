package dalnovex.xiaoli.jiarebang.sunsunlingshou.activity.home

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.device.PlainInfoActivity

/** 商品详情, opened with the goods as "model" (or with nothing). */
class GoodDetailActivity : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_good_detail
}
