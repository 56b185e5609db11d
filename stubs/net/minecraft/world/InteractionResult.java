// Stand-in for Minecraft's InteractionResult (net.minecraft.world): the outcome of using something.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
