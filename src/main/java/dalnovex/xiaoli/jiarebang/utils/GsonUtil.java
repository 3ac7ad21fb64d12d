package dalnovex.xiaoli.jiarebang.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.itboye.pondteam.bean.DeviceDetailModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Gson instances for the period lists sent to the devices. DeviceDetailModel.TimePeriod carries the
 * fields of every period kind; each instance writes only the fields of one kind, and no "id" or
 * "group_id" field of any class.
 */
public class GsonUtil {

    /** AQ610 and plant-wall light periods: {h0, m0, h1, m1, en}. */
    public static Gson getSkipIdAndGroupIdGsonForAQ610() {
        return build("h0", "m0", "h1", "m1", "en");
    }

    /** Plant-wall watering times: {h, m, d0, d1, en}. */
    public static Gson getSkipIdAndGroupIdGsonForPlantWallWatering() {
        return build("h", "m", "d0", "d1", "en");
    }

    private static Gson build(String... periodFields) {
        final Set<String> keep = new HashSet<>(Arrays.asList(periodFields));
        return new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                String name = f.getName();
                if (name.equals("id") || name.equals("group_id")) {
                    return true;
                }
                return f.getDeclaringClass() == DeviceDetailModel.TimePeriod.class && !keep.contains(name);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }
}
