package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed JSON object; the parsing is handed on to org.json. Any scalar reads as text through
 * getString, and getInt takes a number or a numeric string. A missing key, a wrong type or bad
 * syntax throws AppException.
 */
public final class JsonObject {

    private final JSONObject object;

    public JsonObject(String json) throws AppException {
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    JsonObject(JSONObject object) {
        this.object = object;
    }

    public final JsonObject getObject(String key) throws AppException {
        try {
            return new JsonObject(object.getJSONObject(key));
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    public final JsonArray getArray(String key) throws AppException {
        try {
            return new JsonArray(object.getJSONArray(key));
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    public final String getString(String key) throws AppException {
        try {
            // toString turns any value into text: the number 200 reads as "200" and a JSON null as
            // "null"; a missing key throws.
            return object.get(key).toString();
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    public final int getInt(String key) throws AppException {
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    public final boolean has(String key) {
        // Never throws, so an optional key can be tested before a getter that would.
        return object.has(key);
    }
}
