/*
 * Reads facts about the installed app and the system it runs on: the APK's ZIP comment, version
 * name and code, package name and debuggable flag, plus the OS release and default language. The
 * version lookups go through getPackageInfo, which asks the PackageManager for this app's own
 * package with no extra flags.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;


import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import strings.StringDecoder;

public class AppInfo {

    public static String getApkComment(Context context) {
        File apk = new File(context.getPackageCodePath());
        try {
            // ZipFile.getComment needs API 19. Below that level, and after any I/O error, the
            // decoded fallback at the end is returned. Try-with-resources closes the archive once
            // the comment is read, and the comment is null when the APK has none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                try (ZipFile zip = new ZipFile(apk)) {
                    return zip.getComment();
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(new byte[]{}, "");
    }

    public static String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage2(){
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the long version code is narrowed through its text form, e.g. 42L
            // becomes "42" and then 42.
            return Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()));
        } else {
            return getPackageInfo(context).versionCode;
        }
    }


    public static String getPackageName(Context context) {
        // Debuggable builds report the decoded value instead of the context's package name.
        if (isDebug(context)) {
            return StringDecoder.decode(new byte[]{}, "");
        } else {
            return context.getPackageName();
        }
    }
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pi;
    }

    public static boolean isDebug(Context context){
        // True when the FLAG_DEBUGGABLE bit is set in the application flags.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

}
