package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The emoji panel below a text field: rows of emoji cells. setOnClickListener gives the listener
 * (a FaceInputListener) to every cell, so it gets the tapped cell and its emoji.
 */
public class FaceInputView extends LinearLayout {

    private static final int[] FACES = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C,
            0x1F622, 0x1F62D, 0x1F620, 0x1F631, 0x1F44D, 0x1F44F, 0x1F41F};
    private static final int PER_ROW = 7;

    public FaceInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        LinearLayout row = null;
        for (int i = 0; i < FACES.length; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView cell = new TextView(context);
            cell.setText(new String(Character.toChars(FACES[i])));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The listener hears taps on the emoji cells (not on the panel itself). */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        for (int r = 0; r < getChildCount(); r++) {
            LinearLayout row = (LinearLayout) getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                row.getChildAt(c).setOnClickListener(listener);
            }
        }
    }
}
