package dalnovex.xiaoli.jiarebang.device.jinligang;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;

import ChirdSdk.CHD_Client;
import dalnovex.xiaoli.jiarebang.R;

/**
 * Connects a screen to its camera: drives the client and turns what the client reports into
 * VideoInterface calls on the screen (all on the main thread). Connecting goes to videoConnecting,
 * the outcome to videoConnectStatus (0 connected, -1 failed), a disconnection to disConnectCallBack.
 */
public class VideoHelper implements CHD_Client.Callback {

    private static final int RESULT_CONNECTED = 0;
    private static final int RESULT_FAILED = -1;

    /** Width / height of the camera picture; follows the frames received (16:9 until the first). */
    public static float ratio = 16f / 9f;

    public CHD_Client mClient;
    private final Activity activity;
    private final VideoInterface videoInterface;
    private AlertDialog messageDialog;

    public VideoHelper(Activity activity, CHD_Client client, VideoInterface videoInterface) {
        this.activity = activity;
        this.mClient = client;
        this.videoInterface = videoInterface;
        client.setCallback(this);
    }

    /** Starts connecting to the camera (did and password of the bound camera). */
    public void connectDevice(String did, String password) {
        videoInterface.videoConnectInit();
        mClient.connectDevice(did, password);
    }

    /** The text of a result: connected for 0, failed otherwise. */
    public String getVideoStatus(int result) {
        return activity.getString(result == RESULT_CONNECTED ? R.string.misc_video_connected
                : R.string.misc_video_connect_fail);
    }

    /** Shows a message about the video in a dialog (one at a time); nothing once the screen closes. */
    public void showVideoMessage(Activity activity, String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onStatus(int status) {
        switch (status) {
            case CHD_Client.STATUS_CONNECTING:
                videoInterface.videoConnecting();
                break;
            case CHD_Client.STATUS_CONNECTED:
                videoInterface.videoConnectStatus(RESULT_CONNECTED);
                break;
            case CHD_Client.STATUS_FAILED:
                videoInterface.videoConnectStatus(RESULT_FAILED);
                break;
            case CHD_Client.STATUS_DISCONNECTED:
                videoInterface.disConnectCallBack();
                break;
        }
    }

    @Override
    public void onFrame(Bitmap bmp) {
        if (bmp.getHeight() > 0) {
            ratio = bmp.getWidth() / (float) bmp.getHeight();
        }
        videoInterface.videoStreamBitmapCallBack(bmp);
    }

    @Override
    public void onSnapShot(Bitmap bmp) {
        videoInterface.snapBitmapCallBack(bmp);
    }
}
