// Stand-in for the com.txby.zxing QR scanner library: told when the camera preview is ready (null) or failed.
package com.txby.zxing.activity;

public interface CameraInitCallBack {
    void callBack(Exception e);
}
