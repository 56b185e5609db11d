// Stand-in for Minecraft's Attribute (net.minecraft.world.entity.ai.attributes): a named value with a default.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    /** Host glue: an attribute with its translation key and default value. */
    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    /** Host glue: the value an entity has when its type gives none. */
    public double defaultValue() {
        return defaultValue;
    }
}
