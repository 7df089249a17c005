package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/*
 * Stand-in for the game's server (a game server is not rebuilt here): a websocket server on OkHttp's
 * MockWebServer that speaks the shell's socket wire. JSON text frames {"type": T, "data": {...}}:
 * it sends "update" (the player's uid, the store's item lists from items.json beside it, the player's
 * items) on connect and after each change of the items, answers "heartbeat" with "time" (seconds),
 * and answers "check" (an in-app purchase), "verify" (a subscription) and "consume" (an order) with a
 * frame of the same type whose data holds a status. It checks no signature.
 */
public class GameServer {

    private static final long SUBSCRIPTION_SECONDS = 30L * 24 * 3600;

    private final MockWebServer server = new MockWebServer();
    private final String uid = "player-" + UUID.randomUUID().toString().substring(0, 8);
    private final JsonObject itemLists;
    private final List<JsonObject> items = new ArrayList<>();
    /** Every frame the server got, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public GameServer() throws IOException {
        try (Reader reader = new InputStreamReader(GameServer.class.getResourceAsStream("items.json"), StandardCharsets.UTF_8)) {
            itemLists = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Session());
            }
        });
    }

    public void start(int port) throws IOException {
        server.start(port);
    }

    public int getPort() {
        return server.getPort();
    }

    public String getUid() {
        return uid;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private class Session extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            sendUpdate(socket);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            received.add(text);
            JsonObject frame;
            String type;
            try {
                frame = JsonParser.parseString(text).getAsJsonObject();
                type = frame.get("type").getAsString();
            } catch (RuntimeException e) {
                send(socket, "error", status(400));
                return;
            }
            JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
            if ("heartbeat".equals(type)) {
                JsonObject time = new JsonObject();
                time.addProperty("time", System.currentTimeMillis() / 1000);
                send(socket, "time", time);
            } else if ("check".equals(type)) {
                answer(socket, type, check(data));
            } else if ("verify".equals(type)) {
                answer(socket, type, verify(data));
            } else if ("consume".equals(type)) {
                answer(socket, type, consume(data));
            } else {
                send(socket, "error", status(400));
            }
        }
    }

    private void answer(WebSocket socket, String type, JsonObject result) {
        send(socket, type, result);
        if (result.get("status").getAsInt() == 200) {
            sendUpdate(socket);
        }
    }

    /** An in-app purchase: the store's purchase data in data.payload. */
    private JsonObject check(JsonObject data) {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(string(data, "payload")).getAsJsonObject();
        } catch (RuntimeException e) {
            return status(400);
        }
        String productId = string(purchase, "productId");
        String orderId = string(purchase, "orderId");
        if (!listed("extras", productId) || orderId.isEmpty()) {
            return status(400);
        }
        synchronized (items) {
            if (find(orderId) == null) {
                items.add(item(productId, orderId, 0));
            }
        }
        JsonObject result = status(200);
        result.addProperty("orderId", orderId);
        return result;
    }

    /** A subscription: data.productId and data.orderId. */
    private JsonObject verify(JsonObject data) {
        String productId = string(data, "productId");
        String orderId = string(data, "orderId");
        if (!listed("items", productId)) {
            return status(400);
        }
        synchronized (items) {
            Iterator<JsonObject> iterator = items.iterator();
            while (iterator.hasNext()) {
                if (productId.equals(string(iterator.next(), "id"))) {
                    iterator.remove();
                }
            }
            items.add(item(productId, orderId, System.currentTimeMillis() / 1000 + SUBSCRIPTION_SECONDS));
        }
        return status(200);
    }

    /** The game used an in-app item: data.orderId. */
    private JsonObject consume(JsonObject data) {
        String orderId = string(data, "orderId");
        synchronized (items) {
            JsonObject item = find(orderId);
            if (item == null) {
                return status(404);
            }
            items.remove(item);
        }
        JsonObject result = status(200);
        result.addProperty("orderId", orderId);
        return result;
    }

    private JsonObject find(String orderId) {
        for (JsonObject item : items) {
            if (orderId.equals(string(item, "label"))) {
                return item;
            }
        }
        return null;
    }

    private boolean listed(String list, String key) {
        for (JsonElement element : itemLists.getAsJsonArray(list)) {
            if (key.equals(string(element.getAsJsonObject(), "key"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject item(String id, String orderId, long ttl) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("count", 1);
        item.addProperty("label", orderId);
        item.addProperty("ttl", ttl);
        return item;
    }

    private static JsonObject status(int status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        return result;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    private void sendUpdate(WebSocket socket) {
        JsonObject detail = new JsonObject();
        detail.add("itemLists", itemLists);
        JsonObject config = new JsonObject();
        config.addProperty("enabled", true);
        JsonArray held = new JsonArray();
        synchronized (items) {
            for (JsonObject item : items) {
                held.add(item);
            }
        }
        config.add("items", held);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.add("detail", detail);
        data.add("configDetail", config);
        send(socket, "update", data);
    }

    private static void send(WebSocket socket, String type, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        socket.send(frame.toString());
    }
}
