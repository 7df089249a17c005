/*
 * Keeps one websocket to the game server. connect races the hosts through RaceScheduler. The first
 * socket to succeed becomes current, takes the frame listener and starts the heartbeat. When that
 * link is lost, or every host fails, a reconnect is posted five seconds later. Requests go out as
 * Gson JSON. Incoming frames are routed by their type field to config updates, the server time, or
 * billing listeners.
 */
package com.appsflyer.socket;

import android.util.Log;

import androidx.annotation.Nullable;

import com.appsflyer.GameSdk;
import com.appsflyer.events.AppContextHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.billing2.HeartbeatScheduler;
import event.EventBus;
import event.EventType;
import net.norvotia.RaceScheduler;
import net.norvotia.RacerSocket;
import net.welrolor.ServerConfigResponse;
import net.welrolor.TimeResponse;
import net.welrolor.UpdateResponse;
import network.ResponseEvent;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import store.AccountHolder;
import store.ConfigHolder;
import store.RemoteConfig;

/**
 * The socket client: links to the fastest game server, sends requests as JSON frames and
 * routes the server's frames to the holders, the heartbeat and the billing side.
 */
public class SocketClient implements RaceScheduler.Callback {

    private static final String TAG = "SocketClient";
    /**
     * The delay before reconnecting after all hosts fail or the current link drops.
     */
    static final long RETRY_MS = 5000L;

    private static final SocketClient instance = new SocketClient();
    /**
     * Kept so that the delayed reconnect can race the same hosts again.
     */
    private String[] hosts;
    private RacerSocket socket;

    public static SocketClient getInstance() {
        return instance;
    }

    /**
     * A single runnable instance, so that connect and removeCallbacks can cancel a pending retry.
     */
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            connect(hosts);
        }
    };

    private final WebSocketListener frames = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            onFrame(text);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onLost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
            onLost(webSocket);
        }
    };

    public void connect(String[] hosts) {
        this.hosts = hosts;
        // Cancels any pending retry so that a direct connect does not start a second race later.
        AppContextHolder.getHandler().removeCallbacks(reconnect);
        RaceScheduler.getInstance().start(hosts, this);
    }

    @Override
    public void onSuccess(RacerSocket socket, Response response) {
        this.socket = socket;
        socket.setListener(frames);
        // start sends the first heartbeat at once over this socket.
        HeartbeatScheduler.getInstance().start();
    }

    @Override
    public void onAllFailed() {
        Log.w(TAG, "no game server answered");
        AppContextHolder.getHandler().postDelayed(reconnect, RETRY_MS);
    }

    private void onLost(WebSocket webSocket) {
        // Events from a socket that is no longer current are ignored, so they cannot tear down the
        // live link.
        if (webSocket != socket) {
            return;
        }
        socket = null;
        HeartbeatScheduler.getInstance().stop();
        AppContextHolder.getHandler().postDelayed(reconnect, RETRY_MS);
    }

    /**
     * @return whether the request went out
     */
    public boolean send(Object request) {
        // Read once into a local so that a loss between the check and the send cannot null it
        // midway.
        RacerSocket current = socket;
        // A request made while connecting or after a close returns false, and nothing is buffered.
        if (current == null || current.getState() != RacerSocket.State.OPEN) {
            return false;
        }
        return current.send(GameSdk.getGson().toJson(request));
    }

    void onFrame(String text) {
        String type;
        try {
            // Only the type is parsed here. The full text is decoded again later into the matching
            // response class.
            JsonElement typeElement = JsonParser.parseString(text).getAsJsonObject().get("type");
            // A missing or null type becomes "", which falls through to the billing route.
            type = typeElement == null || typeElement.isJsonNull() ? "" : typeElement.getAsString();
        } catch (RuntimeException e) {
            Log.e(TAG, "not a frame: " + text, e);
            return;
        }
        if ("update".equals(type)) {
            onUpdate(GameSdk.getGson().fromJson(text, UpdateResponse.class));
        } else if ("time".equals(type)) {
            TimeResponse time = GameSdk.getGson().fromJson(text, TimeResponse.class);
            // A time frame without data is ignored, and the server clock stays as it was.
            if (time.data != null) {
                HeartbeatScheduler.getInstance().onTime(time.data.time);
            }
        } else {
            // Every other type, including unknown ones, goes to the billing listeners with the raw
            // text.
            EventBus.getInstance().post(EventType.BILLING_RESPONSE, new ResponseEvent(type, text));
        }
    }

    private void onUpdate(UpdateResponse update) {
        UpdateResponse.UpdateInfo info = update.data;
        if (info == null) {
            return;
        }
        // Each part is applied only when present, so a partial update leaves the rest unchanged.
        if (info.uid != null) {
            AccountHolder.getInstance().getAccount().uid = info.uid;
        }
        if (info.detail != null) {
            // The settings are replaced whole, unlike the config response, which is merged below.
            ServerConfigResponse.SettingsHolder settings = new ServerConfigResponse.SettingsHolder();
            settings.config = info.detail;
            RemoteConfig.getInstance().settings = settings;
        }
        if (info.configDetail != null) {
            if (ConfigHolder.getInstance().response == null) {
                ConfigHolder.getInstance().response = info.configDetail;
            } else {
                ConfigHolder.getInstance().response.merge(info.configDetail, null);
            }
        }
        // Listeners are told of every update that has data, even one in which no field was set.
        EventBus.getInstance().post(EventType.CONFIG_UPDATED, info);
    }
}
