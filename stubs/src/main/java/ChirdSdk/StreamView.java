// Stand-in for the ChirdSdk IP-camera SDK's video view: draws the frames the camera stand-in hands it.
package ChirdSdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;

public class StreamView extends SurfaceView {
    private int showMode;
    private Bitmap bitmap;

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kept for the SDK's call form; this view always scales the frame to its own size. */
    public void setShowMode(int mode) {
        showMode = mode;
    }

    /** Draws the frame when the surface is ready; the frame is kept either way. */
    public void showBitmap(Bitmap bmp) {
        bitmap = bmp;
        Surface surface = getHolder().getSurface();
        if (bmp == null || surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        getHolder().unlockCanvasAndPost(canvas);
    }

    /** The last frame shown. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
