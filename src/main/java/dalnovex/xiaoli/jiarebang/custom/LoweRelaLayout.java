package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout (the video area) whose height follows its width by a ratio once setmRatio is
 * called: height = width / ratio, at most maxHeight; the width at most maxWidth.
 */
public class LoweRelaLayout extends RelativeLayout {

    private float ratio;
    private int maxHeight;
    private int maxWidth;

    public LoweRelaLayout(Context context) {
        super(context);
    }

    public LoweRelaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ratio = width / height of the picture (e.g. 16/9); limits in pixels, 0 or less for none. */
    public void setmRatio(float ratio, int maxHeight, int maxWidth) {
        this.ratio = ratio;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && (width == 0 || width > maxWidth)) {
            width = maxWidth;
        }
        int height = Math.round(width / ratio);
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
