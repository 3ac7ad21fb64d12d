/*
 * Runs the screen for a Bluetooth fish-bowl light controller. It shows the light state, the
 * working mode, the current temperature and the high and low alarm limits, and it sends commands
 * to change them. On creation it stores itself in App.getInstance().hewBleUI, sends the device a
 * UTC clock sync, and starts a one-second loop that keeps requesting the full status. Replies are
 * parsed in handData, which dispatches on byte 1. A full status frame (0x01) replaces `data` and
 * refreshes every view; command acknowledgements show a result and then query the status again.
 * onDestroy unregisters the screen, disconnects and stops the loop.
 */
package dalnovex.xiaoli.jiarebang.device.bluetooth.hew;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itboye.pondteam.base.BaseActivity;
import com.itboye.pondteam.utils.LogUtils;
import com.itboye.pondteam.utils.loadingutil.MAlert;
import com.itboye.pondteam.volley.TimesUtils;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.app.App;
import dalnovex.xiaoli.jiarebang.utils.GlobalFlag;
import dalnovex.xiaoli.jiarebang.utils.RequestUtil;
import dalnovex.xiaoli.jiarebang.utils.bluetooth_utils.DecodeStringHexUtil;
import dalnovex.xiaoli.jiarebang.utils.bluetooth_utils.byteHe;

public class HewBluetoothDeviceActivity extends BaseActivity {
    ImageView img_back;
    TextView txt_wendu;
    LinearLayout li_header;
    private TextView txt_title;
    Button btn_send;
    EditText et_getData;
    EditText et_sendBlu;

    /**
     * Set to true when a full status frame (0x01) is parsed; nothing in this class sets it back to
     * false.
     */
    public boolean isConnect;//是否已经连接设备
    private boolean mConnected;
    private int second;

    RelativeLayout re_gaowen_sheding;
    RelativeLayout re_diwen_sheding;
    private TextView txt_ph;
    RelativeLayout re_zaolang_choose;
    RelativeLayout re_zaolang_liuliang_choose;
    RelativeLayout re_zaolang_zhouqi_choose;
    RelativeLayout re_liuliang_choose;
    RelativeLayout re_shipinguankan;
    RelativeLayout re_shiduan;
    TextView txt_current_status_value;
    public byte[] sendData;
    private String[] args;
    ImageView shuibeng_wiget;
    //鱼缸按钮点击
    TextView img_open;
    TextView img_close;
    RelativeLayout re_weishi_time;
    RelativeLayout re_moshi_choose;
    RelativeLayout re_moshi_set;
    TextView txt_moshistatus;
    ImageView img_right;
    private TextView tv_zaolang_zhouqi_gear;
    private TextView tv_zaolang_liuliang_gear;

