/*
 * Holds a JsonConverter that is null until init() is called, so getSerializer returns null before
 * init.
 */
package common.json.core;

import app.json.convert.JsonConverter;

/**
 * Holds the serializer that turns the pay request into the JSON the pay plugin takes.
 */
public class PayHelper {
    public JsonConverter serializer;

    public void init() {
        serializer = new JsonConverter();
    }

    public JsonConverter getSerializer() {
        return serializer;
    }
}
