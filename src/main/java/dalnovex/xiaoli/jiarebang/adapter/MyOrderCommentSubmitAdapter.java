/*
 * Collects a star rating, text and picked images for each product of an order. The items list
 * belongs to the caller, and the adapter writes star and input straight into those shared beans.
 * setImageArray replaces the image map and redraws every row. Listeners are attached once per
 * holder: they find their bean through holder.item, which onBindViewHolder sets last, and their
 * row through the adapter position read at tap time.
 */
package dalnovex.xiaoli.jiarebang.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.itboye.pondteam.utils.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.beans.OrderBean;
import dalnovex.xiaoli.jiarebang.shuizuzhijia.shop.OrderCommentSubmitActivity;
import dalnovex.xiaoli.jiarebang.utils.XGlideLoader;

/**
 * One row per product of the order being rated. The stars and the text typed in a row are
 * written straight into its ItemsEntity (star, input). The row shows the images picked for it
 * (imageArray, keyed by the row index as a string) followed by an "add" cell while fewer than
 * MAX_IMAGES are picked; a tap on cell i calls activity.openLibrary(row, i).
 */
public class MyOrderCommentSubmitAdapter extends RecyclerView.Adapter<MyOrderCommentSubmitAdapter.ItemHolder> {
    private static final int MAX_IMAGES = 4;

    private final OrderCommentSubmitActivity activity;
    private final int layoutId;
    private final List<OrderBean.ListEntity.ItemsEntity> items;
    /**
     * Keys are row indexes as text ("0", "1", ...) and values are local file paths. The map starts
     * empty, so every row first shows only the add cell.
     */
    private HashMap<String, ArrayList<String>> imageArray = new HashMap<>();

    public MyOrderCommentSubmitAdapter(OrderCommentSubmitActivity activity, int layoutId,
                                       List<OrderBean.ListEntity.ItemsEntity> items) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
    }

    public void setImageArray(HashMap<String, ArrayList<String>> imageArray) {
        this.imageArray = imageArray;
        // Any row's image count may have changed, so all rows are redrawn.
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final ItemHolder holder = new ItemHolder(view);
        holder.rbStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // setRating in onBindViewHolder reports fromUser false, so only a user's touch
                // writes to the bean; the cast truncates, so 3.5 stars is stored as 3.
                if (fromUser && holder.item != null) {
                    holder.item.setStar((int) rating);
                }
            }
        });
        holder.etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, so the bean keeps the current text even after the row
                // scrolls away and its holder is reused.
                if (holder.item != null) {
                    holder.item.setInput(s.toString());
                }
            }
        });
        for (int i = 0; i < MAX_IMAGES; i++) {
            final int cell = i;
            // Each view's cell index is fixed, but the row is read at tap time. With 2 images
            // picked, the add cell is cell 2, so a tap there passes (row, 2).
            holder.cells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int row = holder.getAdapterPosition();
                    if (row != RecyclerView.NO_POSITION) {
                        activity.openLibrary(row, cell);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        OrderBean.ListEntity.ItemsEntity item = items.get(position);
        // detached while the views are refilled, so refilling does not write into the bean
        holder.item = null;
        XGlideLoader.displayImage(activity, Const.imgDalnovexUrl + item.getImg(), holder.ivGoods);
        holder.tvName.setText(item.getName());
        // This call does not write back, because the rating listener ignores changes that are not
        // fromUser.
        holder.rbStar.setRating(item.getStar());
        holder.etInput.setText(item.getInput());
        // Set only after the views are refilled, so the listeners write to this bean from here on.
        holder.item = item;

        ArrayList<String> images = imageArray.get(String.valueOf(position));
        // Picks beyond MAX_IMAGES are not shown. For 6 paths, cells 0 to 3 show images and no add
        // cell appears, since i never equals 4 inside the loop.
        int count = images == null ? 0 : Math.min(images.size(), MAX_IMAGES);
        for (int i = 0; i < MAX_IMAGES; i++) {
            ImageView cell = holder.cells[i];
            if (i < count) {
                cell.setVisibility(View.VISIBLE);
                Glide.with(activity).load(new File(images.get(i))).centerCrop().into(cell);
            } else if (i == count) {
                // Clearing cancels any pending load into this reused cell, so an earlier image
                // cannot arrive on top of the add icon.
                Glide.clear(cell);
                cell.setVisibility(View.VISIBLE);
                cell.setImageResource(R.drawable.ic_add_image);
            } else {
                Glide.clear(cell);
                // Cells after the add cell are hidden. For count 1: cell 0 shows an image, cell 1
                // the add icon, and cells 2 and 3 are gone.
                cell.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // There is one row per item, whether or not that item has images.
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView ivGoods;
        final TextView tvName;
        final RatingBar rbStar;
        final EditText etInput;
        final ImageView[] cells = new ImageView[MAX_IMAGES];
        OrderBean.ListEntity.ItemsEntity item;

        ItemHolder(View itemView) {
            super(itemView);
            ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            rbStar = (RatingBar) itemView.findViewById(R.id.rb_comment_star);
            etInput = (EditText) itemView.findViewById(R.id.et_comment_input);
            cells[0] = (ImageView) itemView.findViewById(R.id.iv_comment_image_0);
            cells[1] = (ImageView) itemView.findViewById(R.id.iv_comment_image_1);
            cells[2] = (ImageView) itemView.findViewById(R.id.iv_comment_image_2);
            cells[3] = (ImageView) itemView.findViewById(R.id.iv_comment_image_3);
        }
    }
}
