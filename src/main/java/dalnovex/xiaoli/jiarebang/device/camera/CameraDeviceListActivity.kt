package dalnovex.xiaoli.jiarebang.device.camera

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.device.PlainInfoActivity

/** 视频列表 of a device, opened with its title and did. */
class CameraDeviceListActivity : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_camera_list
}
