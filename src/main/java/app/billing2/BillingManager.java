/*
 * Turns purchases reported by the platform billing helper into requests sent over a socket, and
 * turns the server's replies and config updates into lists reported to the game. The AppCallback
 * methods send a verify request or a check request for each purchase. Check requests wait in a map
 * until a consume reply with status 200 or -1 removes them, and a heartbeat in state Tk sends the
 * rest again. Ids of consumed orders are kept in a file, and each config update rebuilds the lists
 * of subscriptions and unconsumed purchases. registerListeners must run before any events are
 * handled; onPause moves pending checks to a file and onResume reads them back.
 */
package app.billing2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;
import com.appsflyer.events.AppContextHolder;
import com.appsflyer.events.TrackingConfigurator;
import com.appsflyer.plugin.GameCallback;
import com.appsflyer.socket.SocketClient;
import com.appsflyer.socket.SocketLink;

import app.billing.AppCallback;
import app.billing.Logger;
import playbilling.BillingHelper;
import app.util.AppUtils;

import event.EventBus;
import event.EventListener;
import event.EventType;

import network.ResponseEvent;

import crypto.StringDecoder;

import requests.CheckRequest;
import requests.ConsumeRequest;
import requests.VerifyRequest;

import store.AccountHolder;
import store.ConfigHolder;
import store.RemoteConfig;

import net.welrolor.ConfigResponse;
import net.welrolor.ServerConfigResponse;

import reflect.TypeCapture;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets bus events through EventListener and the billing helper's results through AppCallback
 * (onText, onPair, onDone, onCode), so one instance acts on both.
 */
public class BillingManager implements EventListener, AppCallback {


    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BillingManager instance;
    /**
     * Check requests keyed by a field read from their purchase payload. Entries stay until a
     * consume reply removes them, a retry resends them, or onPause clears the map after saving it.
     */
    private Map<String, CheckRequest> pendingRequests = new HashMap<>();
    /**
     * Config items whose ttl had not passed when refreshItem last saw them; removeExpiredItems
     * drops them once the server clock passes their ttl.
     */
    private final List<ConfigResponse.ConfigItem> items = new LinkedList<>();
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Item lists from the remote settings, stored by refreshProducts and read by onDone to report
     * prices; null until a Tk heartbeat finds settings.
     */
    public ServerConfigResponse.ItemLists productInfo;


    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Nothing is set up here; handling starts in registerListeners.
     */
    public void init() {

    }

    @Override
    public void onCode(int code) {

    }

    /**
     * Sends a consume request for the order unless it was already consumed.
     */
    public void consumeBillingIapPurchase(String orderId) {
        // The set is read from the file on every call, so an order recorded by syncBillingItems or
        // an earlier call returns early without sending.
        HashSet<String> orders = loadConsumedOrders();
        if (orders.contains(orderId)) {
            return;
        }
        ConsumeRequest request = new ConsumeRequest();
        request.data.orderId = orderId;
        // The order is recorded only when send returns true, so after a failed send the next call
        // for the same order tries again.
        if (SocketClient.getInstance().send(request)) {
            orders.add(orderId);
            saveConsumedOrders(orders);
        }
    }

