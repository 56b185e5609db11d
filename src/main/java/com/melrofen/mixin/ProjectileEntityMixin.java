/*
 * When a projectile's m_5790_ handler is called for a ReplacementEntity, the projectile gets
 * m_146870_ and the rest of the handler is cancelled. The hit therefore has none of its normal
 * effect on that target.
 */
package com.melrofen.mixin;

import com.melrofen.entity.ReplacementEntity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Projectile.class)
abstract class ProjectileEntityMixin {
    @Inject(method = "m_5790_", at = @At("HEAD"), cancellable = true)
    private void melrofen$consumeProjectile(final EntityHitResult hit, final CallbackInfo ci) {
        if (hit.m_82443_() instanceof ReplacementEntity) {
            ((Projectile) (Object) this).m_146870_();
            ci.cancel();
        }
    }
}
