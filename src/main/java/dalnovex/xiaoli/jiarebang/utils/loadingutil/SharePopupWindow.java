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
 * The share choice shown at the bottom: a WeChat friend (ivShare_py) or Moments (ivShare_pyq). Each
 * click goes to the listener given; a touch outside dismisses it.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        content.findViewById(R.id.ivShare_py).setOnClickListener(listener);
        content.findViewById(R.id.ivShare_pyq).setOnClickListener(listener);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
