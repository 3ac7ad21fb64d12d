// Stand-in for the com.yinglan.swiperefresh pull-to-refresh library's base view: wraps one refreshable
// view; a drag down while it is at its top asks the listener to refresh, a drag up at its bottom to load
// more, as the mode allows. The content follows the finger; onRefreshComplete ends the round.
package com.yinglan.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Tracks one vertical drag from the down point, lets it start only past the touch slop and only
 * when the wrapped view is at the edge in that direction, and on release past 50 dp sets the
 * refreshing flag and calls the listener once. Unlike the library, which shows header and footer
 * loading views, this draws none: it only shifts the wrapped view by half the drag and snaps it
 * back on release.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullUp() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Distance (dp) a drag must reach, when released, to start a refresh or load. */
    private static final int PULL_DISTANCE_DP = 50;

    private final V refreshableView;
    private final int touchSlop;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<V> listener;
    private boolean refreshing;
    private float downY;
    /** 1 while dragging down, -1 while dragging up, 0 otherwise. */
    private int dragDirection;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    public final V getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<V> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        refreshableView.setTranslationY(0);
    }

    private boolean startDrag(float dy) {
        if (refreshing || listener == null) {
            return false;
        }
        if (dy > touchSlop && mode.permitsPullDown() && !refreshableView.canScrollVertically(-1)) {
            dragDirection = 1;
        } else if (dy < -touchSlop && mode.permitsPullUp() && !refreshableView.canScrollVertically(1)) {
            dragDirection = -1;
        }
        return dragDirection != 0;
    }

    private void release(float dy) {
        int direction = dragDirection;
        dragDirection = 0;
        refreshableView.setTranslationY(0);
        if (direction == 1 && dy >= pullDistance) {
            refreshing = true;
            listener.onPullDownToRefresh(this);
        } else if (direction == -1 && -dy >= pullDistance) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    startDrag(dy);
                }
                if (dragDirection != 0) {
                    refreshableView.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragDirection != 0) {
                    release(dy);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                refreshableView.setTranslationY(0);
                return true;
            default:
                return true;
        }
    }
}
