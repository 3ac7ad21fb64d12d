package dalnovex.xiaoli.jiarebang.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dalnovex.xiaoli.jiarebang.app.App;

/** Where camera snapshots and recordings are saved, and the time stamp their file names carry. */
public class FileOperateUtil {

    /** The snapshot folder (the app's pictures folder), with a trailing separator. */
    public static String getFileSavePath() {
        return folder(Environment.DIRECTORY_PICTURES, "snapshot");
    }

    /** The recording folder (the app's movies folder), with a trailing separator. */
    public static String getRecordFileSavePath() {
        return folder(Environment.DIRECTORY_MOVIES, "record");
    }

    /** The current local time as yyyyMMddHHmmss, e.g. 20240105083015. */
    public static String getTimesString() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private static String folder(String type, String name) {
        Context context = App.getInstance();
        File base = context.getExternalFilesDir(type);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
