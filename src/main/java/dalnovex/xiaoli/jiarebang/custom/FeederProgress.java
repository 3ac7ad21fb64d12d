package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.util.AttributeSet;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.utils.DeviceType;

/**
 * The round manual-feed button of the feeder: a ring whose arc shows progress out of max (the
 * seconds of one feed), and in its middle what a tap does or that a feed is running.
 */
public class FeederProgress extends RingProgress {

    /** State types: idle, and feeding. */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FEEDING = 2;

    private int max = 100;
    private float progress;
    private int stateType = STATE_IDLE;
    private DeviceType deviceType;

    public FeederProgress(Context context) {
        this(context, null);
    }

    public FeederProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 6, 13, "#333333");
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

    @Override
    String label() {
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
    float sweep() {
        return 360 * fraction();
    }
}
