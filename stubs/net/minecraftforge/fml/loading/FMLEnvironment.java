// Stand-in for Forge's FMLEnvironment (net.minecraftforge.fml.loading): the dist the host runs as (set by the host).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** CLIENT unless the host sets DEDICATED_SERVER before loading the mod. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
