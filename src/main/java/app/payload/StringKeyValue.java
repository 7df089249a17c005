/*
 * Pairs two strings and writes them into a new JSONObject under two keys obtained from
 * StringDecoder.decode. A null string drops its key from the result.
 */
package app.payload;

import org.json.JSONException;
import org.json.JSONObject;

import jb.StringDecoder;

public class StringKeyValue extends JsonSerializable {
    String name, value;

    public StringKeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(StringDecoder.decode(new byte[]{}, "") ,  name);
            object.put(StringDecoder.decode(new byte[]{}, "") ,  value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
