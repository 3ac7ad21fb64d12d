/*
 * Another dialog button listener object whose onClick is empty, usable as a placeholder.
 */
package dalnovex.xiaoli.jiarebang.device.pondfeeder

import android.content.DialogInterface

internal object ShowAlertDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
