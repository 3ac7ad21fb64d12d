package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter.baseAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of beans: every row is inflated from layoutId and filled by the
 * subclass in convert(). The context may be null (a fragment's activity before attach); rows are
 * inflated with the list's own context.
 */
public abstract class MutiplyCommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected int layoutId;

    public MutiplyCommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemPosition(position);
        ViewHolder holder = ViewHolder.get(convertView, parent, layoutId, position);
        convert(holder, getItem(position), getItemViewType(position), position);
        return holder.getConvertView();
    }

    /**
     * Called with the position of each row about to be shown, before convert().
     */
    public void getItemPosition(int position) {
    }

    /**
     * Fills one row.
     *
     * @param type the row's view type (getItemViewType)
     */
    public abstract void convert(ViewHolder holder, T t, int type, int position);
}
