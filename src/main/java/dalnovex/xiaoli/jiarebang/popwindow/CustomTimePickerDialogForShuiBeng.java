package dalnovex.xiaoli.jiarebang.popwindow;

import android.content.Context;

import com.itboye.pondteam.bean.DeviceDetailModel;
import com.itboye.pondteam.volley.TimesUtils;

import dalnovex.xiaoli.jiarebang.R;

/**
 * The time picker of the pump's periods (st and et as "HHmm" text). A picked start or end is refused
 * when the period's start and end would be the same, or the period the same as another enabled one.
 * The time is compared as the pump screen stores it: UTC "HHmm" of the picked local time.
 */
public class CustomTimePickerDialogForShuiBeng extends CustomTimePickerDialog {

    public CustomTimePickerDialogForShuiBeng(Context context, int theme, OnTimeSetListener listener, int hourOfDay,
                                             int minute, boolean is24HourView, String title) {
        super(context, theme, listener, hourOfDay, minute, is24HourView, title);
    }

    @Override
    protected String checkTime(int hour, int minute) {
        String time = TimesUtils.localToUTC(twoDigits(hour) + twoDigits(minute), "HHmm", "HHmm");
        DeviceDetailModel.TimePeriod edited = periods.get(position);
        String st = isOpen ? time : edited.getSt();
        String et = isOpen ? edited.getEt() : time;
        if (st != null && st.equals(et)) {
            return getContext().getString(R.string.misc_open_close_same);
        }
        for (int i = 0; i < periods.size(); i++) {
            DeviceDetailModel.TimePeriod other = periods.get(i);
            if (i != position && other.getEn() == 1 && st != null && st.equals(other.getSt())
                    && et != null && et.equals(other.getEt())) {
                return getContext().getString(R.string.already_timeset);
            }
        }
        return null;
    }
}
