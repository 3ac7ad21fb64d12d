package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width by a ratio once setmRatio is called: height =
 * width / ratio, at most maxHeight; the width at most maxWidth (e.g. (1f, w, w) gives a w × w square).
 */
public class RatioImageView extends ImageView {

    private float ratio;
    private int maxHeight;
    private int maxWidth;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ratio = width / height; limits in pixels, 0 or less for none. */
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
        setMeasuredDimension(width, height);
    }
}
