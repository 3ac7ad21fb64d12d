package dalnovex.xiaoli.jiarebang.device

import dalnovex.xiaoli.jiarebang.R

/** 历史水温, opened with the device's did, its limits (topValue, bottomValue) and the dataType. */
class ActivityTemperature : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_temperature
}