    private HashSet<String> loadConsumedOrders() {
        // Any read or parse failure gives an empty set, so a missing or damaged file means no
        // order counts as consumed.
        try {
            String json = AppUtils.readFile(
                    AppContextHolder.getContext(),
                    StringDecoder.decode(new byte[]{}, ""),
                    true);
            // The anonymous TypeCapture subclass carries the generic Set<String> type to the
            // serializer, which a plain class literal cannot do.
            HashSet<String> items = GameSdk.getGson().fromJson(json, new TypeCapture<Set<String>>() {
            }.getType());
            // A null parse result is also turned into an empty set, so callers never get null.
            if (items == null) {
                items = new HashSet<>();
            }
            return items;
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    /**
     * Returns false on any exception, but every caller ignores the result, so a failed write only
     * loses the update.
     */
    private boolean saveConsumedOrders(HashSet<String> orders) {
        try {
            AppUtils.writeFile(AppContextHolder.getContext(),
                    StringDecoder.decode(new byte[]{}, ""),
                    GameSdk.getGson().toJson(orders),
                    true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The helper is given this instance as its callback before the three bus registrations;
     * onEvent then sends each event type to its own handler.
     */
    public void registerListeners(Activity activity) {
        BillingHelper.init(activity, this);
        EventBus.getInstance().register(this, EventType.BILLING_RESPONSE);
        EventBus.getInstance().register(this, EventType.HEARTBEAT);
        EventBus.getInstance().register(this, EventType.CONFIG_UPDATED);
    }


    /**
     * Keeps the item tracked while its ttl has not passed.
     */
    private void refreshItem(ConfigResponse.ConfigItem item) {
        // The ttl is multiplied by 1000 before it is compared with server time. For example, ttl
        // 5000 becomes 5,000,000, which stays tracked at server time 4,999,999 and at exactly
        // 5,000,000.
        if (item.ttl * 1000L >= HeartbeatScheduler.getInstance().getServerTime()) {
            // Removing and then adding keeps a single copy of the item and moves it to the end of
            // the list.
            items.remove(item);
            items.add(item);
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
        } else {
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
        }
    }


    @Override
    public void onText(String purchase) {
        // getString throws if the product id key is missing; the catch then logs the trace and
        // sends nothing.
        try {
            JSONObject json = new JSONObject(purchase);
            String productId = json.getString(StringDecoder.decode(new byte[]{0x12, 0x4b, 0x56, 0x53, 0x11, 0x53, 0x16, 0x70, 0x5d}, ""));
            List<ConfigResponse.ConfigItem> items = null;
            if (ConfigHolder.getInstance().response != null && ConfigHolder.getInstance().response.items != null) {
                items = ConfigHolder.getInstance().response.items;
            }
            // A verify request is sent when there is no config, the product is unknown, or its ttl
            // has passed. Only a known, unexpired product is refreshed locally instead.
            if (items == null || items.size() == 0) {
                sendOrderRequest(json);
            } else {
                ConfigResponse.ConfigItem matched = findItemById(productId);
                if (matched == null) {
                    sendOrderRequest(json);
                } else {
                    // This uses the same boundary as refreshItem: ttl * 1000 equal to server time
                    // still counts as unexpired.
                    if (matched.ttl * 1000L < HeartbeatScheduler.getInstance().getServerTime()) {
                        sendOrderRequest(json);
                    } else {
                        refreshItem(matched);
                    }
                }
            }
            Logger.debug(TAG, StringDecoder.decode(new byte[]{}, "") + (items == null || items.size() == 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPair(String purchase, String sign) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        sendPurchaseRequest(purchase, sign);
    }

    @Override
    public void onDone() {
        // Nothing is reported until refreshProducts has stored productInfo. Each list that is
        // present is reported even when all its entries are skipped and the list is empty.
        if (productInfo != null) {
            if (productInfo.extras != null) {
                List<BillingItemDetails> detailsList = new LinkedList<>();
                // extras are reported as one-time items and items as subscriptions, the same split
                // refreshProducts uses when it passes ids to setProductIds.
                for (ServerConfigResponse.NamedItem item : productInfo.extras) {
                    String price = BillingHelper.getPrice(item.key);
                    // An empty price means the helper has no details for that key, so the key is
                    // left out instead of being reported without a price.
                    if (TextUtils.isEmpty(price)) {
                        continue;
                    }
                    BillingItemDetails details = new BillingItemDetails();
                    details.id = item.key;
                    details.price = price;
                    details.originalPrice = BillingHelper.getOriginalPrice(item.key);
                    details.type = StringDecoder.decode(new byte[]{}, "");
                    detailsList.add(details);
                }
                GameCallback.getInstance().onBillingIapItemDetails(detailsList);
            }

            if (productInfo.items != null) {
                List<BillingItemDetails> detailsList = new LinkedList<>();
                for (ServerConfigResponse.NamedItem item : productInfo.items) {
                    String price = BillingHelper.getPrice(item.key);
                    if (TextUtils.isEmpty(price)) {
                        continue;
                    }
                    BillingItemDetails details = new BillingItemDetails();
                    details.id = item.key;
                    details.price = price;
                    details.originalPrice = BillingHelper.getOriginalPrice(item.key);
                    details.type = StringDecoder.decode(new byte[]{}, "");
                    detailsList.add(details);
                }
                GameCallback.getInstance().onBillingSubscribeItemDetails(detailsList);
            }
        }
    }

    private void handleHeartbeat(SocketLink.State state) {
        // Only state Tk starts a refresh; every other heartbeat state is ignored.
        switch (state) {
            case Tk:
                refreshProducts();
        }
    }

    private void refreshProducts() {
        ServerConfigResponse.SettingsHolder holder = RemoteConfig.getInstance().getSettings();
        ServerConfigResponse.ItemLists itemLists = null;
        // productInfo is replaced only when the whole chain is non-null, so an incomplete settings
        // object leaves the previous lists in place.
        if (holder != null && holder.config != null && holder.config.itemLists != null) {
            itemLists = holder.config.itemLists;
            productInfo = itemLists;
        }
        if (itemLists != null) {
            // A list that is absent is passed as a null array, not an empty one.
            String[] subs = null;
            if (itemLists.items != null) {
                subs = new String[itemLists.items.size()];
                for (int i = 0; i < itemLists.items.size(); i++) {
                    subs[i] = itemLists.items.get(i).key;
                }
            }
            String[] iaps = null;
            if (itemLists.extras != null) {
                iaps = new String[itemLists.extras.size()];
                for (int i = 0; i < itemLists.extras.size(); i++) {
                    iaps[i] = itemLists.extras.get(i).key;
                }
            }
            // The user id is set before the product ids, and both happen only when item lists
            // exist.
            BillingHelper.setUserId(AccountHolder.getInstance().getAccount().uid);

            BillingHelper.setProductIds(iaps, subs);
        }
        // The billing refresh and the retry of pending checks run even when there are no item
        // lists.
        BillingHelper.refresh();
        retryPendingRequests();
    }

    private void sendOrderRequest(JSONObject json) {
        // One event is logged before sending and another only after send returns true. Missing
        // JSON fields become empty strings through optString instead of throwing.
        TrackingConfigurator.logEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        VerifyRequest request = new VerifyRequest();
        request.data.orderId = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        request.data.packageName = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        request.data.productId = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        request.data.purchaseData = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        if (SocketClient.getInstance().send(request)) {
            TrackingConfigurator.logEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    private void sendPurchaseRequest(String purchaseData, String signature) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        TrackingConfigurator.logEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        CheckRequest request = new CheckRequest();
        request.data.payload = purchaseData;
        request.data.signature = signature;
        // The package name comes from the app context, not from the purchase payload.
        request.data.packageName = AppContextHolder.getContext().getPackageName();
        //store request
        try {
            // The key is read from the payload. If it is empty or the payload does not parse, the
            // request is not tracked and so will never be retried, but it is still sent.
            String key = new JSONObject(request.data.payload).optString(StringDecoder.decode(new byte[]{}, ""), "");
            if (!TextUtils.isEmpty(key)) {
                pendingRequests.put(key, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (SocketClient.getInstance().send(request)) {
            TrackingConfigurator.logEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * Returns the config item with the given id, or null.
     */
    ConfigResponse.ConfigItem findItemById(String id) {
        List<ConfigResponse.ConfigItem> configItems = null;
        if (ConfigHolder.getInstance().response != null && ConfigHolder.getInstance().response.items != null) {
            configItems = ConfigHolder.getInstance().response.items;
        }
        if (configItems == null || configItems.size() == 0) {
            return null;
        }
        for (ConfigResponse.ConfigItem item : configItems) {
            if (TextUtils.equals(item.id, id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onEvent(EventType type, Object payload) {
        // Each payload is cast to the type its event carries; a mismatched payload throws
        // ClassCastException here.
        switch (type) {
            case BILLING_RESPONSE:
                handleBillingResponse((ResponseEvent) payload);
                break;
            case HEARTBEAT:
                handleHeartbeat((SocketLink.State) payload);
                break;
            case CONFIG_UPDATED:
                syncBillingItems();
                break;
        }
    }

    private void syncBillingItems() {
        List<ConfigResponse.ConfigItem> configItems = null;
        if (ConfigHolder.getInstance().response != null && ConfigHolder.getInstance().response.items != null) {
            configItems = ConfigHolder.getInstance().response.items;
        }
        // With no config response nothing is reported, and the consumed-order file is left
        // untouched.
        if (configItems == null) {
            return;
        }
        List<BillingSubscriptionItem> subs = new LinkedList<>();
        List<BillingIapUnconsumedItem> iaps = new LinkedList<>();
        HashSet<String> orders = loadConsumedOrders();
        Set<String> tradeIds = new HashSet<>();
        for (ConfigResponse.ConfigItem item : configItems) {
            // Subscriptions report ttl converted to milliseconds as expireTime and are tracked
            // through refreshItem. Other items use their label as the order id.
            if (BillingHelper.isSubscription(item.id)) {
                BillingSubscriptionItem sub = new BillingSubscriptionItem();
                sub.id = item.id;
                sub.expireTime = item.ttl * 1000L;
                subs.add(sub);
                refreshItem(item);
            } else {
                // Every one-time label is collected, consumed or not, so the cleanup below keeps
                // only orders still in the config.
                tradeIds.add(item.label);
                if (orders.contains(item.label)) {
                    //iap consumed
                } else {
                    BillingIapUnconsumedItem iap = new BillingIapUnconsumedItem();
                    iap.id = item.id;
                    iap.orderId = item.label;
                    iaps.add(iap);
                }
            }
        }
        //clean consumed orders
        for (Iterator<String> iterator = orders.iterator();
             iterator.hasNext(); ) {
            String order = iterator.next();
            if (!tradeIds.contains(order)) {
                iterator.remove();
            }
        }
        saveConsumedOrders(orders);
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Both callbacks fire even when their lists are empty, so the game receives an empty
        // update too.
        GameCallback.getInstance().onBillingIapUnconsumedItemUpdated(iaps);
        GameCallback.getInstance().onBillingSubscribeUpdated(subs);
    }

    private void handleBillingResponse(ResponseEvent event) {
        // The type picks one of four handlers by string match; any other type is ignored, and a
        // null type throws.
        String type = event.type;
        if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleCheckResponse(event);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleAckResponse(event);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            removeExpiredItems(event.body);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleConsumeResponse(event);
        }
    }

    private void handleCheckResponse(ResponseEvent event) {
        try {
            // A body that does not parse is ignored. When it parses, both outcomes of the key
            // check end here with no further action.
            JSONObject json = new JSONObject(event.body);
            if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException ignored) {
        }
    }

    private void handleAckResponse(ResponseEvent event) {
        try {
            // The status sits inside a nested object; only status 0 logs the tracking event.
            JSONObject json = new JSONObject(event.body);
            if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                json = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int status = json.getInt(StringDecoder.decode(new byte[]{}, ""));
                    if (status == 0) {
                        TrackingConfigurator.logEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void handleConsumeResponse(ResponseEvent event) {
        try {
            JSONObject json = new JSONObject(event.body);
            if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                json = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int status = json.getInt(StringDecoder.decode(new byte[]{}, ""));

                    // Status 200 logs an event and clears the pending check whose key is in the
                    // nested object. Status -1 clears it without logging. Any other status leaves
                    // it queued for the next retry.
                    if (status == 200) {
                        TrackingConfigurator.logEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                        String key = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(key)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                            pendingRequests.remove(key);
                        }
                    } else if (status == -1) {
                        String key = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
                        if (!TextUtils.isEmpty(key)) {
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                            pendingRequests.remove(key);
                        }
                    } else {
                        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    private void retryPendingRequests() {
        if (pendingRequests == null || pendingRequests.isEmpty()) {
            return;
        }
        //retry all requests
        HashMap<String, CheckRequest> backup = new HashMap<>(pendingRequests);
        for (Iterator<Map.Entry<String, CheckRequest>> iterator = backup.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, CheckRequest> entry = iterator.next();
            // Each entry is removed before it is resent, and sendPurchaseRequest puts it back
            // under the key parsed from its payload. A payload with no key is therefore dropped
            // after this last send.
            pendingRequests.remove(entry.getKey());
            CheckRequest request = entry.getValue();
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            sendPurchaseRequest(request.data.payload, request.data.signature);
            // This removes the entry from the copy only; the live map already changed above.
            iterator.remove();
        }
    }

    private void loadPendingRequests() {
        try {
            String json = AppUtils.readFile(
                    AppContextHolder.getContext(),
                    StringDecoder.decode(new byte[]{}, ""),
                    true);
            // Loaded entries are merged into the map, and file entries replace in-memory ones with
            // the same key. Any failure is swallowed and the map is left as it was.
            if (!TextUtils.isEmpty(json)) {
                HashMap<String, CheckRequest> requests = GameSdk.getGson().fromJson(json, new TypeCapture<HashMap<String, CheckRequest>>() {
                }.getType());
                if (requests != null && !requests.isEmpty()) {
                    pendingRequests.putAll(requests);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void savePendingRequests() {
        try {
            if (pendingRequests != null) {
                // An empty map still serializes to a non-empty JSON object, so pausing with
                // nothing pending overwrites the file with an empty map.
                String json = GameSdk.getGson().toJson(pendingRequests);
                if (!TextUtils.isEmpty(json)) {
                    AppUtils.writeFile(AppContextHolder.getContext(),
                            StringDecoder.decode(new byte[]{}, ""),
                            json,
                            true);
                    // The map is cleared only after writeFile returns without throwing, so a
                    // failed write keeps the pending checks in memory.
                    pendingRequests.clear();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops tracked items whose ttl has passed and refreshes billing if any were removed.
     */
    private void removeExpiredItems(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A body containing this key stops the cleanup. A body that does not parse goes on to
            // prune.
            if (json.has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException ignored) {
        }
        boolean changed = false;
        for (Iterator<ConfigResponse.ConfigItem> iterator = items.iterator(); iterator.hasNext(); ) {
            ConfigResponse.ConfigItem item = iterator.next();
            // Strict less-than, so an item with ttl * 1000 exactly equal to server time survives,
            // matching the boundary in refreshItem and onText.
            if (item.ttl * 1000L < HeartbeatScheduler.getInstance().getServerTime()) {
                changed = true;
                iterator.remove();
            }
        }
        // The helper is refreshed only when at least one item was dropped.
        if (changed) {
            BillingHelper.refresh();
        }
    }

    public boolean isBillingInitSuccess() {
        return BillingHelper.isBillingInitSuccess();
    }

    /**
     * Reloads the checks saved at pause, so they can be retried on the next Tk heartbeat.
     */
    public void onResume(Activity activity) {
        loadPendingRequests();
    }

    /**
     * Writes pending checks to the file and clears them from memory until onResume reads them
     * back.
     */
    public void onPause(Activity activity) {
        savePendingRequests();
    }
}
