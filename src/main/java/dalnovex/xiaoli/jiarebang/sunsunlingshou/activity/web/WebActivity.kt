package dalnovex.xiaoli.jiarebang.sunsunlingshou.activity.web

import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.device.PlainInfoActivity

/** A web page: loads the "url" extra under the "title" extra. */
class WebActivity : PlainInfoActivity() {
    override val defaultTitle = R.string.scr_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url") ?: return
        web_content!!.visibility = View.VISIBLE
        // Links open inside this screen rather than in a browser.
        web_content!!.webViewClient = WebViewClient()
        web_content!!.loadUrl(url)
    }
}
