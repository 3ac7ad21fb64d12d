// Replaces in.srain.cube:ultra-ptr 1.0.11's PtrFrameLayout, which cannot load more on a pull up. Holds one
// content child: a drag down past a threshold, when the handler allows it, begins a refresh
// (onRefreshBegin); a drag up, when the handler is a PtrHandler2 that allows it, begins loading more
// (onLoadMoreBegin); the mode limits which of the two may happen. The content follows the finger;
// refreshComplete ends the round. No header view is drawn.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    public enum Mode {
        NONE, REFRESH, LOAD_MORE, BOTH
    }

    /** Distance (dp) a drag must reach, when released, to begin a refresh or a load. */
    private static final int PULL_DISTANCE_DP = 50;

    private final int touchSlop;
    private final float pullDistance;
    private Mode mode = Mode.BOTH; // pulling up reaches only a PtrHandler2
    private PtrHandler ptrHandler;
    private boolean refreshing;
    private float downY;
    /** 1 while dragging down, -1 while dragging up, 0 otherwise. */
    private int dragDirection;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** The one content child. */
    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** True from the beginning of a refresh or load until refreshComplete. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Begins a refresh as a pull down would. */
    public void autoRefresh() {
        if (refreshing || ptrHandler == null) {
            return;
        }
        refreshing = true;
        ptrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    private boolean startDrag(float dy) {
        View content = getContentView();
        if (refreshing || ptrHandler == null || content == null) {
            return false;
        }
        if (dy > touchSlop && (mode == Mode.REFRESH || mode == Mode.BOTH)
                && ptrHandler.checkCanDoRefresh(this, content, null)) {
            dragDirection = 1;
        } else if (dy < -touchSlop && (mode == Mode.LOAD_MORE || mode == Mode.BOTH)
                && ptrHandler instanceof PtrHandler2
                && ((PtrHandler2) ptrHandler).checkCanDoLoadMore(this, content, null)) {
            dragDirection = -1;
        }
        return dragDirection != 0;
    }

    private void release(float dy) {
        int direction = dragDirection;
        dragDirection = 0;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
        if (direction == 1 && dy >= pullDistance) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        } else if (direction == -1 && -dy >= pullDistance) {
            refreshing = true;
            ((PtrHandler2) ptrHandler).onLoadMoreBegin(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDrag(ev.getY() - downY);
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View content = getContentView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDrag(dy);
                }
                if (dragDirection != 0 && content != null) {
                    content.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragDirection != 0) {
                    release(dy);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                if (content != null) {
                    content.setTranslationY(0);
                }
                return true;
            default:
                return true;
        }
    }
}
