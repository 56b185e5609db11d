// Stand-in for Minecraft's ModelLayers (net.minecraft.client.model.geom): only the layers the mod names.
package net.minecraft.client.model.geom;

public class ModelLayers {
    /** The wide-armed player model. */
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation("minecraft:player#main");
    /** The slim-armed player model. */
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation("minecraft:player_slim#main");
}
