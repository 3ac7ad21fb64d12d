/*
 * Copies a string to the system clipboard and then shows a localized copy-success alert.
 */
package dalnovex.xiaoli.jiarebang.utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context

import com.itboye.pondteam.utils.loadingutil.MAlert

import dalnovex.xiaoli.jiarebang.R

public class ClipUtil {
    public fun clip(activity: Activity,content:String){
        var clipBoard=activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Assigning text replaces any previous clip with this plain text.
        clipBoard.text=content
        MAlert.alert(activity.resources.getString(R.string.copy_success))
    }

}
