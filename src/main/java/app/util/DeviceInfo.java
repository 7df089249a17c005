/*
 * Gathers device, network and app-identity values: OS-level IDs, build strings, screen size,
 * connectivity state, a root heuristic and a hash of the signing certificate. Several methods take
 * their context from AppContextHolder rather than a parameter, so they depend on whatever context
 * that holder returns. Hashing runs from hashString to hashHex, which digests the bytes and
 * renders them through toHex with the shared HEX_DIGITS table. getOrCreateHashKey builds on this
 * and keeps its result in AppUtils secure storage, so later calls reuse it. Most failures are
 * caught and become a fallback string, null or false instead of being thrown.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.ut.device.UTDevice;

import com.appsflyer.events.AppContextHolder;
import strings.StringDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    /**
     * Lowercase digits indexed by nibble value 0 to 15. toHex uses it for output and isHexString
     * uses it as the set of allowed characters.
     */
    protected final  static  char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    public static String getAndroidId(Context context) {
        try {
            // An empty or missing setting and any exception both give the decoded fallback, so
            // callers never receive null from here.
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                StringDecoder.decode(new byte[]{}, ""));
            if(TextUtils.isEmpty(androidId)) {return StringDecoder.decode(new byte[]{}, "");}
            return androidId;
        }catch(Exception e){
            return StringDecoder.decode(new byte[]{}, "");
        }

    }

    public static String getManufacturer(){
        return AppUtils.collapseWhitespace(Build.MANUFACTURER);
    }

    public static String getModel() {
        return AppUtils.collapseWhitespace(Build.MODEL);
    }

    /**
     * Returns whatever AppUtils.getNetworkName yields for the context; no device property is read
     * here.
     */
    public static String getDeviceIdentifier(Context context) {
        return AppUtils.getNetworkName(context); }

    public static int getActiveNetworkType(Context context) {
            ConnectivityManager
                    manager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
            // -1 means there is no connectivity service or no active network. Otherwise the value
            // is one of the ConnectivityManager TYPE_ constants reported by the active
            // NetworkInfo.
            if (manager == null) {
                return -1;
            }
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return -1;
            }
            return networkInfo.getType();
        }

    /**
     * Three checks run in order and the first hit returns true: the build tags containing a
     * decoded marker, any of the decoded file paths existing, then a command that prints at least
     * one line. False is returned only when all three miss.
     */
    public static boolean isRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null) {
            if (buildTags.contains(StringDecoder.decode(new byte[]{}, ""))) {
                return true;
            }
        }

        String[] paths = {
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
        };

        // File.exists can throw a SecurityException. Because the catch sits outside the loop, one
        // failure skips the remaining paths and goes on to the command check.
        try {
            for (String path: paths) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result means the command could not be started, which counts as not rooted. Any
        // output line at all counts as rooted.
        ArrayList arrayList = runCommand(new String[] {StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")});

        if (arrayList != null) {
            if (arrayList.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects the command's standard output line by line until end of stream. Null is returned
     * only when the process cannot be started, and a read error keeps the lines gathered so far.
     */
    private static ArrayList<String> runCommand(String[] commands) {
        ArrayList<String> arrayList = new ArrayList();
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(commands);
        } catch (Exception e) {
            return null;
        }

        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader is = new BufferedReader(new InputStreamReader(process.getInputStream()));

        try {
            String read;
            while((read = is.readLine()) != null) {
                arrayList.add(read);
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return arrayList;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        // No service, no active network, or an active network that is not available each yield
        // false before any scan runs.
        if (manager == null) return false;
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null) return false;
        if (!network.isAvailable()) return false;

        // On API 21+ each network is checked and VPN networks are skipped, so a connected VPN
        // alone does not count. Older releases accept any connected entry from getAllNetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network [] networks = manager.getAllNetworks();
            for (Network n : networks) {
                NetworkInfo nInfo = manager.getNetworkInfo(n);
                if (nInfo != null && nInfo.getType() != ConnectivityManager.TYPE_VPN && nInfo.getState().equals(NetworkInfo.State.CONNECTED))
                    return true;
            }
            return false;
        } else {
            NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
            if (allNetworkInfo == null) return false;
            for (NetworkInfo nInfo : allNetworkInfo) {
                if (nInfo.isConnected()) return true;
            }
            return false;
        }
    }


    public static String getScreenResolution(Context context) {
        // getRealMetrics includes the areas taken by system bars, giving the full panel size. E.g.
        // 1080 by 2400 yields 1080, the decoded separator, then 2400.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(StringDecoder.decode(new byte[]{}, "")))
                .getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + StringDecoder.decode(new byte[]{}, "") + metrics.heightPixels;
    }

    /**
     * Same lookup as getAndroidId but through the AppContextHolder context; errors give the
     * decoded fallback.
     */
    public static String getSecureId() {

        try {
            String secureId = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(),
                    StringDecoder.decode(new byte[]{}, ""));
            if(TextUtils.isEmpty(secureId)) {return StringDecoder.decode(new byte[]{}, "");}
            return secureId;
        }catch(Exception e){
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    public static String getStoredDeviceKey()
    {
        // Reads a value from AppUtils secure storage under a decoded key, with "" when nothing is
        // stored.
        return AppUtils.getSecureString(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
    }

    public static Map<String, String> getIdentifierMap()
    {
        // Builds a two-entry map under decoded keys, holding the Adjust ad ID and the secure ID.
        // Null is returned only if a lookup throws.
        try {
            String adid = Adjust.getAdid();
            String androidId = getSecureId();
            Map<String, String> map = new HashMap<>();
            map.put(StringDecoder.decode(new byte[]{}, ""), adid);
            map.put(StringDecoder.decode(new byte[]{}, ""), androidId);
            return map;
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String getUtdid(){
        return UTDevice.getUtdid(AppContextHolder.getContext());
    }

    /**
     * Returns "" for debuggable builds or when no context is available. Otherwise it parses the
     * first signing certificate as X.509, digests the encoded form with a decoded algorithm name,
     * and returns the digest as single-line Base64, not hex.
     */
    public static String getAppSignatureHash(){
        if(AppInfo.isDebug(AppContextHolder.getContext())) {return "";}
        try {
            Context context = AppContextHolder.getContext();
            if(context == null) {return "";}
            String USED_ALGORITHM = StringDecoder.decode(new byte[]{}, "");
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;

            try {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // If the package lookup failed, packageInfo is null here and the dereference throws
            // into the outer catch, which returns "". The same path covers a missing certificate
            // factory or a failed parse.
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, ""));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate c = null;
            try {
                c = (X509Certificate) cf.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            String hexString = null;
            try {
                MessageDigest md = MessageDigest.getInstance(USED_ALGORITHM);
                byte[] publicKey = md.digest(c.getEncoded());
                // NO_WRAP keeps the Base64 output on one line. If the digest algorithm is
                // unavailable, hexString stays null and null is returned rather than "".
                hexString = Base64.encodeToString(publicKey, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            return hexString;
        }catch(Exception e)
        {
            return "";
        }
    }

    public static String hashString(String str) {
        // Converts the text with getBytes() and returns the lowercase hex of its digest, two
        // characters per byte.
        return hashHex(str.getBytes());
    }
    public static String hashHex(byte[] input) {
        return toHex(digest(input));
    }

    private static byte[] digestString(String input) { return digest(input.getBytes()); }

    /**
     * Generate a hash from a byte array
     * @param input a byte array to hash
     * @return the hash of the input, or the input on failure
     */
    private static byte[] digest(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
            digest.update(input);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return input;
        }
    }


    /**
     * Convert a byte array to a hex string
     * @param input a byte array
     * @return the hex string representation of the byte array
     */
    private static String toHex(byte[] input) {
        final char[] buf = new char[input.length * 2];
        int c = 0;
        for (byte b : input) {
            // The high nibble goes first. For byte 0xAB (-85), the unsigned shift and mask give
            // 0xA and the low mask gives 0xB, writing "ab". Masking after >>> drops the sign bits
            // added when the byte widens to int.
            buf[c++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            buf[c++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(buf);
    }

    /**
     * Returns the stored key when there is one. Otherwise it hashes the secure ID, keeps only the
     * last hex character, stores that and returns it; e.g. a hash ending in "3f" stores "f". An
     * empty hash stores nothing and returns "".
     */
    public static String getOrCreateHashKey(){
        String hashKeyStored = AppUtils.getSecureString(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
        if(TextUtils.isEmpty(hashKeyStored))
        {
            String hashKey = hashString(getSecureId());
            if(TextUtils.isEmpty(hashKey))
            {
                return  "";
            }
            hashKey = hashKey.substring(hashKey.length() - 1).toLowerCase();
            hashKeyStored = hashKey;
            AppUtils.putSecureString(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), hashKey);
        }
        return hashKeyStored;
    }

    /**
     * Null or empty input returns true and input over two characters returns false. Otherwise
     * every character must be one of the lowercase HEX_DIGITS, so "0a" passes and "0A" fails.
     */
    public static boolean isHexString(String str) {
        if(!TextUtils.isEmpty(str))
        {
            if(str.length() > 2)
            {
                return false;
            }

            String hexChars = String.valueOf(HEX_DIGITS);
            for(int i = 0; i < str.length(); i++)
            {
                if(!hexChars.contains(String.valueOf(str.charAt(i))))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
