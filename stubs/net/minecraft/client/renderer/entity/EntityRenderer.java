// Stand-in for Minecraft's EntityRenderer (net.minecraft.client.renderer.entity): draws an entity of one type.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** Whether the entity is drawn this frame. */
    public boolean m_5523_(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return !entity.m_20145_();
    }

    /** Draws the entity (nothing reaches a screen). */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
    }

    /** The texture the entity is drawn with. */
    public abstract ResourceLocation m_5478_(T entity);
}
