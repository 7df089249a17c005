/*
 * Static helpers for the shell: random sampling, whitespace folding, the active network's name,
 * private string preferences, and whole-file UTF-8 reads and writes in the app's internal or
 * external files folder. Each call stands alone; the only shared state is the Random and the
 * preferences file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class AppUtils {

    private static final String SECURE_PREFS = "app_secure";
    private static final Random random = new Random();

    /**
     * @return true with probability p
     */
    public static boolean shouldSample(float p) {
        // nextFloat is uniform in [0,1), so a p of 0 never passes, a p of 1 always passes, and
        // 0.25 passes about one call in four.
        return random.nextFloat() < p;
    }

    /**
     * Returns an empty string for null. Otherwise it trims and replaces each run of whitespace
     * with one space, so "  a \t\n b " becomes "a b".
     */
    public static String collapseWhitespace(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replaceAll("\\s+", " ");
    }

    /**
     * @return the type name of the active network, or "" when there is none
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give "", so callers cannot tell them apart.
        if (manager == null) {
            return "";
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || info.getTypeName() == null) {
            return "";
        }
        return info.getTypeName();
    }

    public static String getSecureString(Context context, String key, String defaultValue) {
        return securePrefs(context).getString(key, defaultValue);
    }

    public static void putSecureString(Context context, String key, String value) {
        securePrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Every secure string call opens the same private file by name. apply writes to disk in the
     * background, so a put returns before the value is stored.
     */
    private static SharedPreferences securePrefs(Context context) {
        return context.getSharedPreferences(SECURE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @param internal true for the app's private files folder, false for its external one
     */
    public static String readFile(Context context, String name, boolean internal) throws IOException {
        InputStream in = new FileInputStream(new File(folder(context, internal), name));
        try {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            // read returns -1 at the end of the file and otherwise fills at least one byte, so the
            // loop stops only at the end of the file.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded only after all are collected, so a multi-byte character split
            // across two reads still decodes whole.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed in finally so that an IOException from read still releases the file.
            in.close();
        }
    }

    public static void writeFile(Context context, String name, String text, boolean internal) throws IOException {
        // FileOutputStream truncates an existing file, so the text replaces its contents rather
        // than appending.
        OutputStream out = new FileOutputStream(new File(folder(context, internal), name));
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    private static File folder(Context context, boolean internal) {
        // getExternalFilesDir gets null as its type, which selects the app's root external folder
        // rather than a typed subfolder.
        return internal ? context.getFilesDir() : context.getExternalFilesDir(null);
    }
}
