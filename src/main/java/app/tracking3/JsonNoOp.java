/*
 * Accepts a JSON object and does nothing with it.
 */
package app.tracking3;

import org.json.JSONObject;

/**
 * No-op JSON consumer.
 *
 */
public class JsonNoOp {

    public static void accept(JSONObject ignored) {
    }
}
