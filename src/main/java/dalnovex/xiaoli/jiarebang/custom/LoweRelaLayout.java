package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout (the video area) whose height follows its width by a ratio once setmRatio is
 * called: height = width / ratio, at most maxHeight; the width at most maxWidth.
 */
public class LoweRelaLayout extends RelativeLayout {

    private final Ratio ratio = new Ratio();

    public LoweRelaLayout(Context context) {
        super(context);
    }

    public LoweRelaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ratio = width / height of the picture (e.g. 16/9); limits in pixels, 0 or less for none. */
    public void setmRatio(float ratio, int maxHeight, int maxWidth) {
        this.ratio.set(ratio, maxHeight, maxWidth);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = ratio.size(widthMeasureSpec);
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
        }
    }
}
