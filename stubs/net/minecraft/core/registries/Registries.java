// Stand-in for Minecraft's Registries (net.minecraft.core.registries): only the registry keys the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class Registries {
    /** The block registry. */
    public static final ResourceKey<Registry<Block>> f_256747_ =
        ResourceKey.of(new ResourceLocation("minecraft", "root"), new ResourceLocation("minecraft", "block"));

    private Registries() {
    }
}
