package dalnovex.xiaoli.jiarebang.popwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirmation dialog with a title, a message and cancel/OK buttons. The buttons have no action of
 * their own: after show() the caller sets them with getButton(...).setOnClickListener, so the dialog
 * can stay open (e.g. showing "deleting…") while the request runs.
 */
public class SureDeleteDialog extends AlertDialog {

    /** theme: a dialog theme resource, 0 for the default. */
    public SureDeleteDialog(Context context, String title, String message, String cancelText, String okText, int theme) {
        super(context, theme);
        setTitle(title);
        setMessage(message);
        setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_POSITIVE, okText, (DialogInterface.OnClickListener) null);
    }
}
