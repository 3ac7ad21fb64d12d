package dalnovex.xiaoli.jiarebang.device.hewfishbowl

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.device.PlainInfoActivity

/** Light periods of the Wi-Fi fish bowl, opened with its title and did. */
class HewFishBowlPeriodActivity : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_period
}
