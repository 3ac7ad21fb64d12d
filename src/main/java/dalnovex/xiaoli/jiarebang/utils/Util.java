/*
 * Maps city names to city numbers, using a table read from a raw JSON resource through the App
 * instance. The table is read on the first lookup and then kept in a static field for every later
 * call. queryCityNo trims the name and looks it up as given. If that fails, it tries the name
 * again with the trailing 市 removed or added. The loader is synchronized, so calls that race on
 * the first lookup read the file only once.
 */
package dalnovex.xiaoli.jiarebang.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import dalnovex.xiaoli.jiarebang.R;
import dalnovex.xiaoli.jiarebang.app.App;

public class Util {

    /**
     * Null until the first lookup succeeds; after that it is never replaced or cleared.
     */
    private static Map<String, String> cityNos;

    /**
     * The number of a city (its administrative code) from res/raw/city_no.json, by name with or
     * without the trailing "市" ("杭州" and "杭州市" both give "330100"); "" for an unknown or null name.
     */
    public static String queryCityNo(String cityName) {
        if (cityName == null || cityName.trim().isEmpty()) {
            return "";
        }
        Map<String, String> map = cityNos();
        String name = cityName.trim();
        String no = map.get(name);
        if (no == null) {
            // Only one variant is tried: a name ending in 市 loses it, and any other name gains it.
            no = name.endsWith("市") ? map.get(name.substring(0, name.length() - 1)) : map.get(name + "市");
        }
        return no == null ? "" : no;
    }

    private static synchronized Map<String, String> cityNos() {
        if (cityNos == null) {
            try (Reader reader = new InputStreamReader(
                    App.getInstance().getResources().openRawResource(R.raw.city_no), StandardCharsets.UTF_8)) {
                cityNos = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
                // The field stays null, so the next lookup reads the resource again and may throw
                // again.
                throw new IllegalStateException("res/raw/city_no.json cannot be read", e);
            }
        }
        return cityNos;
    }
}
