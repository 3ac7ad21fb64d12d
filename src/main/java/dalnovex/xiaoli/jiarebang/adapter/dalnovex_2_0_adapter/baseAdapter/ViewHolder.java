package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter;

import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of MutiplyCommonAdapter: keeps the row view in its tag and caches the child views
 * looked up by id.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;

    private ViewHolder(ViewGroup parent, int layoutId, int position) {
        this.position = position;
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or a new one with the layout inflated.
     */
    public static ViewHolder get(View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Sets the text of a TextView. Text holding markup (e.g. &lt;font color='#FF9800'&gt;) is
     * rendered as HTML; null shows as empty.
     */
    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        if (text == null) {
            tv.setText("");
        } else if (text.contains("<")) {
            tv.setText(Html.fromHtml(text));
        } else {
            tv.setText(text);
        }
        return this;
    }
}
