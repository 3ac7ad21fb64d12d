/*
 * Feeds a RecyclerView of nearby stores. onCreateViewHolder inflates a row once and caches its
 * five child views in a StoreHolder, and onBindViewHolder fills them from the list entry at that
 * position. Clicks on the contact view go to the hosting activity, which reads the row position
 * from the view's tag.
 */
package dalnovex.xiaoli.jiarebang.adapter.lingshouadapter;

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
import dalnovex.xiaoli.jiarebang.beans.StoreListBean;
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader;

/**
 * Nearby stores: logo, name, address and distance. The contact view (tv_store_contact) carries
 * the row position as tag and reports to the activity's onClick.
 */
public class NearShopStoreAdapter extends RecyclerView.Adapter<NearShopStoreAdapter.StoreHolder> {
    private final Activity activity;
    private final int layoutId;
    private final List<StoreListBean.ListEntity> list;

    public NearShopStoreAdapter(Activity activity, int layoutId, List<StoreListBean.ListEntity> list) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.list = list;
    }

    @Override
    public StoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        StoreHolder holder = new StoreHolder(view);
        // The listener is attached once per holder rather than on every bind, since it never
        // changes. Only the tag, set in onBindViewHolder, varies with the row.
        if (activity instanceof View.OnClickListener) {
            holder.tvContact.setOnClickListener((View.OnClickListener) activity);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(StoreHolder holder, int position) {
        StoreListBean.ListEntity store = list.get(position);
        XGlideLoader.displayImage(activity, Const.imgDalnovexUrl + store.getLogo(), holder.ivLogo);
        holder.tvName.setText(store.getName());
        holder.tvAddress.setText(store.getAddress());
        // distance comes in metres: 1250 shows as 1.3km
        holder.tvDistance.setText(activity.getString(R.string.adapter_distance_km, store.getDistance() / 1000));
        // Holders are reused for different positions, so the tag must be set on every bind.
        // Otherwise the activity would read the position of the store the holder showed before.
        holder.tvContact.setTag(position);
    }

    @Override
    public int getItemCount() {
        // list must not be null. The adapter keeps the caller's list, so changes to it only show
        // after a notify call on this adapter.
        return list.size();
    }

    /**
     * Looks each child view up once when the row is created, so binding does no findViewById.
     */
    static class StoreHolder extends RecyclerView.ViewHolder {
        final ImageView ivLogo;
        final TextView tvName;
        final TextView tvAddress;
        final TextView tvDistance;
        final TextView tvContact;

        StoreHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_store_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_store_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_store_address);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_store_distance);
            tvContact = (TextView) itemView.findViewById(R.id.tv_store_contact);
        }
    }
}
