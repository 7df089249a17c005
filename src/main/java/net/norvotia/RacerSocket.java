/*
 * Wraps an OkHttp websocket so that every callback is replayed on the main thread, with this
 * wrapper passed in place of the raw socket. The constructor opens the connection at once. The
 * state moves from CONNECTING to OPEN, CLOSED or FAILED only inside the main-thread runnables. The
 * listener can be swapped at any time, which is how a race's winner is handed to its final owner.
 * Sends and closes go straight to the underlying socket.
 */
package net.norvotia;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket to one host that connects at once; it keeps its state and hands every callback,
 * with itself as the socket, to its listener on the main thread.
 */
public class RacerSocket implements WebSocket {

    public enum State {
        CONNECTING,
        OPEN,
        CLOSED,
        FAILED
    }

    /**
     * One client is shared by all sockets, so racing several hosts reuses one connection pool and
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebSocket socket;
    /**
     * Volatile because setListener may run on a thread other than the main thread that reads it.
     */
    private volatile WebSocketListener listener;
    /**
     * Written only on the main thread but read by getState from any thread, hence volatile.
     */
    private volatile State state = State.CONNECTING;

    public RacerSocket(String url, WebSocketListener listener) {
        this.listener = listener;
        // newWebSocket connects at once. Its callbacks arrive on OkHttp threads and are reposted
        // below.
        this.socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, final Response response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The state is set before the listener runs, so a listener that checks
                        // getState in onOpen already sees OPEN.
                        state = State.OPEN;
                        // The listener field is read when the runnable runs, not when it is
                        // posted, so a listener set in between gets the callback.
                        RacerSocket.this.listener.onOpen(RacerSocket.this, response);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        RacerSocket.this.listener.onMessage(RacerSocket.this, text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, final int code, final String reason) {
                // Answers the server's close at once on the OkHttp thread, so that the closing
                // handshake completes and onClosed follows.
                webSocket.close(code, reason);
                post(new Runnable() {
                    @Override
                    public void run() {
                        RacerSocket.this.listener.onClosing(RacerSocket.this, code, reason);
                    }
                });
            }

            @Override
            public void onClosed(WebSocket webSocket, final int code, final String reason) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.CLOSED;
                        RacerSocket.this.listener.onClosed(RacerSocket.this, code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, @Nullable final Response response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // FAILED covers both a failed connect and a broken open link. The response
                        // is null when there was no HTTP answer.
                        state = State.FAILED;
                        RacerSocket.this.listener.onFailure(RacerSocket.this, t, response);
                    }
                });
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    public State getState() {
        return state;
    }

    /**
     * Hands the socket's callbacks to another listener, as the socket client does with the race's winner.
     */
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    @Override
    public Request request() {
        return socket.request();
    }

    @Override
    public long queueSize() {
        return socket.queueSize();
    }

    @Override
    public boolean send(String text) {
        // OkHttp returns false once the socket is closing or its outgoing queue is full.
        return socket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return socket.send(bytes);
    }

    @Override
    public boolean close(int code, @Nullable String reason) {
        return socket.close(code, reason);
    }

    @Override
    public void cancel() {
        socket.cancel();
    }
}
