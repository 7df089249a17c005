/*
 * Wraps a string and an int and writes both into a new JSONObject, each under a key obtained from
 * StringDecoder.decode.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

import jb.StringDecoder;

public class NamedIntValue extends JsonSerializable {
    String key;
    int count;


    public NamedIntValue(String key, int count) {
        this.key = key;
        this.count = count;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(StringDecoder.decode(new byte[]{},""), key);
            object.put(StringDecoder.decode(new byte[]{},""), count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
