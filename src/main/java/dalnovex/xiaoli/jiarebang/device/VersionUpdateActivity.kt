package dalnovex.xiaoli.jiarebang.device

import dalnovex.xiaoli.jiarebang.R

/** 固件升级, opened from a device's menu with its version, did and deviceType. */
class VersionUpdateActivity : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_version_update
}
