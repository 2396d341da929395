/*
 * Serializes any object to JSON through one shared Gson instance; JsonUtil and PayHelper reuse it.
 */
package app.json.convert;

import com.google.gson.Gson;

/**
 * Object to JSON text (Gson).
 */
public class JsonConverter {
    public Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
