package dalnovex.xiaoli.jiarebang.utils;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.itboye.pondteam.custom.ptr.BasePtr;

import dalnovex.xiaoli.jiarebang.custom.ParamsAndVideoHeaderCommonView;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Lays a device screen out for an orientation. Landscape: the video header fills the screen, the
 * title and the other views are hidden, the status bar is hidden and pulling to refresh is off.
 * Portrait puts everything back. Null views are skipped.
 */
public class ConfigStatusHelper {

    private final PtrFrameLayout ptr;
    private final ParamsAndVideoHeaderCommonView header;
    private final LinearLayout titleView;
    private final LinearLayout otherView;
    private final LinearLayout contentView;

    public ConfigStatusHelper(PtrFrameLayout ptr, ParamsAndVideoHeaderCommonView header, LinearLayout titleView,
                              LinearLayout otherView, LinearLayout contentView) {
        this.ptr = ptr;
        this.header = header;
        this.titleView = titleView;
        this.otherView = otherView;
        this.contentView = contentView;
    }

    /** orientation: Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT. */
    public void viewStatusSet(int orientation) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            BasePtr.setNone(ptr);
        } else {
            BasePtr.setRefreshOnlyStyle(ptr);
        }
        int visibility = landscape ? View.GONE : View.VISIBLE;
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
        if (otherView != null) {
            otherView.setVisibility(visibility);
        }
        if (contentView != null) {
            contentView.setSystemUiVisibility(landscape ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
        }
        if (header != null) {
            header.setFullScreen(landscape);
        }
    }
}
