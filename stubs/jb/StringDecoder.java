package jb;

/**
 * Stand-in for the hidden-string decoder: hands on to codec.StringDecoder, so every hidden
 * string reads as empty text.
 */
public class StringDecoder {

    public static String decode(byte[] data, String key) {
        return codec.StringDecoder.decode(data, key);
    }
}
