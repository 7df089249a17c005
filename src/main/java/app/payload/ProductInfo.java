/*
 * Holds a product or purchase record and writes all ten values into one JSONObject under keys
 * obtained from StringDecoder.decode. The record has source, type, id, name, currency and amount,
 * plus transaction, coupon, network and affiliate strings. Either constructor can be used, since
 * toJson reads every field without checks.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

import jb.StringDecoder;

public class ProductInfo extends JsonSerializable {
    String source, type, id, name, currency;
    double amount;
    String transactionId, couponCode, network, affiliate;

    /**
     * Leaves transactionId, couponCode, network and affiliate null, and org.json's put with a null
     * value removes the key, so those four entries are absent from the output.
     */
    public ProductInfo(final String source, final String type, final String id, final String name, final String currency,
                       final double amount) {
        this.source = source;
        this.type = type;
        this.id = id;
        this.name = name;
        this.currency = currency;
        this.amount = amount;
    }

    public ProductInfo(final String source, final String type, final String id, final String name, final String currency,
                       final double amount, final String transactionId, final String couponCode, final String network, final String affiliate) {
        this.source = source;
        this.type = type;
        this.id = id;
        this.name = name;
        this.currency = currency;
        this.amount = amount;
        this.transactionId = transactionId;
        this.couponCode = couponCode;
        this.network = network;
        this.affiliate = affiliate;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject object = new JSONObject();
        try {
            object.put(StringDecoder.decode(new byte[]{}, ""), source);
            object.put(StringDecoder.decode(new byte[]{}, ""), type);
            object.put(StringDecoder.decode(new byte[]{}, ""), id);
            object.put(StringDecoder.decode(new byte[]{}, ""), name);
            object.put(StringDecoder.decode(new byte[]{}, ""), currency);
            // put throws JSONException for a NaN or infinite amount, which the catch prints,
            // leaving the last four keys unwritten.
            object.put(StringDecoder.decode(new byte[]{}, ""), amount);
            object.put(StringDecoder.decode(new byte[]{}, ""), transactionId);
            object.put(StringDecoder.decode(new byte[]{}, ""), couponCode);
            object.put(StringDecoder.decode(new byte[]{}, ""), network);
            object.put(StringDecoder.decode(new byte[]{}, ""), affiliate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
