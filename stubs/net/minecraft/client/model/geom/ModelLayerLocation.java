// Stand-in for Minecraft's ModelLayerLocation (net.minecraft.client.model.geom): names a baked model layer.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
    private final String name;

    public ModelLayerLocation(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
