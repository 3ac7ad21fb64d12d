package dalnovex.xiaoli.jiarebang.utils.bluetooth_utils;

/**
 * Builds the frames written to the Bluetooth fish bowl. A frame is 18 bytes, like the device's
 * answers: byte 0 the header 0xAA, byte 1 the command code, then its data, zero-filled up to byte
 * 16, and byte 17 the checksum, the low 8 bits of the sum of bytes 0 to 16. For example command 0x11
 * with data 1 gives AA 11 01 00 … 00 BC. A longer body is kept whole and the checksum follows it.
 */
public class byteHe {

    private static final byte HEAD = (byte) 0xAA;
    private static final int BODY_LENGTH = 17;

    /** The bytes of a hex text (spaces allowed), e.g. a frame typed as "AA 01 01 00 …". */
    public static byte[] hexSum(String hex) {
        return DecodeStringHexUtil.parseHexStringToBytes(hex);
    }

    /**
     * The frame of a command: bytes are the command code and its data, with or without the 0xAA
     * header in front.
     */
    public static byte[] buildByte(byte... bytes) {
        boolean hasHead = bytes.length > 0 && bytes[0] == HEAD;
        int bodyLength = hasHead ? bytes.length : bytes.length + 1;
        byte[] frame = new byte[Math.max(bodyLength, BODY_LENGTH) + 1];
        frame[0] = HEAD;
        System.arraycopy(bytes, hasHead ? 1 : 0, frame, 1, bodyLength - 1);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /** The frame of command flag with the given data. */
    public static byte[] buildByte(byte flag, byte... bytes) {
        byte[] all = new byte[bytes.length + 1];
        all[0] = flag;
        System.arraycopy(bytes, 0, all, 1, bytes.length);
        return buildByte(all);
    }
}
