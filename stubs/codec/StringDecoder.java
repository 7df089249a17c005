package codec;

/**
 * Stand-in for the hidden-string decoder. The project hides its own strings; this decodes
 * nothing, so every hidden string reads as empty text. The other decoder names hand on to it.
 */
public class StringDecoder {

    public static String decode(byte[] data, String key) {
        return "";
    }

    public static String d(byte[] data, String key) {
        return decode(data, key);
    }
}
