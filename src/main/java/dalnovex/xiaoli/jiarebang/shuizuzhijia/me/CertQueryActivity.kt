/*
 * Lets the user type a chip serial number and opens a web page showing the certificate query
 * result for it. Clicks are routed by view id in onClick: the back id closes the screen, and the
 * query button reads the input, rejects an empty value with an alert, and otherwise starts
 * WebActivity with a "title" extra and a "url" extra. onCreate only sets the layout and the title
 * text.
 */
package dalnovex.xiaoli.jiarebang.shuizuzhijia.me

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.itboye.pondteam.base.BaseActivity
import com.itboye.pondteam.utils.Const
import com.itboye.pondteam.utils.loadingutil.MAlert

import dalnovex.xiaoli.jiarebang.R
import dalnovex.xiaoli.jiarebang.custom.ClearEditText
import dalnovex.xiaoli.jiarebang.sunsunlingshou.activity.web.WebActivity

/**
 * 证书查询
 */
class CertQueryActivity : BaseActivity(){
    var img_back: ImageView?=null
    var txt_title: TextView?=null
    var btn_cert_query: TextView?=null
    override fun onClick(v: View?) {
        when(v?.id){
            com.itboye.pondteam.R.id.img_back -> {
                finish()
            }
            R.id.btn_cert_query -> {
                val edit_chip_code =findViewById(R.id.edit_chip_code) as ClearEditText
                val serial_no=edit_chip_code.text.toString()
                // isEmpty rejects only a zero-length value, so a serial made of spaces passes this
                // check and is sent.
                if(TextUtils.isEmpty(serial_no)){
                    MAlert.alert(getString(R.string.input_chip_code))
                    return
                }
                val intent = Intent(this@CertQueryActivity, WebActivity::class.java).putExtra("title", getString(R.string.query_result))
                // The typed serial is inserted into the CERT_QUERY_URL format template as the
                // single format argument, with no trimming or encoding.
                val url = String.format(Const.CERT_QUERY_URL, serial_no)
                // The url extra is added to the same intent that already carries the title, so
                // WebActivity receives both.
                startActivity(intent.putExtra("url", url))

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cert_query)
        txt_title?.setText(getString(R.string.cert_query))
    }
}
