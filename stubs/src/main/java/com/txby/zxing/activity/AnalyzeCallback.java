// Stand-in for the com.txby.zxing QR scanner library: the result callback of a scan or an image decode.
package com.txby.zxing.activity;

import android.graphics.Bitmap;

public interface AnalyzeCallback {
    void onAnalyzeSuccess(Bitmap mBitmap, String result);

    void onAnalyzeFailed();
}
