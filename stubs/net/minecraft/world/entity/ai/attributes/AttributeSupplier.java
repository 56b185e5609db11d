// Stand-in for Minecraft's AttributeSupplier (net.minecraft.world.entity.ai.attributes): only the members the mod calls, plus host glue.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) {
        this.values = Map.copyOf(values);
    }

    /** Host glue: every attribute this supplier sets, with its base value. */
    public Map<Attribute, Double> values() {
        return values;
    }

    /** Host glue: the base value of one attribute, or its default when not set here. */
    public double value(Attribute attribute) {
        return values.getOrDefault(attribute, attribute.defaultValue());
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        /** Host glue: an empty builder. */
        public Builder() {
        }

        /** add: sets (or replaces) the base value. */
        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(values);
        }
    }
}
