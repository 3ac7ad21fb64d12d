// Stand-in for the com.txby.zxing QR scanner library's capture screen. The camera preview is a device that
// is not here: this fragment shows a plain view built in code (a hint text and the "next" button) and
// reports the camera as ready; codes are read from picked images through CodeUtils.analyzeBitmap.
package com.txby.zxing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CaptureFragment extends Fragment {
    public Button btn_scan_next;
    private TextView textView;
    private View root;
    /**
     * Nothing in this stub ever calls this callback, because there is no camera preview to decode;
     * the library calls onAnalyzeSuccess with the text read from the camera, or onAnalyzeFailed
     * when decoding fails.
     */
    private AnalyzeCallback analyzeCallback;
    private CameraInitCallBack cameraInitCallBack;
    private View.OnClickListener onClickCallBack;
    private String[] textValue;
    private int visibility = View.VISIBLE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(Color.BLACK);
        textView = new TextView(inflater.getContext());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        btn_scan_next = new Button(inflater.getContext());
        // The host compares the clicked view's id with its own R.id.btn_scan_next.
        btn_scan_next.setId(getResources().getIdentifier("btn_scan_next", "id", inflater.getContext().getPackageName()));
        btn_scan_next.setText("下一步");
        btn_scan_next.setOnClickListener(onClickCallBack);
        layout.addView(btn_scan_next, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        root = layout;
        showTexts();
        root.setVisibility(visibility);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This always reports success by passing null, because no camera is opened here; the
        // library passes the exception when the camera fails to open.
        if (cameraInitCallBack != null) {
            cameraInitCallBack.callBack(null);
        }
    }

    private void showTexts() {
        if (textView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (textValue != null) {
            for (String s : textValue) {
                if (s != null && !s.isEmpty()) {
                    sb.append(sb.length() > 0 ? "\n" : "").append(s);
                }
            }
        }
        textView.setText(sb.length() > 0 ? sb.toString() : "没有相机预览，请从相册选择二维码图片");
    }

    public void setAnalyzeCallback(AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallBack cameraInitCallBack) {
        this.cameraInitCallBack = cameraInitCallBack;
    }

    public void setOnClickCallBack(View.OnClickListener listener) {
        onClickCallBack = listener;
        if (btn_scan_next != null) {
            btn_scan_next.setOnClickListener(listener);
        }
    }

    public void setTextValue(String[] texts) {
        textValue = texts;
        showTexts();
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        if (root != null) {
            root.setVisibility(visibility);
        }
    }
}
