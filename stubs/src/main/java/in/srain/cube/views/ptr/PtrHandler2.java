// Replaces in.srain.cube:ultra-ptr (1.0.11 has no pull-up loading): a handler that also loads more when
// the content is dragged up at its bottom.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrHandler2 implements PtrHandler {

    public PtrHandler2() {
    }

    /** Whether a drag up may start loading more now. */
    public abstract boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
