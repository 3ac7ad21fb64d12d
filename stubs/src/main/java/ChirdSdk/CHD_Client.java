// Stand-in for the ChirdSdk IP-camera SDK's client: the camera is a device; this plays one plainly.
// It "connects" (after a second) to any non-empty did with a non-empty password, reports the states through the callback
// and hands one generated frame; snapshots and recordings are real files where the caller asks.
package ChirdSdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CHD_Client {

    /** Connection states handed to Callback.onStatus. */
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_DISCONNECTED = 2;
    /** How long a connect takes. */
    private static final long CONNECT_MS = 1000;

    /** All calls arrive on the main thread. */
    public interface Callback {
        void onStatus(int status);

        void onFrame(Bitmap bmp);

        /** A snapshot was written; bmp is the frame it holds. */
        default void onSnapShot(Bitmap bmp) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private String did;
    private boolean connected;
    private boolean recording;
    private boolean audioOpen;
    private boolean talking;
    private Bitmap frame;
    private long frameBytes;
    private long connectedAt;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Returns 0 when the connection is under way, -1 when did or password is empty. */
    public int connectDevice(final String did, String pwd) {
        if (did == null || did.isEmpty() || pwd == null || pwd.isEmpty()) {
            status(STATUS_FAILED);
            return -1;
        }
        this.did = did;
        status(STATUS_CONNECTING);
        // A P2P connect takes a while: it completes CONNECT_MS later (real time, also under Robolectric).
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                if (!did.equals(CHD_Client.this.did)) {
                    return; // disconnected or reconnected meanwhile
                }
                connected = true;
                connectedAt = SystemClock.uptimeMillis();
                frameBytes = 0;
                if (callback != null) {
                    callback.onStatus(STATUS_CONNECTED);
                }
                Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(Color.rgb(30, 90, 120));
                frame = bmp;
                frameBytes += bmp.getByteCount();
                if (callback != null) {
                    callback.onFrame(bmp);
                }
            }
        };
        Thread wait = new Thread(() -> {
            try {
                Thread.sleep(CONNECT_MS);
            } catch (InterruptedException e) {
                return;
            }
            handler.post(done);
        });
        wait.setDaemon(true);
        wait.start();
        return 0;
    }

    public void disconnectDevice() {
        boolean was = connected || did != null;
        connected = false;
        recording = false;
        audioOpen = false;
        talking = false;
        did = null;
        if (was) {
            status(STATUS_DISCONNECTED);
        }
    }

    private void status(final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStatus(status);
                }
            }
        });
    }

    public boolean isConnect() {
        return connected;
    }

    /** Bytes of the frames handed since connecting, per second. */
    public String getVideoFrameBps() {
        if (!connected) {
            return "0KB/s";
        }
        long seconds = Math.max(1, (SystemClock.uptimeMillis() - connectedAt) / 1000);
        return (frameBytes / 1024 / seconds) + "KB/s";
    }

    /** Recording, snapshots and talk need a connected camera. */
    public boolean isSupport() {
        return connected;
    }

    public boolean isRecord() {
        return recording;
    }

    /** Creates the recording file; 0 on success, -1 when not connected or the file can't be made. */
    public int startRecord(String path) {
        if (!connected || path == null) {
            return -1;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            return -1;
        }
        recording = true;
        return 0;
    }

    public void stopRecord() {
        recording = false;
    }

    /** Writes the current frame to path (JPEG for .jpg/.jpeg, else PNG); 0 on success, -1 otherwise. */
    public int snapShot(String path) {
        if (!connected || frame == null || path == null) {
            return -1;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(format, 90, out);
        } catch (IOException e) {
            return -1;
        }
        final Bitmap shot = frame;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSnapShot(shot);
                }
            }
        });
        return 0;
    }

    public boolean isOpenAudio() {
        return audioOpen;
    }

    public int openAudioStream() {
        if (!connected) {
            return -1;
        }
        audioOpen = true;
        return 0;
    }

    public int closeAudioStream() {
        audioOpen = false;
        return 0;
    }

    /** The connected camera carries audio. */
    public boolean isSupportAudio(String did) {
        return connected && did != null && did.equals(this.did);
    }

    public void startAudioTalk() {
        talking = connected;
    }

    public void stopAudioTalk() {
        talking = false;
    }

    /** Whether push-to-talk is on. */
    public boolean isTalk() {
        return talking;
    }
}
