// Stand-in for the com.pobing.uilibs image viewer dialog: shows one image of a list of URLs at a time,
// full screen; a tap on the left half shows the previous one, on the right half the next one. Each image
// is fetched once, on a background thread.
package com.pobing.uilibs.extend.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageViewerDialog extends Dialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final TextView indexView;
    private String[] urls = new String[0];
    private Bitmap[] bitmaps = new Bitmap[0];
    private int index;

    public ImageViewerDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    showImage(event.getX() < v.getWidth() / 2f ? index - 1 : index + 1);
                }
                return true;
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        root.addView(indexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    public void setImageUrls(String[] imageUrls) {
        urls = imageUrls == null ? new String[0] : imageUrls;
        bitmaps = new Bitmap[urls.length];
    }

    /** Shows the dialog at the image of the given index. */
    public void show(int index) {
        showImage(index);
        show();
    }

    private void showImage(int i) {
        if (i < 0 || i >= urls.length) {
            return;
        }
        index = i;
        indexView.setText((i + 1) + "/" + urls.length);
        imageView.setImageBitmap(bitmaps[i]);
        if (bitmaps[i] == null) {
            load(i);
        }
    }

    private void load(final int i) {
        final String url = urls[i];
        final Bitmap[] target = bitmaps;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // leaves the image empty
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null || target != bitmaps) {
                            return;
                        }
                        bitmaps[i] = loaded;
                        if (index == i) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }
}
