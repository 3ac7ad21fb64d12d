package dalnovex.xiaoli.jiarebang.device

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.itboye.pondteam.base.BaseActivity

import dalnovex.xiaoli.jiarebang.R

/**
 * Base of the screens that other screens only start: shows the "title" extra (or the screen's
 * own title) and, one line each, the other extras it was handed. Beans are shown as their JSON.
 */
abstract class PlainInfoActivity : BaseActivity() {
    private var img_back: ImageView? = null
    private var txt_title: TextView? = null
    private var tv_info: TextView? = null
    /** Hidden unless a screen loads a page into it. */
    protected var web_content: WebView? = null

    /** Title shown when the opener passes no "title". */
    protected abstract val defaultTitle: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_info)
        txt_title!!.text = intent.getStringExtra("title") ?: getString(defaultTitle)
        tv_info!!.text = extrasText()
    }

    @Suppress("DEPRECATION")
    private fun extrasText(): String {
        val extras = intent.extras ?: return ""
        return extras.keySet().filter { it != "title" }.sorted().joinToString("\n") { key ->
            val value = extras.get(key)
            val shown = if (value == null || value is CharSequence || value is Number || value is Boolean || value is Enum<*>)
                "$value" else Gson().toJson(value)
            "$key: $shown"
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) finish()
    }
}
