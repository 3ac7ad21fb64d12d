package dalnovex.xiaoli.jiarebang.device.jinligang;

import android.graphics.Bitmap;

import ChirdSdk.Apis;

/** What VideoHelper reports to the screen that shows the camera; every call arrives on the main thread. */
public interface VideoInterface {
    /** A connection was started. */
    void videoConnectInit();

    /** The connection's state: 0 connected, any other value a failure or end (see VideoHelper.getVideoStatus). */
    void videoConnectStatus(int result);

    /** The camera is still connecting. */
    void videoConnecting();

    /** A live frame. */
    void videoStreamBitmapCallBack(Bitmap bitmap);

    /** A frame of a recorded playback. */
    void playbackStreamBitmapCallBack(Apis.st_DateInfo date, Bitmap bitmap);

    /** A camera parameter changed. */
    void paramChangeCallBack(int changeType);

    /** A snapshot was taken; bitmap is its picture. */
    void snapBitmapCallBack(Bitmap bitmap);

    /** The camera was disconnected. */
    void disConnectCallBack();
}
