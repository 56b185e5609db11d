// Stand-in for Minecraft's Frustum (net.minecraft.client.renderer.culling): the view volume; the mod ignores it.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
