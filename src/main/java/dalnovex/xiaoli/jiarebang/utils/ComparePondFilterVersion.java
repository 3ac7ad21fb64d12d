package dalnovex.xiaoli.jiarebang.utils;

import com.itboye.pondteam.presenter.UserPresenter;
import com.itboye.pondteam.utils.Const;
import com.itboye.pondteam.utils.LogUtils;

/**
 * Pond filters talk to one of two API addresses, chosen by their firmware version (DeviceDetailModel.ver).
 * Rule: firmware at or above NEW_API_VERSION ("2.0") uses the current API (Const.API_URL); older
 * firmware uses the old one (Const.API_URL_POND_OLD). Versions are compared number by number
 * ("1.10" is above "1.9"), letters before the first digit are skipped ("V2.1" reads as 2.1), and a
 * missing or unreadable version counts as current firmware.
 */
public class ComparePondFilterVersion {

    /** The first firmware version served by the current API. */
    public static final String NEW_API_VERSION = "2.0";

    /** true when firmware ver uses the current API (see the class comment). */
    public static boolean usesNewApi(String ver) {
        int[] v = parse(ver);
        if (v == null) {
            return true;
        }
        int[] min = parse(NEW_API_VERSION);
        for (int i = 0; i < Math.max(v.length, min.length); i++) {
            int a = i < v.length ? v[i] : 0;
            int b = i < min.length ? min[i] : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    /**
     * Points presenter (and second, when not null) at the API that firmware ver uses: Const.API_URL
     * when isNew, else Const.API_URL_POND_OLD.
     */
    public static void changeHostOrPort(String ver, UserPresenter presenter, UserPresenter second, boolean isNew) {
        String url = isNew ? Const.API_URL : Const.API_URL_POND_OLD;
        presenter.apiUrl = url;
        if (second != null) {
            second.apiUrl = url;
        }
        LogUtils.v("ComparePondFilterVersion", "ver " + ver + " -> " + url);
    }

    /** The numbers of a version ("V1.2.10" -> 1, 2, 10), or null when it has none. */
    private static int[] parse(String ver) {
        if (ver == null) {
            return null;
        }
        String s = ver.trim().replaceFirst("^[^0-9]+", "");
        if (!s.matches("[0-9]+(\\.[0-9]+)*.*")) {
            return null;
        }
        String[] parts = s.replaceFirst("^([0-9]+(\\.[0-9]+)*).*$", "$1").split("\\.");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                out[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return out;
    }
}
