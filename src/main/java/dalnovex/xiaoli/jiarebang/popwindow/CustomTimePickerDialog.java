package dalnovex.xiaoli.jiarebang.popwindow;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.TimePicker;

import com.itboye.pondteam.bean.DeviceDetailModel;
import com.itboye.pondteam.utils.loadingutil.MAlert;
import com.itboye.pondteam.volley.TimesUtils;

import java.util.ArrayList;
import java.util.Locale;

import dalnovex.xiaoli.jiarebang.R;

/**
 * The time picker of the period screens. Given the period list (setTimerOtherTwo), it checks the
 * picked time against the edited period and the other periods before the listener gets it; a time it
 * refuses is alerted and not handed on.
 * <ul>
 * <li>An open/close period (h0:m0 to h1:m1, UTC hours): its open and close may not be the same, nor
 * may it become the same as another enabled period.</li>
 * <li>A watering time (h:m, the entries that carry the watering fields d0/d1): no other enabled entry
 * may have the same time.</li>
 * </ul>
 * The picked time is local; it is compared in UTC, as the screens store it. type tells how the
 * screen stores it: 0 (the 7-argument form, AQ610) the hour alone in UTC and the minute cut down to
 * tens, 1 hour and minute converted to UTC together.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener listener;
    private final int type;
    private int hour;
    private int minute;

    protected ArrayList<DeviceDetailModel.TimePeriod> periods;
    protected int position = -1;
    protected boolean isOpen;

    public CustomTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourView, String title) {
        this(context, theme, listener, hourOfDay, minute, is24HourView, title, 0);
    }

    public CustomTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourView, String title, int type) {
        super(context, theme, null, hourOfDay, minute, is24HourView);
        this.listener = listener;
        this.type = type;
        this.hour = hourOfDay;
        this.minute = minute;
        setTitle(title);
    }

    /**
     * The period list (null: no checks), the index of the edited period and whether its open time
     * (true) or its close time (false) is being picked.
     */
    public void setTimerOtherTwo(ArrayList<DeviceDetailModel.TimePeriod> periods, int position, boolean isOpen) {
        this.periods = periods;
        this.position = position;
        this.isOpen = isOpen;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        this.hour = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != BUTTON_POSITIVE) {
            super.onClick(dialog, which);
            return;
        }
        TimePicker picker = findTimePicker();
        if (picker != null) {
            hour = picker.getHour();
            minute = picker.getMinute();
        }
        String refusal = periods == null || position < 0 || position >= periods.size() ? null : checkTime(hour, minute);
        if (refusal != null) {
            MAlert.alert(refusal);
            return;
        }
        if (listener != null) {
            listener.onTimeSet(picker, hour, minute);
        }
    }

    private TimePicker findTimePicker() {
        int id = Resources.getSystem().getIdentifier("timePicker", "id", "android");
        View view = id == 0 ? null : findViewById(id);
        return view instanceof TimePicker ? (TimePicker) view : null;
    }

    /** Why the picked local time is refused, or null when it may be set. */
    protected String checkTime(int localHour, int minute) {
        String utc = TimesUtils.localToUTC(twoDigits(localHour) + ":" + twoDigits(type == 0 ? 0 : minute), "HH:mm", "HH:mm");
        int h = Integer.parseInt(utc.substring(0, 2));
        int m = type == 0 ? minute / 10 * 10 : Integer.parseInt(utc.substring(3));
        DeviceDetailModel.TimePeriod edited = periods.get(position);
        if (edited.getD0() != 0 || edited.getD1() != 0) {
            for (int i = 0; i < periods.size(); i++) {
                DeviceDetailModel.TimePeriod other = periods.get(i);
                if (i != position && other.getEn() == 1 && other.getH() == h && other.getM() == m) {
                    return getContext().getString(R.string.already_timeset);
                }
            }
            return null;
        }
        int h0 = isOpen ? h : edited.getH0();
        int m0 = isOpen ? m : edited.getM0();
        int h1 = isOpen ? edited.getH1() : h;
        int m1 = isOpen ? edited.getM1() : m;
        if (h0 == h1 && m0 == m1) {
            return getContext().getString(R.string.misc_open_close_same);
        }
        for (int i = 0; i < periods.size(); i++) {
            DeviceDetailModel.TimePeriod other = periods.get(i);
            if (i != position && other.getEn() == 1 && other.getH0() == h0 && other.getM0() == m0
                    && other.getH1() == h1 && other.getM1() == m1) {
                return getContext().getString(R.string.already_timeset);
            }
        }
        return null;
    }

    protected static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
