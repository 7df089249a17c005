/*
 * Parses the server's JSON models with GameSdk's shared Gson. It checks how ConfigDetail.merge
 * updates held values, and how a ConfigItem expires against HeartbeatScheduler's time and compares
 * by id. It also checks that each response type reads its nested data fields. setUp resets the
 * shell's singletons, so every test gets a fresh HeartbeatScheduler, whose clock the expiry test
 * moves.
 */
package net.welrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.GameSdk;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing2.HeartbeatScheduler;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class ServerModelsTest {

    private final Gson gson = GameSdk.getGson();

    @Before
    public void setUp() throws Exception {
        Shell.reset();
    }

    private ConfigResponse.ConfigDetail detail(String json) {
        return gson.fromJson(json, ConfigResponse.ConfigDetail.class);
    }

    @Test
    public void mergeTakesOnlyWhatWasSent() throws Exception {
        ConfigResponse.ConfigDetail held = detail("{'limit':5,'scale':2,'threshold':0.5,'items':[{'id':'a'}]}");
        // An empty detail changes nothing: fields that were not sent keep their held values.
        held.merge(detail("{}"), null);
        assertEquals(5, held.limit);
        assertEquals(2f, held.scale, 0);
        assertEquals(0.5f, held.threshold, 0);
        assertEquals(1, held.items.size());

        // A sent zero, a sent empty list and a sent true do replace held values, so merge tells a
        // field sent as 0 from one that was absent.
        held.merge(detail("{'limit':0,'scale':3,'threshold':0,'enabled':true,'items':[]}"), null);
        assertEquals(0, held.limit);
        assertEquals(3f, held.scale, 0);
        assertEquals(0f, held.threshold, 0);
        assertTrue(held.items.isEmpty());
        assertTrue(held.enabled);

        // A false sent in the detail does not clear enabled. Only the JSONObject argument of the
        // next call turns it off, and an empty JSONObject then leaves it off.
        held.merge(detail("{'enabled':false}"), null);
        assertTrue(held.enabled);
        held.merge(detail("{}"), new JSONObject().put("", false));
        assertFalse(held.enabled);
        held.merge(detail("{}"), new JSONObject());
        assertFalse(held.enabled);
    }

    @Test
    public void itemIsValidUntilItsTtlByServerClockAndEqualById() {
        ConfigResponse.ConfigItem item = gson.fromJson("{'id':'a','ttl':100}", ConfigResponse.ConfigItem.class);
        ConfigResponse.ConfigItem forever = gson.fromJson("{'id':'a','name':'n'}", ConfigResponse.ConfigItem.class);
        // With ttl 100 the item is valid before any time arrives and at time 99, and expires at
        // 100, so expiry starts when the time equals the ttl. An item with no ttl stays valid.
        assertTrue(item.isValid());
        HeartbeatScheduler.getInstance().onTime(99);
        assertTrue(item.isValid());
        HeartbeatScheduler.getInstance().onTime(100);
        assertFalse(item.isValid());
        assertTrue(forever.isValid());

        // Equality goes by id alone, although ttl and name differ here. A different id is unequal,
        // and an object of another type is never equal.
        assertEquals(item, forever);
        assertNotEquals(item, gson.fromJson("{'id':'b','ttl':100}", ConfigResponse.ConfigItem.class));
        assertNotEquals(item, "a");
    }

    @Test
    public void eachResponseParsesThroughTheSharedGson() {
        assertEquals(7, gson.fromJson("{'type':'time','data':{'time':7}}", TimeResponse.class).data.time);
        assertEquals("hi", gson.fromJson("{'data':{'message':'hi'}}", MessageResponse.class).data.message);
        StatusResponse status = gson.fromJson("{'type':'check','data':{'status':200,'info':{'id':'a'}}}", StatusResponse.class);
        assertEquals("check", status.type);
        assertEquals(200, status.data.status);
        assertEquals("a", status.data.info.id);
        UpdateResponse update = gson.fromJson("{'data':{'uid':'u','configDetail':{'limit':3},"
                + "'detail':{'itemLists':{'items':[{'key':'k'}]}},'pkg':{'url':'x'}}}", UpdateResponse.class);
        assertEquals("u", update.data.uid);
        assertEquals(3, update.data.configDetail.limit);
        assertEquals("k", update.data.detail.itemLists.items.get(0).key);
        assertEquals("x", update.data.pkg.url);
        // ConfigResponse and ServerConfigResponse read the same wrapped shape.
        String wrapped = "{'data':{'detail':{'items':[{'id':'a'}]}}}";
        assertEquals("a", gson.fromJson(wrapped, ConfigResponse.class).data.detail.items.get(0).id);
        assertEquals("a", gson.fromJson(wrapped, ServerConfigResponse.class).data.detail.items.get(0).id);
    }
}
