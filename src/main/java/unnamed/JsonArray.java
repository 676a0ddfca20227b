package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A parsed JSON array of objects (see JsonObject); a bad index or a non-object entry throws
 * AppException.
 */
public final class JsonArray {

    private final JSONArray array;

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public JsonObject get(int index) throws AppException {
        try {
            // An index out of range and a non-object entry both throw JSONException, wrapped so
            // callers catch only AppException.
            return new JsonObject(array.getJSONObject(index));
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }
}
