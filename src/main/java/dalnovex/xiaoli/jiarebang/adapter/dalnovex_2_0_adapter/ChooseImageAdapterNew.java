package dalnovex.xiaoli.jiarebang.adapter.dalnovex_2_0_adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import dalnovex.xiaoli.jiarebang.R;

/**
 * Grid of the images picked for a post or reply (local file paths), followed by one "add" cell:
 * getCount() is the number of images + 1. Each image cell has a delete button (iv_delete_image)
 * whose tag is the cell position and whose click goes to the activity's onClick.
 */
public class ChooseImageAdapterNew extends BaseAdapter {
    private final Activity activity;
    private final List<String> images;

    public ChooseImageAdapterNew(Activity activity, List<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size() + 1;
    }

    /** The image path, or null for the "add" cell. */
    @Override
    public Object getItem(int position) {
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_choose_image, parent, false);
        }
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_choose_image);
        ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete_image);
        if (position < images.size()) {
            Glide.with(activity).load(new File(images.get(position))).centerCrop().into(ivImage);
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setTag(position);
            if (activity instanceof View.OnClickListener) {
                ivDelete.setOnClickListener((View.OnClickListener) activity);
            }
        } else {
            Glide.clear(ivImage);
            ivImage.setImageResource(R.drawable.ic_add_image);
            ivDelete.setVisibility(View.GONE);
        }
        return convertView;
    }
}
