package dalnovex.xiaoli.jiarebang.utils;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** Puts the emoji of a tapped FaceInputView cell into the EditText, in place of the selection
 * (at the end when the field has no cursor). */
public class FaceInputListener implements View.OnClickListener {

    private final Activity activity;
    private final EditText editText;

    public FaceInputListener(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TextView) || activity.isFinishing()) {
            return;
        }
        CharSequence face = ((TextView) v).getText();
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            // no cursor yet: append
            start = text.length();
            end = start;
        }
        text.replace(start, end, face);
        editText.setSelection(start + face.length());
        editText.requestFocus();
    }
}
