// Stand-in for Minecraft's Registry (net.minecraft.core): only a type, naming what a registry key points at.
package net.minecraft.core;

public interface Registry<T> {
}
