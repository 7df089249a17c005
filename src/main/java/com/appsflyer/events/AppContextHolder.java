/*
 * A static holder for the application context, set by init, and for a main-looper handler that is
 * created lazily.
 */
package com.appsflyer.events;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context and a main-thread handler, for the parts that have neither.
 */
public class AppContextHolder {

    private static Context context;
    private static Handler handler;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    /**
     * Null until init runs; EventEngine reads its preferences through this context.
     */
    public static Context getContext() {
        return context;
    }

    public static synchronized Handler getHandler() {
        // The handler is rebuilt if it is missing or tied to another looper, so every caller gets
        // one that posts to the main thread.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
