/*
 * Pins the exact JSON that five payload classes build with toJson. Each expected string shows
 * which of a class's fields is written last, and shows that a null value is skipped rather than
 * written.
 */
package app.payload;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every JSON key of a payload is hidden and reads as "" here, so each later field takes the key over. */
@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {

    @Test
    public void eachPayloadWritesItsFieldsInOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("k", 1);
        // A single-value payload such as NamedIntValue ends on its value, so 7 is what remains
        // under the shared key.
        assertEquals("{\"\":7}", new NamedIntValue("name", 7).toJson().toString());
        assertEquals("{\"\":\"v\"}", new StringKeyValue("name", "v").toJson().toString());
        assertEquals("{\"\":\"v\"}", new StringNameValue("name", "v").toJson().toString());
        assertEquals("{\"\":{\"k\":1}}", new NamedMapParams("name", params).toJson().toString());
        // The ten-argument ProductInfo ends on "affiliate", so that value is the one left under
        // the key.
        assertEquals("{\"\":\"affiliate\"}", new ProductInfo("source", "type", "id", "name", "USD", 1.5,
                "transaction", "coupon", "network", "affiliate").toJson().toString());
    }

    @Test
    public void aMissingValueLeavesTheFieldOut() {
        // With null params, NamedMapParams is left holding its name, so the params field is
        // skipped rather than written as null.
        assertEquals("{\"\":\"name\"}", new NamedMapParams("name", null).toJson().toString());
        assertEquals("{}", new StringKeyValue("name", null).toJson().toString());
        // Unlike the ten-argument form, the six-argument ProductInfo is expected to produce an
        // empty object.
        assertEquals("{}", new ProductInfo("source", "type", "id", "name", "USD", 1.5).toJson().toString());
    }
}
