// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt): a map of named values with the get/put members the mod calls; kept on disk as JSON.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Keeps only strings, booleans and four-int arrays, and saves them as JSON text. Minecraft's
 * CompoundTag also holds numbers, lists, nested compounds and other tag kinds, and its saved form
 * is NBT rather than JSON.
 */
public class CompoundTag {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    // Values are String, Boolean or int[] (a UUID is four ints, as in Minecraft).
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** The string under the key, or "" when there is none. */
    public String m_128461_(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /**
     * The value is kept as a Boolean here, whereas Minecraft stores a boolean as a byte of 1 or 0.
     */
    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    /** The boolean under the key, or false when there is none. */
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean flag && flag;
    }

    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        values.put(key, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof int[] ints && ints.length == 4;
    }

    public UUID m_128342_(String key) {
        if (!(values.get(key) instanceof int[] ints) || ints.length != 4) {
            throw new IllegalArgumentException("Expected a UUID under " + key);
        }
        long most = ((long) ints[0] << 32) | (ints[1] & 0xFFFFFFFFL);
        long least = ((long) ints[2] << 32) | (ints[3] & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    // Host glue: the JSON form the stand-in keeps on disk.
    public String toJson() {
        return GSON.toJson(toJsonObject());
    }

    public static CompoundTag fromJson(String json) {
        return fromJsonObject(JsonParser.parseString(json).getAsJsonObject());
    }

    private JsonObject toJsonObject() {
        JsonObject object = new JsonObject();
        values.forEach((key, value) -> {
            if (value instanceof String text) {
                object.add(key, new JsonPrimitive(text));
            } else if (value instanceof Boolean flag) {
                object.add(key, new JsonPrimitive(flag));
            } else if (value instanceof int[] ints) {
                JsonArray array = new JsonArray();
                for (int i : ints) array.add(i);
                object.add(key, array);
            }
        });
        return object;
    }

    private static CompoundTag fromJsonObject(JsonObject object) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement element = entry.getValue();
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                int[] ints = new int[array.size()];
                for (int i = 0; i < ints.length; i++) ints[i] = array.get(i).getAsInt();
                tag.values.put(entry.getKey(), ints);
            } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
                tag.values.put(entry.getKey(), element.getAsBoolean());
            } else if (element.isJsonPrimitive()) {
                tag.values.put(entry.getKey(), element.getAsString());
            }
        }
        return tag;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
