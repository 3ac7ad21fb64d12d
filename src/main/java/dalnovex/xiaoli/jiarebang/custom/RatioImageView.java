package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width by a ratio once setmRatio is called: height =
 * width / ratio, at most maxHeight; the width at most maxWidth (e.g. (1f, w, w) gives a w × w square).
 */
public class RatioImageView extends ImageView {

    private final Ratio ratio = new Ratio();

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ratio = width / height; limits in pixels, 0 or less for none. */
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
            setMeasuredDimension(size[0], size[1]);
        }
    }
}
