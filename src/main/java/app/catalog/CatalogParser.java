/*
 * Streams a provider's catalog JSON and hands each object in the top-level array to a callback as
 * a flat map of string values. parseCatalog treats a JSON null or an empty object as an empty
 * catalog and rejects a non-empty object. Otherwise it walks an array and passes each object
 * element through readObject with the wantedKeys filter. readObject keeps only scalar text, so
 * nested values never reach the callback, and getString later reads those maps with a fallback for
 * missing or empty fields.
 */
package app.catalog;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public abstract class CatalogParser {
    /**
     * Field filter that parseCatalog applies to every item. Any other key is skipped without being
     * read into the map.
     */
    public static final HashSet wantedKeys = new HashSet(Arrays.asList("category_id", "category_name", "series_id", "stream_id", "name", "container_extension", "epg_channel_id", "stream_icon", "cover"));

    /**
     * Reads one object, with the reader positioned at its opening brace, and leaves the reader
     * just past its closing brace. A null filter keeps every key. Each kept key maps to a String:
     * booleans become "true" or "false", numbers keep their literal text, and null, arrays and
     * objects become "". For {"stream_id": 42, "cover": null, "tags": [1]} with wantedKeys, the
     * map is {stream_id="42", cover=""} because tags is skipped. A repeated key keeps its last
     * value.
     */
    public static HashMap readObject(JsonReader jsonReader, HashSet hashSet) throws IOException {
        HashMap hashMap = new HashMap();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            if (hashSet == null || hashSet.contains(nextName)) {
                JsonToken peek = jsonReader.peek();
                String str = "";
                if (peek == JsonToken.NULL) {
                    jsonReader.nextNull();
                } else if (peek == JsonToken.BOOLEAN) {
                    str = String.valueOf(jsonReader.nextBoolean());
                } else if (peek == JsonToken.STRING || peek == JsonToken.NUMBER) {
                    str = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
                hashMap.put(nextName, str);
            } else {
                // Unwanted keys still have their value consumed, nested or not, so the next
                // nextName call lines up with the following key.
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return hashMap;
    }

    /**
     * A top-level null yields no callbacks, and an object must be empty or ImportException is
     * thrown with a user-facing message. Anything else must be an array, or beginArray throws.
     * Non-object elements are skipped. Callbacks run in array order during the read, so an error
     * partway through leaves the earlier items already delivered.
     */
    public static void parseCatalog(InputStream inputStream, CatalogCallback catalogCallback) throws IOException {
        JsonReader jsonReader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)));
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
        } else if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
            jsonReader.beginObject();
            if (jsonReader.hasNext()) {
                throw new ImportException("The provider returned an unexpected catalog. Check the server address or try again later.");
            }
            jsonReader.endObject();
        } else {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    catalogCallback.onItem(readObject(jsonReader, wantedKeys));
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endArray();
            // Only the end of the document may follow the array; anything else fails the read with
            // an IOException.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new IOException("Unexpected trailing catalog data");
            }
        }
    }

    /**
     * Returns the fallback for a missing key or an empty string, and since readObject stores ""
     * for JSON null, a null field also yields the fallback. Values must be Strings, as readObject
     * produces, or the cast throws.
     */
    public static String getString(HashMap map, String key, String fallback) {
        String value = (String) map.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }
}
