/*
 * After the living entity renderer sets up its rotations, any client player whose hide mode is BED
 * is turned 180 degrees. The pivot is a point 0.22 above the pose origin, so the model flips in
 * place there rather than around its base.
 */
package com.melrofen.mixin;

import com.melrofen.client.MelroFenClient;
import com.melrofen.event.HideMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
abstract class HiddenPlayerPoseMixin {
    @Inject(method = "m_7523_", at = @At("TAIL"))
    private void melrofen$bedHideOnBack(
        final LivingEntity entity,
        final PoseStack matrices,
        final float animationProgress,
        final float bodyYaw,
        final float tickDelta,
        final CallbackInfo ci
    ) {
        if (entity instanceof AbstractClientPlayer player
            && MelroFenClient.getPlayerHideMode(player.m_20148_()) == HideMode.BED) {
            // The steps are translate up, rotate, then translate back. The 0.22 pivot matches the
            // 0.22 height that PlayerEntityMixin gives BED-mode players.
            matrices.m_85837_(0.0D, 0.22D, 0.0D);
            matrices.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            matrices.m_85837_(0.0D, -0.22D, 0.0D);
        }
    }
}
