/*
 * Shows shop goods from a list the activity passes in and keeps. Each bind builds the image
 * address from imgDalnovexUrl plus the bean's main image id. It also formats the price and the
 * sales count through string resources. Holders are wired once, in onCreateViewHolder, by listen,
 * so taps and long taps reach the item click listener by adapter position.
 */
package dalnovex.xiaoli.jiarebang.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.itboye.pondteam.utils.Const;

import java.util.List;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.beans.ShopGoodsListBean;
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader;

/**
 * Goods grid cells: image, name, price and number sold. A tap reports the cell position to the
 * item click listener.
 */
public class GoodsListAdapter extends ItemClickAdapter<GoodsListAdapter.GoodsHolder> {
    private final Activity activity;
    private final List<ShopGoodsListBean.ListBean> list;
    private final int layoutId;

    public GoodsListAdapter(Activity activity, List<ShopGoodsListBean.ListBean> list, int layoutId) {
        this.activity = activity;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The listener is attached here rather than in onBindViewHolder, so each holder gets it
        // only once; the position is read at tap time, not fixed when the holder is made.
        return listen(new GoodsHolder(view));
    }

    @Override
    public void onBindViewHolder(GoodsHolder holder, int position) {
        ShopGoodsListBean.ListBean bean = list.get(position);
        // For example, main_img "12" loads HOST + "/picture/12".
        XGlideLoader.displayImage(activity, Const.imgDalnovexUrl + bean.getMain_img(), holder.ivImg);
        holder.tvName.setText(bean.getName());
        // The string resource decides how the price is written; the bean's value is passed in
        // unchanged.
        holder.tvPrice.setText(activity.getString(R.string.adapter_price, bean.getPrice()));
        holder.tvSales.setText(activity.getString(R.string.adapter_sales, bean.getSales()));
    }

    @Override
    public int getItemCount() {
        // Every item is shown, with no preview limit.
        return list.size();
    }

    static class GoodsHolder extends RecyclerView.ViewHolder {
        final ImageView ivImg;
        final TextView tvName;
        final TextView tvPrice;
        final TextView tvSales;

        GoodsHolder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            tvSales = (TextView) itemView.findViewById(R.id.tv_goods_sales);
        }
    }
}
