package dalnovex.xiaoli.jiarebang.device.weishiqi

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.device.PlainInfoActivity

/** Custom feeding times, opened with its title and the feeder's deviceType. */
class FeederCustomTime : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_feeder_custom_time
}
