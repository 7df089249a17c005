package app.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

public class VibrationHelper {
    private static Vibrator vibrator;

    private static Vibrator getVibrator(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getApplicationContext().getSystemService(StringDecoder.decode(new byte[]{}, ""));
        }
        return vibrator;
    }
    public static void vibrate(Context context, long durationMs) {
        vibrate(context, durationMs, -1);
    }


    /**
     * Triggers a simple one-shot vibration.
     * @param amplitude Vibration strength (1-255), -1 for default.
     */
    public static void vibrate(Context context, long durationMs, int amplitude) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs,
                        amplitude == -1 ? VibrationEffect.DEFAULT_AMPLITUDE : amplitude));
            } else {
                vibrator.vibrate(durationMs);
            }
        } catch (Exception ignored) {}
    }


    /**
     * Vibrates using a pattern without repeating:
     * - Index 0 = delay before starting
     * - Index 1 = vibration duration
     * - Index 2 = pause
     * ...
     */
    public static void vibratePattern(Context context, long[] pattern) {
        vibratePattern(context, pattern, -1);
    }

    public static void vibrateFromJson(Context context, String jsonString, int repeat){
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray jArray = json.getJSONArray(StringDecoder.decode(new byte[]{22, 83, 77, 76, 84, 22, 8}, ""));
            long[] longPattern = new long[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                String str = jArray.get(i).toString();
                longPattern[i] = Long.parseLong(str);
            }
            vibratePattern(context, longPattern, repeat);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates using an int[] pattern:
     * - Index 0 = delay before starting
     * - Index 1 = vibration duration
     * - Index 2 = pause
     * ...
     * @param repeat -1 = no repeat, else repeat index
     */
    public static void vibratePattern(Context context, int[] pattern, int repeat) {
        if (pattern == null || pattern.length <= 0) return;
        long[] longPattern = new long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            longPattern[i] = pattern[i];
        }
        vibratePattern(context, longPattern, repeat);
    }

    /**
     * Vibrates using a pattern:
     * - Index 0 = delay before starting
     * - Index 1 = vibration duration
     * - Index 2 = pause
     * ...
     * @param repeat -1 = no repeat, else repeat index
     */
    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
            } else {
                vibrator.vibrate(pattern, repeat);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Vibrates with custom waveform and amplitude for more control.
     * @param pattern - durations in ms
     * @param amplitudes - strengths (0-255), must match pattern length (or 0 for pause)
     * @param repeat - -1 = no repeat, else repeat index
     */
    public static void vibrateWaveform(Context context, long[] pattern, int[] amplitudes, int repeat) {
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, repeat));
            } else {
                vibrator.vibrate(pattern, repeat);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Stop vibration immediately.
     */
    public static void cancelVibration(Context context) {
        try {
            getVibrator(context).cancel();
        } catch (Exception ignored) {}
    }
}
