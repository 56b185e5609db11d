/*
 * Adjusts the client camera after its normal setup. While MelroFenClient reports the player
 * hidden, the camera moves to the client's hide position. If that position is null, it goes 1.25
 * blocks below the point m_20318_ gives for the focused entity at this tick delta. Whenever the
 * horror shake value is positive, yaw and pitch also get a jitter made from summed waves of
 * wall-clock time, scaled by that value.
 */
package com.melrofen.mixin;

import com.melrofen.client.MelroFenClient;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
abstract class CameraMixin {
    @Shadow protected abstract void m_90584_(double x, double y, double z);
    @Shadow protected abstract void m_90572_(float yaw, float pitch);
    @Shadow public abstract float m_90590_();
    @Shadow public abstract float m_90589_();

    /**
     * Injected at TAIL, so these changes override the position and rotation the method has just
     * set.
     */
    @Inject(method = "m_90575_", at = @At("TAIL"))
    private void melrofen$bedHeight(
        final BlockGetter area,
        final Entity focusedEntity,
        final boolean thirdPerson,
        final boolean inverseView,
        final float tickDelta,
        final CallbackInfo ci
    ) {
        if (MelroFenClient.isHidden()) {
            Vec3 position = MelroFenClient.getHideCameraPosition();
            if (position == null) {
                position = focusedEntity.m_20318_(tickDelta).m_82520_(0.0D, -1.25D, 0.0D);
            }
            m_90584_(position.f_82479_, position.f_82480_, position.f_82481_);
        }

        final float shake = MelroFenClient.getHorrorCameraShake();
        if (shake <= 0.0F) {
            return;
        }

        // Uses wall-clock seconds from System.nanoTime, so the jitter does not depend on game tick
        // timing.
        final double seconds = System.nanoTime() / 1_000_000_000.0D;
        // The amplitudes sum to 1.0 (0.58 + 0.29 + 0.13), so the yaw offset stays within plus or
        // minus one unit times shake. The pitch amplitudes also sum to 1.0, and the unrelated
        // frequencies keep the motion from repeating visibly.
        final float yawOffset = (float) (
            Math.sin(seconds * 61.0D) * 0.58D
                + Math.sin(seconds * 103.0D + 0.8D) * 0.29D
                + Math.cos(seconds * 149.0D) * 0.13D
        );
        final float pitchOffset = (float) (
            Math.cos(seconds * 73.0D + 0.4D) * 0.56D
                + Math.sin(seconds * 127.0D) * 0.31D
                + Math.cos(seconds * 181.0D + 1.7D) * 0.13D
        );
        m_90572_(m_90590_() + yawOffset * shake, m_90589_() + pitchOffset * shake);
    }
}
