// Stand-in for Minecraft's DoubleBlockHalf (net.minecraft.world.level.block.state.properties): the halves of a two-block-tall block (doors).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER,
    LOWER
}
