package dalnovex.xiaoli.jiarebang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import dalnovex.xiaoli.jiarebang.interfaces.IRecycleviewClick;

/** An adapter whose rows report taps and long taps, by adapter position, to the item click listener. */
public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private IRecycleviewClick onItemClickListener;

    public void setOnItemClickListener(IRecycleviewClick listener) {
        this.onItemClickListener = listener;
    }

    /** Makes the holder's row report to the listener set at the time of the tap; returns the holder. */
    protected VH listen(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });
        return holder;
    }
}
