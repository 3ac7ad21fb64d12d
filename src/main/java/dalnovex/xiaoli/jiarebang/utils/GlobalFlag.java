package dalnovex.xiaoli.jiarebang.utils;

/** Command codes of the Bluetooth fish bowl (the second byte of a frame; see byteHe). */
public class GlobalFlag {
    /** Asks the device for all its parameters; it answers with a 0x01 status frame. */
    public static final byte DEVICE_ALL_DATA_FLAG = 0x01;
}
