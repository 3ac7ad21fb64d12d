package dalnovex.xiaoli.jiarebang.utils.bluetooth_utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Hex text and byte conversions for the Bluetooth fish bowl's frames. */
public class DecodeStringHexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** The bytes as upper-case hex pairs separated by spaces, e.g. "AA 01 FF"; "" for null. */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** Two bytes, high first, as an unsigned number: (0x01, 0x0F) gives 271. */
    public static int byte2Int(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** The UTF-8 bytes of the text as hex without spaces: "ab" gives "6162". */
    public static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text (spaces allowed, either case) as bytes, two digits a byte: "AA 01" gives {0xAA, 0x01}.
     * An odd number of digits is read with a leading 0.
     */
    public static byte[] parseHexStringToBytes(String hex) {
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The low two bytes of the number as four hex digits, high byte first: 280 gives "0118". */
    public static String intTo2Hex(int value) {
        return String.format(Locale.US, "%04X", value & 0xFFFF);
    }
}
