// Stand-in for Minecraft's RenderType (net.minecraft.client.renderer): a named way of drawing; only the members the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110504_() {
        return new RenderType("lines");
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive " + texture);
    }

    @Override
    public String toString() {
        return name;
    }
}
