/*
 * Static entry point for event reporting. init stores the application context, saves a start time
 * and starts a SessionTracker whose callbacks turn session, resume, pause and heartbeat signals
 * into events. It then creates the single shared EventEngine. The public log methods build a typed
 * JsonSerializable payload, validate some of them through ValidationManager, and pass them to
 * sendPayloadTracked, which queues them on the engine with a send-now flag. Reporting calls made
 * before the engine exists return early, and most of them log an error first.
 */
package com.appsflyer.events;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import app.billing.Logger;
import com.appsflyer.l_2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import codec.StringDecoder;
import app.payload.JsonSerializable;
import app.payload.NamedIntValue;
import app.payload.NamedMapParams;
import app.payload.ProductInfo;
import app.payload.StringKeyValue;
import app.payload.StringNameValue;
import app.session.SessionListener;
import app.session.SessionTracker;
import validation.ValidationManager;

public class TrackingConfigurator {
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Null until init builds it. Every reporting path checks it and returns early while it is
     * null.
     */
    private static EventEngine engine;

    /**
     * Forwards the name to l_2.cs. Any exception is printed and swallowed, so the caller never
     * sees a failure from here.
     */
    private static void trackEvent(String eventName) {
        try {
            l_2.cs(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化SDK
     *
     * @param application
     *
     */
    public static void init(final Application application){
        //初始化上下文
        AppContextHolder.init(application);

        // The body runs only while engine is null. If the EventEngine constructor throws, engine
        // stays null, and a later init call starts another SessionTracker and repeats the startup
        // events.
        if(engine == null) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            // Saves the current time in milliseconds through SdkUtils.setLong under a decoded
            // preference key.
            SdkUtils.setLong(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
            //初始化SessionTracker
            try {
                SessionTracker tracker = new SessionTracker();
                // The listener is registered before the engine is created. Its callbacks therefore
                // reach the engine only through the static field, which may still be null.
                tracker.start(application, new SessionListener() {
                    @Override
                    public void onSessionStart() {
                        // onSessionStart can fire while engine is still null, because the engine
                        // is assigned only after tracker.start returns.
                        if (engine != null) {
                            engine.beginSession();
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                        // The engine resume runs on every resumed activity, before the interval
                        // check below.
                        onResume();
                        // If nothing is stored under the key, the default of 0 makes duration the
                        // full current epoch time, so the 30-second branch below always fires.
                        long last = SdkUtils.getLong( AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), 0);
                        long duration = System.currentTimeMillis() - last;
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + duration);//时间间隔30s
                        // Example: a stored time of 10,000 ms and a current time of 45,000 ms give
                        // 35,000 > 30,000, so the event is sent and the stored time is reset. At
                        // 25,000 ms nothing is sent and the old stored time is kept.
                        if (duration > 1000 * 30) {
                            // needValidate is false, so this internal event skips
                            // ValidationManager. sendNow is true.
                            dispatchEvent(StringDecoder.decode(new byte[]{}, ""), null, true,false );
                            SdkUtils.setLong(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());

                            try {
                                MobclickAgent.onEvent(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""));
                                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Log.v(TAG,StringDecoder.decode(new byte[]{}, ""));
                        try{
                            // Stores the pause time and ignores any exception from the write.
                            SdkUtils.setLong(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""),System.currentTimeMillis());

                        }catch (Exception e){
                        }

                    }

                    @Override
                    public void onActivityPauseFinished() {
                        // The engine is paused only when the tracker reports that the pause has
                        // finished, not in onActivityPaused.
                        onPause();
                    }

                    @Override
                    public void onSessionEnd(String sessionId, long sessionBegin, long duration) {
                        try {
                            // The long duration is narrowed to int, so values above 2,147,483,647
                            // wrap to negative numbers.
                            MobclickAgent.onEventValue(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), new HashMap<String, String>(), (int) duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onHeartbeat(final String sessionId, final long sessionBegin,
                                            final long lastBeat, final long sinceLastBeat) {
                        try {
                            // sinceLastBeat is narrowed to int in the same way as the session
                            // duration.
                            MobclickAgent.onEventValue(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), new HashMap<String, String>(), (int) sinceLastBeat);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            MobclickAgent.onEvent(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""));
                        }catch (Exception e){}
                        try {
                            Map<String, Object> valueMap = new HashMap<>();
                            JSONObject sessionJson = new JSONObject();
                            sessionJson.put(StringDecoder.decode(new byte[]{}, ""), sessionId);
                            sessionJson.put(StringDecoder.decode(new byte[]{}, ""), sessionBegin);
                            sessionJson.put(StringDecoder.decode(new byte[]{}, ""), lastBeat);
                            // Floating-point division stores a double, for example 60000 becomes
                            // 60.0.
                            sessionJson.put(StringDecoder.decode(new byte[]{}, ""), sinceLastBeat / 1000.0);
                            // The whole session JSON object is stored as one value in the map
                            // given to dispatchEvent.
                            valueMap.put(StringDecoder.decode(new byte[]{}, ""), sessionJson);
                            // Sent immediately and without validation, like the other internally
                            // generated events.
                            TrackingConfigurator.dispatchEvent(StringDecoder.decode(new byte[]{}, "")
                                    , valueMap, true, false);
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + sinceLastBeat / 1000.0);
                        } catch ( Exception e) {}
                    }

                    @Override
                    public void onActivityDuration(String sessionId,
                                                   long sessionBegin,
                                                   String activityName,
                                                   long beginTs,
                                                   long duration) {

                    }
                });
            } catch (Exception e) {}
            //初始化事件引擎
            try {
                engine = new EventEngine();
            } catch (Exception e) {}
            try{
                // Double-brace initialization creates an anonymous HashMap subclass holding two
                // entries.
                Map<String, Object> valueMap = new HashMap<String, Object>() {{
                    put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }};
                // sendNow is false, so this startup event is only queued and is not validated.
                TrackingConfigurator.dispatchEvent(StringDecoder.decode(new byte[]{}, ""), valueMap, false,false);
            }catch (Exception e){
                e.printStackTrace();
            }

            // This call sits outside any try block. dispatchEvent checks for a null engine itself,
            // so a failed engine constructor leads only to an error log here.
            TrackingConfigurator.dispatchEvent(StringDecoder.decode(new byte[]{}, ""), null, true,false);
            //友盟上报
            try {
                MobclickAgent.onEvent(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""));
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
    /**
     * 异步上报自定义事件
     */
    public static void logCustomEvent(String itemCategory, String contentId,
                                      String title, String content, String contentType, double price
    ) {
        // The four extra fields are passed as null.
        logCustomEventDetailed(itemCategory,contentId,title,content,contentType, price,null,null,null,null);

    }
    /**
     * 异步上报自定义事件（float 金额）
     */
    public static void logCustomEventFloat(String itemCategory, String contentId,
                                      String title, String content, String contentType, float price
    ) {
        // The float is widened to double, so 0.1f arrives as 0.10000000149011612.
        logCustomEventDetailed(itemCategory,contentId,title,content,contentType, price,null,null,null,null);

    }
    /**
     * 异步上报带附加参数的自定义事件
     */
    public static void logCustomEventDetailed(String itemCategory, String contentId,
                                      String title, String content, String contentType, double price
            , String currency, String param_1, String param_2, String param_3) {
        if (engine == null){
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG,StringDecoder.decode(new byte[]{}, "") + itemCategory + StringDecoder.decode(new byte[]{}, "") + contentId
                + StringDecoder.decode(new byte[]{}, "") + contentType + StringDecoder.decode(new byte[]{}, "") + price);
        // ProductInfo receives all ten arguments. Null currency and params come from the shorter
        // overloads.
        ProductInfo customEvent = new ProductInfo(itemCategory, contentId, title, content, contentType, price, currency,
                param_1, param_2, param_3 );
        // sendPayload always passes sendNow true, so product events are flushed at once, while the
        // other public overloads default to false.
        sendPayload(StringDecoder.decode(new byte[]{}, ""), customEvent);

    }
    /**
     * 异步上报整数事件
     */
   public static void logIntEvent( String eventName, int eventValue){
        // Defaults to queued rather than immediate sending.
        logEvent(eventName, eventValue,false);
   }
    /**
     * 异步上报整数事件
     *
     */
    public static void logEvent(String eventName, int eventValue,boolean sendNow) {
        if (engine == null){
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG,StringDecoder.decode(new byte[]{}, "") + eventName);
        // The name is logged before the emptiness check. A null or empty name returns without
        // queuing anything.
        if (TextUtils.isEmpty(eventName)) return;
        NamedIntValue namedIntValue = new NamedIntValue(eventName, eventValue);
        sendPayloadTracked(StringDecoder.decode(new byte[]{}, ""), namedIntValue,sendNow);

        // Every non-empty int event is also forwarded to trackEvent after it is queued.
        trackEvent(eventName);

    }

    /**
     * 异步上报字符串事件
     */
   public static void logStringEvent( String eventName, String eventValue){
       logStringEventTracked( eventName,eventValue,false);
     }
    /**
     * 异步上报字符串事件
     *
     */
    public static void logStringEventTracked(String eventName, String eventValue,boolean sendNow) {
        if (engine == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName);
        if (TextUtils.isEmpty(eventName)) return;
        StringKeyValue stringKeyValue = new StringKeyValue(eventName, eventValue);
        sendPayloadTracked(StringDecoder.decode(new byte[]{}, ""), stringKeyValue,sendNow);
        // Unlike int events, a string event reaches trackEvent only when its name ends with the
        // decoded suffix.
        if(eventName.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
            trackEvent(eventName);
        }

    }
    /**
     * 异步上报 Map 事件
     *
     * @param eventName  事件名
     * @param eventValue 事件内容
     */
   public static void logMapEvent(String eventName, Map<String, Object> eventValue){
     // Queued rather than sent immediately, and validated through sendEvent.
     sendEvent(eventName, eventValue,false);
   }
    /**
     * 异步上报 Map 事件（需要校验）
     *
     * @param eventName  事件名
     * @param eventValue 事件内容
     */
    public static void sendEvent(String eventName, Map<String, Object> eventValue,boolean sendNow) {
    // The public path always validates. Only calls made inside this class reach dispatchEvent with
    // needValidate false.
    dispatchEvent(eventName, eventValue, sendNow,true);
    }
    /**
     * 异步上报 Map 事件
     *
     * @param eventName  事件名
     * @param eventValue 事件内容
     */
    private static void dispatchEvent(String eventName, Map<String, Object> eventValue,boolean sendNow
    ,boolean needValidate) {
        if (engine == null){
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG,StringDecoder.decode(new byte[]{}, ""));
        if (TextUtils.isEmpty(eventName)) return;

        //正常上报，需要校验
        if(needValidate){
            // An event that fails validation is logged and dropped, and nothing is queued.
            if(!ValidationManager.getInstance().isValidMapEvent(eventName, eventValue)){
                Log.v(TAG,StringDecoder.decode(new byte[]{}, "") + eventName);
                return;
            }
        }

        // eventValue may be null. init and the resume handler both pass null for their events.
        NamedMapParams namedMapParams = new NamedMapParams(eventName, eventValue);
        sendPayloadTracked(StringDecoder.decode(new byte[]{}, ""), namedMapParams,sendNow);
    }
    /**
     * 异步上报需校验的字符串事件
     */
    public static void logValidatedStringEvent(String eventName, String eventValue){
        logValidatedStringEventTracked(eventName, eventValue, false);
    }
    /**
     * 异步上报需校验的字符串事件
     */
    public static void logValidatedStringEventTracked(String eventName, String eventValue, boolean sendNow) {
        if (engine == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (TextUtils.isEmpty(eventName)) return;
        // Validation is mandatory here, unlike logStringEventTracked, which queues any non-empty
        // name.
        if (!ValidationManager.getInstance().isValidStringEvent(eventName, eventValue)) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName);
            return;
        }
        StringNameValue stringNameValue = new StringNameValue(eventName, eventValue);
        sendPayloadTracked(StringDecoder.decode(new byte[]{}, ""), stringNameValue, sendNow);
    }
    /**
     * 异步上报 Json 事件
     */
   public static void logJsonEvent(String eventName, String eventValue){
       logJsonEventTracked(eventName, eventValue,false);
   }
    /**
     * 异步上报 Json 事件，解析为 Map 后上报
     *
     */
    public static void logJsonEventTracked(String eventName, String eventValue,boolean sendNow) {
        if (engine == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // Malformed JSON throws JSONException, which is caught below, so the event is dropped
            // after a printed stack trace.
            JSONObject obj = new JSONObject(eventValue);
            Iterator<String> keys = obj.keys();
            Map<String, Object> paramsMap = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their org.json types, so nested objects and arrays stay JSONObject
                // and JSONArray inside the map.
                Object value = obj.get(key);
                paramsMap.put(key, value);
            }
            // An empty object such as {} produces no event at all.
            if (!paramsMap.isEmpty()) {
                // Routes through sendEvent, so validation applies and an empty eventName is
                // dropped in dispatchEvent.
                sendEvent(eventName, paramsMap,sendNow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendPayload(String eventName, JsonSerializable payload) {
        // Always sends immediately.
        sendPayloadTracked(eventName,payload,true);
    }
    private static void sendPayloadTracked(String eventName, JsonSerializable payload,boolean sendNow) {
        if (engine == null){
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Queuing, batching and transport are left to EventEngine.enqueue.
        engine.enqueue(eventName,payload,sendNow);
    }

    /**
     * 异步 立即发送当前所有
     */

    static void flushEvents() {
        // Returns silently, unlike most other methods here, which log when the engine is missing.
        if (engine == null) return;
        engine.flush();
    }

    /**
     * 登录成功后保存账号和服务域名，并通知事件引擎
     *
     * @param accountId  账号id
     * @param apiHost 当前请求的apiHost
     *
     *
     * */
    public static void onLoginSuccess(final String accountId, final String apiHost) {
        //前置条件，engine已经初始化
        if ( engine == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // Both values are required. The non-empty host also guarantees that the charAt(length - 1)
        // call below is in range.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(apiHost) ) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The preference writes run later on the holder's handler, so they finish after this
        // method returns. engine.onLoginInfoSaved is called only after all three writes.
        AppContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger.verbose(TAG, StringDecoder.decode(new byte[]{}, "") + accountId + StringDecoder.decode(new byte[]{}, "") + apiHost);
                // 去掉结尾的 /
                String tmpApiHost = apiHost;
                // Only one trailing slash is removed, so "host//" becomes "host/".
                if(tmpApiHost.charAt(tmpApiHost.length() - 1) == '/'){
                    tmpApiHost = tmpApiHost.substring(0, tmpApiHost.length() - 1);
                }
                // The trimmed host is stored before the replace below derives a second form from
                // it.
                SdkUtils.setString(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), tmpApiHost);
                String tmpParseApiHost = tmpApiHost.replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                Logger.verbose(TAG,StringDecoder.decode(new byte[]{}, "") + tmpParseApiHost);

                SdkUtils.setString(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), accountId);
                // The host derived by the replace is stored under its own key, next to the account
                // id.
                SdkUtils.setString(AppContextHolder.getContext(), StringDecoder.decode(new byte[]{}, ""), tmpParseApiHost);

                // engine is read again inside the runnable. It was non-null when the method
                // checked it.
                engine.onLoginInfoSaved();
            }
        });

    }

    /**
     * 开关事件上报
     * */
    public static void setEnabled(boolean enabled){
        // The requested value is logged even when the engine is missing and the call has no
        // effect.
        Log.v(TAG,StringDecoder.decode(new byte[]{}, "") + enabled);
        if(engine == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        engine.setEnabled(enabled);
    }
    /**
     * Called from the resume callback on every resumed activity.
     */
    private static void onResume() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (engine == null) return;

        engine.onResume();
    }

    private static void onPause() {
        Log.v(TAG,  StringDecoder.decode(new byte[]{}, ""));
        // Unlike onResume, a missing engine is logged as an error here.
        if(engine == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        engine.onPause();

    }


    /**
     * 初始化SDK，空实现
     */
    public static void init() {
    }

    /**
     * 设置是否打印本地日志，空实现
     *
     * @param enable
     */
    public static void setLogDebug(boolean enable) {
    }
}
