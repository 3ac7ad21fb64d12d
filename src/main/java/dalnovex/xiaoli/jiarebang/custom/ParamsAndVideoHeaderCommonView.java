package dalnovex.xiaoli.jiarebang.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.itboye.pondteam.enums.VideoValueStatus;

import ChirdSdk.CHD_Client;
import ChirdSdk.StreamView;
import dalnovex.xiaoli.jiarebang.R;

/**
 * The video header of the device screens: the picture of the camera bound to the device, with its
 * state written over it and into the status TextView the screen hands in setActivity.
 */
public class ParamsAndVideoHeaderCommonView extends FrameLayout implements CHD_Client.Callback {

    private final StreamView streamView;
    private final TextView overlayText;

    private Activity activity;
    private TextView statusText;

    private String did;
    private String password;
    private CHD_Client client;
    /** The did the client is connected to, null while not connected. */
    private String connectedDid;

    /** The height from the layout, restored when leaving full screen. */
    private int portraitHeight = -1;

    public ParamsAndVideoHeaderCommonView(Context context) {
        this(context, null);
    }

    public ParamsAndVideoHeaderCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        streamView = new StreamView(context, null);
        addView(streamView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayText = new TextView(context);
        overlayText.setTextColor(Color.WHITE);
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        overlayText.setGravity(Gravity.CENTER);
        addView(overlayText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The screen showing this header and its TextView for the video state (may be null). */
    public void setActivity(Activity activity, TextView statusText) {
        this.activity = activity;
        this.statusText = statusText;
    }

    /** The camera's did and password, from the device's bound camera. */
    public void setCameraDidAndPassword(String did, String password) {
        this.did = did;
        this.password = password;
    }

    /**
     * Connects to the camera set by setCameraDidAndPassword. Already connected to it, the header just
     * shows it as connected again; connected to another camera, that one is left first.
     */
    public void connectCamera() {
        if (client == null) {
            client = new CHD_Client();
            client.setCallback(this);
        }
        if (connectedDid != null) {
            if (connectedDid.equals(did) && client.isConnect()) {
                showText(getContext().getString(R.string.misc_video_connected), false);
                return;
            }
            client.disconnectDevice();
            connectedDid = null;
        }
        client.connectDevice(did, password);
    }

    /** Leaves the camera (if any); nothing more is reported from it. */
    public void closeVideo() {
        if (client != null) {
            client.setCallback(null);
            client.disconnectDevice();
            client = null;
        }
        connectedDid = null;
        showText(getContext().getString(R.string.video_disconnect), true);
    }

    /** Shows a state in place of the picture. */
    public void setDisConnect(VideoValueStatus status) {
        int text;
        switch (status) {
            case VIDEO_CONNECT_ING:
                text = R.string.video_connecting;
                break;
            case VIDEO_CONNECT_FAIL:
                text = R.string.misc_video_connect_fail;
                break;
            default:
                text = R.string.misc_video_no_camera;
                break;
        }
        showText(getContext().getString(text), true);
    }

    /** Back from full screen: portrait, with the status bar. */
    public void setPortrait() {
        if (activity == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Full screen takes the display's height; leaving it restores the layout's height. */
    public void setFullScreen(boolean fullScreen) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (fullScreen) {
            if (portraitHeight == -1) {
                portraitHeight = params.height;
            }
            params.height = getResources().getDisplayMetrics().heightPixels;
        } else if (portraitHeight != -1) {
            params.height = portraitHeight;
        }
        setLayoutParams(params);
    }

    @Override
    public void onStatus(int status) {
        switch (status) {
            case CHD_Client.STATUS_CONNECTING:
                setDisConnect(VideoValueStatus.VIDEO_CONNECT_ING);
                break;
            case CHD_Client.STATUS_CONNECTED:
                connectedDid = did;
                showText(getContext().getString(R.string.misc_video_connected), false);
                break;
            case CHD_Client.STATUS_FAILED:
                connectedDid = null;
                setDisConnect(VideoValueStatus.VIDEO_CONNECT_FAIL);
                break;
            default:
                connectedDid = null;
                showText(getContext().getString(R.string.video_disconnect), true);
                break;
        }
    }

    @Override
    public void onFrame(Bitmap bmp) {
        streamView.showBitmap(bmp);
    }

    /** The state goes to the screen's status TextView and, while there is no picture, over the video. */
    private void showText(String text, boolean overPicture) {
        overlayText.setText(text);
        overlayText.setVisibility(overPicture ? VISIBLE : GONE);
        if (statusText != null) {
            statusText.setText(text);
        }
    }
}