    /**
     * Holds the latest full status frame: index 2 is the light state, 3 the mode, 4–5 the light
     * use time, 6–7 the current temperature, 8–9 the high alarm and 10–11 the low alarm. Until the
     * first 0x01 reply it is 18 zero bytes, so the light toggle reads "off" and sends "on".
     */
    public byte[] data = new byte[18];
    TextView txt_light_switch_status;
    ImageView img_light_switch;
    TextView txt_wendu_sheding_high;
    TextView txt_wendu_sheding_low;
    TextView txt_weishitime;
    View line_wendu_ph;
    LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hew_bluetooth_device);
        // Publishes this instance on the App singleton; onDestroy sets it back to null.
        App.getInstance().hewBleUI = this;
        // Must run before initData, because initData ends in setDeviceTitle, which reads the
        // bleName loaded here.
        getIntentData();
        initData();
        initDeviceTime();
        threadStart();
        // Pre-fills the test field with a status-query frame for the test send button.
        et_sendBlu.setText("AA 01 01 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
    }

    private void initDeviceTime(){
        long timeStamp = System.currentTimeMillis();
        // Hyphens separate every field, so the split in initDeviceTime yields six parts in the
        // order year, month, day, hour, minute, second.
        String nowTime = TimesUtils.getStringTime(timeStamp , "yyyy-MM-dd-HH-mm-ss");
        String utcTime = TimesUtils.localToUTC(nowTime, "yyyy-MM-dd-HH-mm-ss", "yyyy-MM-dd-HH-mm-ss");

        //同步时间
        writeToService((byte) 0xFB,
                (byte) Integer.parseInt(utcTime.split("-")[0]),
                (byte) Integer.parseInt(utcTime.split("-")[1]),
                (byte) Integer.parseInt(utcTime.split("-")[2]),
                (byte) Integer.parseInt(utcTime.split("-")[3]),
                (byte) Integer.parseInt(utcTime.split("-")[4]),
                (byte) Integer.parseInt(utcTime.split("-")[5]));
    }

    private void initData() {
        // 模式 mode
        args = new String[]{getString(R.string.mode_normal),
                getString(R.string.zaolang_choose),};
        // Hides the menu icon, the header and the pH area, so the rename dialog opened from
        // img_right is not reachable from the visible UI.
        img_right.setVisibility(View.GONE);
        ll.setVisibility(View.GONE);
        li_header.setVisibility(View.GONE);
        line_wendu_ph.setVisibility(View.INVISIBLE);
        txt_ph.setVisibility(View.INVISIBLE);
        img_right.setBackgroundResource(R.drawable.menu);
        setDeviceTitle();
    }

    private void setDeviceTitle() {
        txt_title.setText(bleName);
    }

    private String address;
    private String bleName;
    /**
     * Holds a name the user typed until the device acknowledges it with 0xFD; only then is it
     * copied into bleName.
     */
    private String name;

    private void getIntentData() {
        address = getIntent().getStringExtra("address");
        bleName = getIntent().getStringExtra("bleName");
    }

    public void threadStart(){
        // Hands over the handler and the runnable; the self-repeating loop itself is driven by the
        // handler's handleMessage.
        RequestUtil.threadStart(handler, runnable);
    }

    Runnable runnable = new Runnable() {
        public void run() {
            // The message code 1 is not checked by the handler; any message triggers one status
            // query.
            handler.sendEmptyMessage(1);
        }
    };

    private String TAG = "bluetooth_tag";

    /***
     * 解析数据
     * @param responseData
     */
    public void handData(byte[] responseData) {
        // The raw frame is shown and logged before any length check, so rejected frames still
        // appear in the field.
        String hexData =DecodeStringHexUtil.byte2HexStr(responseData);
        et_getData.setText(hexData);
        LogUtils.v(TAG,"responseData  hexData>>>>>>>>>:"+hexData);
        if (responseData == null) {
            return;
        } else if (responseData.length <= 17) {
            return;
        }
        // Byte 1 selects the function and byte 2 carries its result. For a 0x01 status frame, byte
        // 2 is instead the light state read by setLightSwitch.
        byte FUNCTION_FLAG = responseData[1];
        byte FUNCTION_RESULT = responseData[2];
        switch (FUNCTION_FLAG) {
//查询参数
            case 0x01:
                isConnect = true;
                // The reference must be replaced before the setters run, because each of them
                // reads from `data`.
                data = responseData;
                setMode();
                setLightSwitch();
                setCurrentTem();
                setHighAlarm();
                setLowAlarm();
                setLightUseTime();
                break;
//开关灯时间段
            case 0x02:
                // Period frames are forwarded only while the period screen is registered on App;
                // otherwise they are ignored.
                if (App.getInstance().mFishbowlBlePeriodUi != null){
                    App.getInstance().mFishbowlBlePeriodUi.setPeriodData(responseData);
                }
                break;
//灯开关
            case 0x11:
                // A result of 1 shows success and queries the status again so the views catch up;
                // 0 shows failure; any other value shows nothing. Cases 0x12 through 0x16 follow
                // the same pattern.
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                    getDeviceData();
                }else if (FUNCTION_RESULT == 0){
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
//模式设置
            case 0x12:
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                    getDeviceData();
                }else if (FUNCTION_RESULT == 0){
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
            case 0x13:
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                    getDeviceData();
                }else if (FUNCTION_RESULT == 0){
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
//温度高限报警
            case 0x14:
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                    getDeviceData();
                }else if (FUNCTION_RESULT == 0){
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
            //温度低限报警
            case 0x15:
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                    getDeviceData();
                }else if (FUNCTION_RESULT == 0){
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
            case 0x16:
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                    getDeviceData();
                }else if (FUNCTION_RESULT == 0){
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
//设置设备名称
            case (byte) 0xFD:
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                    // Only a confirmed rename updates the title; the pending value comes from the
                    // last dialog submit.
                    bleName = name;
                    setDeviceTitle();
                }else if (FUNCTION_RESULT == 0){
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
//同步时间
            case (byte) 0xFB:
                if (FUNCTION_RESULT == 1){
                    MAlert.alert(getStringValue(R.string.oper_success));
                }else {
                    MAlert.alert(getStringValue(R.string.operate_fail));
                }
                break;
        }
    }

    private void setLightUseTime(){
        if (App.getInstance().mFishbowlBlePeriodUi != null){
            // Bytes 4 and 5 are passed on only while the period screen is registered.
            App.getInstance().mFishbowlBlePeriodUi.setLightUseTime(DecodeStringHexUtil.byte2Int(data[4],data[5]));
        }
    }

    private void setLowAlarm() {
        // Values are kept in tenths of a degree. For example, if the pair decodes to 255, this
        // shows 25.5°C. The high limit and the current temperature use the same scale.
        double wenDuLow = DecodeStringHexUtil.byte2Int(data[10], data[11]) / 10.0;
        txt_wendu_sheding_low.setText(wenDuLow + "°C");
    }

    private void setHighAlarm() {
        double wenDuHigh = DecodeStringHexUtil.byte2Int(data[8], data[9]) / 10.0;
        txt_wendu_sheding_high.setText(wenDuHigh + "°C");
    }

    private void setCurrentTem() {
        double wenDu = DecodeStringHexUtil.byte2Int(data[6], data[7]) / 10.0;
        txt_wendu.setText(wenDu + "℃");
    }

    //获取设备数据
    private void getDeviceData(){
        // Sends the all-data query. Its reply is the 0x01 frame that refreshes the whole screen.
        writeToService(GlobalFlag.DEVICE_ALL_DATA_FLAG);
    }

    private void printRequestData(byte[] requestData) {
        String hexData = DecodeStringHexUtil.byte2HexStr(requestData);
        LogUtils.v(TAG, "发送数据-------" + hexData);
    }

    private int mode;
    private void setMode() {
        // Kept in a field because the light switch click checks it. A value outside 0–2 leaves the
        // icons unchanged but still blocks the toggle.
        mode = data[3];
        switch (mode) {
            //手动模式
            case 0x00:
                Drawable drawable = getResources().getDrawable(R.drawable.mode_shoudong_kai);
                Drawable drawable1 = getResources().getDrawable(R.drawable.mode_zidong_guan);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                // img_open stands for manual mode and img_close for automatic mode.
                // setCompoundDrawables draws using each drawable's own bounds, which is why
                // setBounds is called first.
                img_open.setCompoundDrawables(null, drawable, null, null);
                img_close.setCompoundDrawables(null, drawable1, null, null);
                img_close.setTag(true);
                txt_moshistatus.setText(getString(R.string.current_mode) + getString(R.string.manual));
                break;
            //自动模式
            case 0x01:
                img_open.setTag(true);
                Drawable drawable2 = getResources().getDrawable(R.drawable.mode_shoudong_guan);
                Drawable drawable3 = getResources().getDrawable(R.drawable.mode_zidong_kai);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                img_open.setCompoundDrawables(null, drawable2, null, null);
                img_close.setCompoundDrawables(null, drawable3, null, null);
                txt_moshistatus.setText(getString(R.string.current_mode) + getString(R.string.auto));
                break;
            //手自结合模式
            case 0x02:
                Drawable drawable4 = getResources().getDrawable(R.drawable.mode_zidong_kai);
                Drawable drawable5 = getResources().getDrawable(R.drawable.mode_shoudong_kai);
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
                // In the combined mode, both buttons show their "on" icon.
                img_open.setCompoundDrawables(null, drawable5, null, null);
                img_close.setCompoundDrawables(null, drawable4, null, null);
                img_close.setTag(true);
                img_open.setTag(true);
                txt_moshistatus.setText(getString(R.string.current_mode) + getStringValue(R.string.manual_and_auto));
                break;
        }
    }

    private void setLightSwitch() {
        // Zero means the light is off; any other value is shown as on.
        if (data[2] == 0x00) {
            img_light_switch.setBackgroundResource(R.drawable.guan);
            txt_light_switch_status.setText(getStringValue(R.string.fish_bowl_light_off));
        } else {
            img_light_switch.setBackgroundResource(R.drawable.kai);
            txt_light_switch_status.setText(getStringValue(R.string.fish_bowl_light_open));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This id comes from the library module's R class, not this app's R.
            case com.itboye.pondteam.R.id.img_back:
                finish();
                break;
            case R.id.btn_send://test用
                // Spaces are removed before conversion, so "AA 01 01" becomes "AA0101".
                String str = et_sendBlu.getText().toString().replaceAll(" ","");
                byte[] bs = byteHe.hexSum(str);
                writeToService(bs);
                break;
            case R.id.re_gaowen_sheding://高温设定
                showAlert(0, new String[]{}, 0);
                break;
            case R.id.re_diwen_sheding://低温
                showAlert(1, new String[]{}, 0);
                break;
            case R.id.img_light_switch:
                // Toggling the light is allowed only in manual mode (0); the mode comes from the
                // last status frame.
                if (mode != 0x00){
                    MAlert.alert(getStringValue(R.string.changeshodongatfirst));
                    return;
                }
                // Sends the opposite of the last reported light state. The device's 0x11
                // acknowledgement then triggers a status query that updates the icon.
                if (data[2] == 0x00) {
                    writeToService((byte) 0x11,(byte)1);
                } else {
                    writeToService((byte) 0x11,(byte)0);
                }
                break;
            case R.id.img_open:
                // Mode byte 0x00 is manual and 0x01 is automatic, matching the cases in setMode.
                writeToService((byte) 0x12,(byte)0x00);
                break;
            case R.id.img_close:
                writeToService((byte) 0x12,(byte)0x01);
                break;
            case R.id.img_right:
                //修改设备名称
                View view1 = LayoutInflater.from(this).inflate(R.layout.edit_view, null);
                final EditText editname = (EditText) view1.findViewById(R.id.editIntPart);
                editname.setHint("支持三个汉字或11个英文字符");
                showAlertDialog(view1, 3, editname);
                break;
            case R.id.re_shiduan://设置时段 => 跳转设置时段界面
                Intent intent = new Intent(this, HewFishBowlBlePeriodActivity.class);
                intent.putExtra("title",getStringValue(R.string.lightshiduan));
                // Passes the period screen a snapshot of the latest status frame.
                intent.putExtra("data",data);
                startActivity(intent);
                break;
        }
    }

    //修改设备名称
    public void showAlertDialog(View view,int field,final EditText editText) {
        // 创建一个构造器对象
        AlertDialog.Builder builder = new AlertDialog.Builder
                (this);
        //设置内容
        builder.setView(view);
        // 设置正面按钮
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                // Stored in the field rather than a local variable, because handData applies it
                // later when the 0xFD acknowledgement arrives.
                name = editText.getText().toString().trim();
                if (isEmpty(name)){
                    MAlert.alert(getString(R.string.device_name_empty));
                    return;
                }else{
                    // The limit counts characters of the trimmed text, not encoded bytes.
                    if (name.length() > 11){
                        MAlert.alert("最长11个字符");
                        return;
                    }else{
                        String enStr = DecodeStringHexUtil.encode(name);//获取name的十六进制
                        byte[] bs2 = DecodeStringHexUtil.parseHexStringToBytes(enStr);
                        // Two leading slots are reserved for the header. For example, a name
                        // encoding to 3 bytes gives a 5-byte array: 0xAA, 0xFD, then the name.
                        byte[] bs3 = new byte[bs2.length + 2];
                        System.arraycopy(bs2,0,bs3,2,bs2.length);
                        bs3[0] = (byte) 0xAA;
                        bs3[1] = (byte) 0xFD;
                        // Written directly instead of through writeToService, so printRequestData
                        // does not log this frame.
                        App.getInstance().bleSearchUI.writeData(byteHe.buildByte(bs3));
                        return;
                    }
                }
        });

        // 设置反面按钮
        builder.setNegativeButton(getString(R.string.cancel), null);

        // 创建并显示
        builder.create();
        builder.show();
    }

    public void writeToService(byte... bytes) {
        // This local shadows the field `data`, so sending never changes the stored status frame.
        byte[] data = byteHe.buildByte(bytes);
        if (App.getInstance().bleSearchUI != null){
            App.getInstance().bleSearchUI.writeData(data);
        }
        // The frame is logged even when no Bluetooth handler is registered and nothing is sent.
        printRequestData(data);
    }

    public void writeToService2(byte flag, byte... bytes) {
        // Same as writeToService, except the function flag is passed separately from the payload.
        byte[] data = byteHe.buildByte(flag, bytes);
        if (App.getInstance().bleSearchUI != null){
            App.getInstance().bleSearchUI.writeData(data);
        }
        printRequestData(data);
    }

    //设置数据
    private void showAlert(final int position, String[] datas,int curNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(0);
        // The picker offers whole degrees from 0 to 35 and always starts at curNum, which both
        // callers pass as 0.
        numberPicker.setMaxValue(35);
        numberPicker.setValue(curNum);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        builder.setPositiveButton(R.string.ok,
                (dialog, which) -> {
                    switch (position) {
                        case 0://设置高温
                            // The value is multiplied by 10 to match the tenths scale used for
                            // display. Picking 28 sends 280, which setHighAlarm later shows as
                            // 28.0°C.
                            byte[] bs = DecodeStringHexUtil.parseHexStringToBytes(DecodeStringHexUtil.intTo2Hex(numberPicker.getValue() * 10));
                            // Only the first two converted bytes follow the 0x14 flag; the reply
                            // is handled by the 0x14 case in handData.
                            writeToService((byte) 0x14, bs[0], bs[1]);
                            break;
                        case 1://设置低温
                            byte[] bs2 = DecodeStringHexUtil.parseHexStringToBytes(DecodeStringHexUtil.intTo2Hex(numberPicker.getValue() * 10));
                            writeToService((byte) 0x15, bs2[0], bs2[1]);
                            break;
                    }
                });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });

        builder.setView(numberPicker);
        builder.show();
    }

    private boolean isCorrectData() {
        // This check accepts 17-byte data, while handData already rejects frames shorter than 18
        // bytes.
        if (data == null) {
            MAlert.alert(getStringValue(R.string.data_error_reload_please));
            return false;
        } else if (data.length < 17) {
            MAlert.alert(getStringValue(R.string.data_error_reload_please));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the App reference so the singleton no longer holds this finished activity.
            App.getInstance().hewBleUI = null;
            if (App.getInstance().bleSearchUI != null){
                App.getInstance().bleSearchUI.disconnect();
                // The connect flag is cleared only after disconnect is requested; any exception
                // here is caught and ignored.
                App.getInstance().bleSearchUI.connect = false;
            }
            // Removes any pending repost and queued poll message so the one-second loop ends with
            // the screen.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message sends one status query and schedules the runnable again after 1000 ms.
            // The runnable posts a new message, so the loop keeps going until onDestroy removes
            // the queued callbacks.
            getDeviceData();
            handler.postDelayed(runnable, 1000);
        }
    };
}
