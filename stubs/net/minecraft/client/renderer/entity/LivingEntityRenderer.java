// Stand-in for Minecraft's LivingEntityRenderer (net.minecraft.client.renderer.entity): poses the model and runs the layers; nothing reaches a screen.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    /** Poses the model from the entity, then lets each layer draw, all inside one pushed pose. */
    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        float ageInTicks = entity.m_9236_().m_46467_() + partialTick;
        setupTransforms(entity, poseStack, ageInTicks, yaw, partialTick);
        f_115290_.m_6973_(entity, 0.0F, 0.0F, ageInTicks, 0.0F, entity.pitch());
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(poseStack, buffers, light, entity, 0.0F, 0.0F, partialTick, ageInTicks, 0.0F, entity.pitch());
        }
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    /** Turns the pose to the entity's body yaw (the method the mod's HiddenPlayerPoseMixin targets). */
    protected void setupTransforms(T entity, PoseStack poseStack, float ageInTicks, float bodyYaw, float partialTick) {
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
    }
}
