package dalnovex.xiaoli.jiarebang.device

import dalnovex.xiaoli.jiarebang.R

/** 意见反馈, opened from a device's menu with its did or device_type. */
class FeedbackActivity : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_feedback
}
