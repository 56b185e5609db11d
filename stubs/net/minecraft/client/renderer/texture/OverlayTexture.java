// Stand-in for Minecraft's OverlayTexture (net.minecraft.client.renderer.texture): only the member the mod reads.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u 0, v 10 in the high half) meaning "no hurt or white flash". */
    public static final int f_118083_ = 10 << 16;
}
