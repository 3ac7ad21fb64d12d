// Stand-in for the com.yancy.gallerypick image picker library. The phone's gallery is outside this app:
// "picking" hands back the image files of a folder that the tests or the start provide, the folder named
// by the system property gallery.dir or else the app's external files folder "gallery".
package com.yancy.gallerypick;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryPick {

    /** Picks up to maxCount images, sorted by name; the callbacks run on the main thread. */
    public static void open(Activity activity, final IHandlerCallBack callBack, int maxCount) {
        String dir = System.getProperty("gallery.dir");
        File folder = dir != null && !dir.isEmpty() ? new File(dir) : activity.getExternalFilesDir("gallery");
        File[] files = folder == null ? null : folder.listFiles();
        final List<String> paths = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (paths.size() >= maxCount) {
                    break;
                }
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
                if (paths.isEmpty()) {
                    callBack.onCancel();
                } else {
                    callBack.onSuccess(paths);
                }
                callBack.onFinish();
            }
        });
    }
}
