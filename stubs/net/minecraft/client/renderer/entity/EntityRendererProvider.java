// Stand-in for Minecraft's EntityRendererProvider (net.minecraft.client.renderer.entity): makes a renderer from a context.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with: here, the baked model layers. */
    class Context {
        /** Host glue: a context whose layers bake to the player's part tree. */
        public Context() {
        }

        /** Bakes a model layer into a fresh part tree (every layer the mod bakes is a player model). */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            Map<String, ModelPart> parts = new HashMap<>();
            parts.put("head", part(0.0F, 0.0F, 0.0F));
            parts.put("hat", part(0.0F, 0.0F, 0.0F));
            parts.put("body", part(0.0F, 0.0F, 0.0F));
            parts.put("jacket", part(0.0F, 0.0F, 0.0F));
            parts.put("right_arm", part(-5.0F, 2.0F, 0.0F));
            parts.put("right_sleeve", part(-5.0F, 2.0F, 0.0F));
            parts.put("left_arm", part(5.0F, 2.0F, 0.0F));
            parts.put("left_sleeve", part(5.0F, 2.0F, 0.0F));
            parts.put("right_leg", part(-1.9F, 12.0F, 0.0F));
            parts.put("right_pants", part(-1.9F, 12.0F, 0.0F));
            parts.put("left_leg", part(1.9F, 12.0F, 0.0F));
            parts.put("left_pants", part(1.9F, 12.0F, 0.0F));
            return new ModelPart(0.0F, 0.0F, 0.0F, parts);
        }

        private static ModelPart part(float x, float y, float z) {
            return new ModelPart(x, y, z, Map.of());
        }
    }
}
