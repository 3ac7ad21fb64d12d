package dalnovex.xiaoli.jiarebang.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circle of the air pump's network setup: an arc of progress out of 100 with the percentage in
 * the middle, and the setup state.
 */
public class PumpConfigCircleProgress extends RingProgress {

    public enum PumpConfigStatus {
        /** Not started. */
        WAITING,
        /** The setup is running. */
        CONFIGING
    }

    private static final int MAX = 100;

    private PumpConfigStatus status = PumpConfigStatus.WAITING;
    private int progress;

    public PumpConfigCircleProgress(Context context) {
        this(context, null);
    }

    public PumpConfigCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 8, 28, "#4CAF50");
    }

    public PumpConfigStatus getStatus() {
        return status;
    }

    public void setStatus(PumpConfigStatus status) {
        this.status = status;
        invalidate();
    }

    /** Progress in percent; the arc stops full at 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    float sweep() {
        return 360f * progress / MAX;
    }

    @Override
    String label() {
        return progress + "%";
    }
}
