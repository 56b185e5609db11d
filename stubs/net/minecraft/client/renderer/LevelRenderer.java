// Stand-in for Minecraft's LevelRenderer (net.minecraft.client.renderer): draws nothing; the line box the mod draws over the world is printed.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;
import standin.HostOut;

public class LevelRenderer {
    /** Draws the edges of a box (in world coordinates); printed as "[box] minX minY minZ - maxX maxY maxZ". */
    public static void m_109646_(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        HostOut.line("[box] " + number(box.minX) + " " + number(box.minY) + " " + number(box.minZ)
                + " - " + number(box.maxX) + " " + number(box.maxY) + " " + number(box.maxZ));
    }

    private static String number(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }
}
