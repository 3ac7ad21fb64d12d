package dalnovex.xiaoli.jiarebang.utils;

public class NumberUtils {

    /** Left-pads the number text with zeros to the given width: ("7", 2) gives "07"; longer text stays. */
    public static String getHHmmddStr(String value, int width) {
        StringBuilder sb = new StringBuilder(value == null ? "" : value);
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
