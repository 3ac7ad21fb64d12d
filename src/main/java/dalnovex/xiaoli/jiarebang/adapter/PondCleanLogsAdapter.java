/*
 * Shows a pond filter's cleaning records in a ListView. getView fills one recycled row per record
 * with the formatted creation time and with the clean type inserted into the adapter_clean_type
 * string. The adapter reads the list it was given on every call, so a caller that changes that
 * list must then call notifyDataSetChanged.
 */
package dalnovex.xiaoli.jiarebang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.itboye.pondteam.bean.PondCleanRecords;
import com.itboye.pondteam.volley.TimesUtils;

import java.util.List;

import dalnovex.xiaoli.jiarebang.R;

/**
 * Cleaning records of a pond filter, one row each: when it cleaned and the kind of cleaning the
 * device reported.
 */
public class PondCleanLogsAdapter extends BaseAdapter {
    private final List<PondCleanRecords> records;
    private final Context context;

    public PondCleanLogsAdapter(List<PondCleanRecords> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public PondCleanRecords getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id changes when a record is inserted or removed before
        // that row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. A recycled row still holds the texts of its earlier
        // record, so every view must be set again on each call, as both texts are below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pond_clean_log, parent, false);
        }
        PondCleanRecords record = records.get(position);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_clean_time);
        TextView tvType = (TextView) convertView.findViewById(R.id.tv_clean_type);
        tvTime.setText(TimesUtils.parseTime_1(record.getCreate_time()));
        tvType.setText(context.getString(R.string.adapter_clean_type, record.getClean_type()));
        return convertView;
    }
}
