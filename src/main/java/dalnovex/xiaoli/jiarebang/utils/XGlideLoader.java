package dalnovex.xiaoli.jiarebang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import dalnovex.xiaoli.jiarebang.R;

/** Loads network images into ImageViews with Glide; a null view is skipped. */
public class XGlideLoader {

    /** A user's head picture, cropped to a circle; the logo shows while loading or on failure. */
    public static void displayImageCircularForUser(Context context, String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        Glide.with(context).load(url).asBitmap().centerCrop()
                .placeholder(R.drawable.lingshou_logo).error(R.drawable.lingshou_logo)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                        circle.setCircular(true);
                        imageView.setImageDrawable(circle);
                    }
                });
    }

    /** An image as it is; the logo shows while loading or on failure. */
    public static void displayImage(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(context).load(url).placeholder(R.drawable.lingshou_logo).error(R.drawable.lingshou_logo)
                .into(imageView);
    }
}
