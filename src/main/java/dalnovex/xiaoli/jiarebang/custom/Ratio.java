package dalnovex.xiaoli.jiarebang.custom;

import android.view.View.MeasureSpec;

/** The size rule of setmRatio in LoweRelaLayout and RatioImageView. */
final class Ratio {

    private float ratio;
    private int maxHeight;
    private int maxWidth;

    void set(float ratio, int maxHeight, int maxWidth) {
        this.ratio = ratio;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    /** {width, height} for the given width spec, or null while no ratio is set. */
    int[] size(int widthMeasureSpec) {
        if (ratio <= 0) {
            return null;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && (width == 0 || width > maxWidth)) {
            width = maxWidth;
        }
        int height = Math.round(width / ratio);
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        return new int[]{width, height};
    }
}
