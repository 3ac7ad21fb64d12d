/*
 * Adds a tap-to-clear icon in the right compound-drawable slot of an EditText. Text changes and
 * focus changes both call updateClearButton, which shows the icon only while the field has focus
 * and holds text; onTouchEvent empties the field on a release over that icon.
 */
package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText with a clear button at its right end while it is focused and holds text. */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        // The icon is square and scales with the text: a 40 px text size gives a 48 px icon.
        int size = Math.round(getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // clearDrawable is null until init has set it, and then the right slot stays empty.
        boolean show = clearDrawable != null && hasFocus() && length() > 0;
        // Only the right slot (index 2) changes, and setCompoundDrawables uses the bounds set in
        // init.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    /** A tap on the clear button empties the field. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test: the release lies between the icon's left edge and the view's right edge, e.g.
        // width 600, right padding 20 and icon 48 give x at least 532.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Emptying the text fires afterTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
