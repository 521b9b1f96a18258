/*
 * Small JSON helpers sharing one Gson. They cover reading a list of a given element class, testing
 * a JSONArray for a string, and turning an envelope's data into the type a callback asks for.
 */
package net.zallanor.base.net.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    private static final Gson GSON = new Gson();

    /**
     * The parameterized List type makes Gson build elements of clazz instead of generic maps.
     */
    public static <T> List<T> toJavaList(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * value must be non-null; each element's optString form is compared with equals.
     */
    public static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A reply's data read into the type: as text for String, null where there is none.
     */
    public static Object parse(Object data, Type type) {
        // JSONObject.NULL is what opt returns for an explicit JSON null, so both absent and null
        // data give null.
        if (data == null || data == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // For example, data {"a":1} with type String returns the text {"a":1}, not a parsed
            // object.
            return data.toString();
        }
        return GSON.fromJson(data.toString(), type);
    }
}
