package common.json.core;

import app.json.convert.JsonConverter;

/**
 * Object to JSON text; the same as JsonConverter.
 */
public class JsonUtil extends JsonConverter {
}
