// Stand-in for the com.yinglan.swiperefresh library's scroll view: the plain ScrollView that
// PullToRefreshScrollView wraps.
package com.yinglan.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
