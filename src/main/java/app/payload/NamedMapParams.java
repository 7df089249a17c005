/*
 * Builds a JSONObject holding a name and, when a map is given, a nested object copied entry by
 * entry from that map. Both outer keys come from StringDecoder.decode.
 */
package app.payload;

import java.util.Map;

import org.json.JSONObject;

import jb.StringDecoder;

public class NamedMapParams extends JsonSerializable {
    String name;
    Map<String, Object> params = null;

    public NamedMapParams(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject o = new JSONObject();
        try {
            o.put(StringDecoder.decode(new byte[]{}, ""), name);
            // A null map leaves the nested entry out entirely rather than writing an empty object.
            if (null != params) {
                final JSONObject p = new JSONObject();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    p.put(entry.getKey(), entry.getValue());
                }
                o.put(StringDecoder.decode(new byte[]{}, ""), p);
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }
}
