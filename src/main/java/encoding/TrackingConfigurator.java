package encoding;

import android.util.Base64;

/**
 * Base64 for the crypto classes.
 */
public class TrackingConfigurator {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return decode(text, Base64.DEFAULT);
    }

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
