package dalnovex.xiaoli.jiarebang.device

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity

import dalnovex.xiaoli.jiarebang.R

/**
 * 系统消息: hosts MessageXiTongFragment (declared in the layout).
 */
class SystemMessageActivity : BaseActivity() {
    private var img_back: ImageView? = null
    private var txt_title: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_message)
        txt_title!!.text = getString(R.string.scr_entry_system_message)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) finish()
    }
}
