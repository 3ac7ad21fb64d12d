package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.utils.DeviceType;

/**
 * The round manual-feed button of the feeder: a ring whose arc shows progress out of max (the
 * seconds of one feed), and in its middle what a tap does or that a feed is running.
 */
public class FeederProgress extends View {

    /** State types: idle, and feeding. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FEEDING = 2;

    private int max = 100;
    private float progress;
    private int stateType = STATE_IDLE;
    private DeviceType deviceType;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public FeederProgress(Context context) {
        this(context, null);
    }

    public FeederProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#4CAF50"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.parseColor("#333333"));
        setClickable(true);
    }

    public int getMax() {
        return max;
    }

    /** The seconds of one feed. */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Seconds fed so far, 0 to max. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /** STATE_IDLE (0) or STATE_FEEDING (2). */
    public void setStateType(int stateType) {
        this.stateType = stateType;
        invalidate();
    }

    /** The device the button feeds for; the pond feeder labels it as a manual feed. */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        invalidate();
    }

    /** The text in the middle of the ring. */
    private String getLabel() {
        if (stateType == STATE_FEEDING) {
            return getContext().getString(R.string.misc_feeding);
        }
        if (deviceType == DeviceType.DEVICE_POND_FEEDER) {
            return getContext().getString(R.string.misc_feed_manual);
        }
        return Math.round(100 * fraction()) + "%";
    }

    /** progress / max, within 0..1 (0 while max is not positive). */
    private float fraction() {
        return max <= 0 ? 0f : Math.max(0f, Math.min(1f, progress / max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360 * fraction(), false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(getLabel(), getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
