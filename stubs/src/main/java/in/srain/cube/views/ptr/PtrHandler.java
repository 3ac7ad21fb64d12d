// Replaces in.srain.cube:ultra-ptr (1.0.11 has no pull-up loading): the pull-down refresh handler.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    /** Whether a drag down may start a refresh now. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
