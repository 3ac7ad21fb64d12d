package dalnovex.xiaoli.jiarebang.utils.loadingutil;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import dalnovex.xiaoli.jiarebang.R;

/**
 * The menu of the device screens, shown at the bottom: rename (tvUpdate), upgrade (pick_upgrade),
 * delete (pick_Delete), share (pick_share), feedback (pick_feedback) and cancel (camera_cancel). Each
 * click goes to the listener given, which dismisses the menu; a touch outside it dismisses it too.
 */
public class CameraConsolePopupWindow extends PopupWindow {

    private static final int[] ITEMS = {
            R.id.tvUpdate, R.id.pick_upgrade, R.id.pick_Delete, R.id.pick_share, R.id.pick_feedback, R.id.camera_cancel};

    public CameraConsolePopupWindow(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_camera_console, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        for (int id : ITEMS) {
            content.findViewById(id).setOnClickListener(listener);
        }
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
