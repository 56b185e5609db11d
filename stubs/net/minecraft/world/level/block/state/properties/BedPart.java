// Stand-in for Minecraft's BedPart (net.minecraft.world.level.block.state.properties): the two halves of a bed.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD,
    FOOT
}
