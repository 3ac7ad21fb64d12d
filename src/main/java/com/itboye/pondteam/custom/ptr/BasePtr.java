package com.itboye.pondteam.custom.ptr;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The pull styles of the app's PtrFrameLayouts. A null frame is ignored.
 */
public class BasePtr {

    /** Pull down to refresh only. */
    public static void setRefreshOnlyStyle(PtrFrameLayout frame) {
        if (frame != null) {
            frame.setMode(PtrFrameLayout.Mode.REFRESH);
        }
    }

    /** Pull down to refresh and pull up to load the next page. */
    public static void setPagedPtrStyle(PtrFrameLayout frame) {
        if (frame != null) {
            frame.setMode(PtrFrameLayout.Mode.BOTH);
        }
    }

    /** No pulling at all (e.g. while the video is full screen). */
    public static void setNone(PtrFrameLayout frame) {
        if (frame != null) {
            frame.setMode(PtrFrameLayout.Mode.NONE);
        }
    }
}
