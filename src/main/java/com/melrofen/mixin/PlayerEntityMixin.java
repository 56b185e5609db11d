/*
 * Changes two player behaviours. m_5706_ is cancelled at its head whenever its target is a
 * ReplacementEntity. While MelroFen.HIDING puts a player in BED mode, the dimensions query returns
 * a 0.6 by 0.22 box for every pose. That dimension change applies only when the level's f_46443_
 * flag is false.
 */
package com.melrofen.mixin;

import com.melrofen.MelroFen;
import com.melrofen.entity.ReplacementEntity;
import com.melrofen.event.HideMode;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
abstract class PlayerEntityMixin {
    @Inject(method = "m_5706_", at = @At("HEAD"), cancellable = true)
    private void melrofen$rejectServerAttack(final Entity target, final CallbackInfo ci) {
        if (target instanceof ReplacementEntity) {
            ci.cancel();
        }
    }

    @Inject(method = "m_6972_", at = @At("HEAD"), cancellable = true)
    private void melrofen$bedHideDimensions(
        final Pose pose,
        final CallbackInfoReturnable<EntityDimensions> cir
    ) {
        Player self = (Player) (Object) this;
        // HIDING is tested for null first. When it is absent, the normal dimensions are left
        // unchanged.
        if (!self.m_9236_().f_46443_
            && MelroFen.HIDING != null
            && MelroFen.HIDING.getMode(self.m_20148_()) == HideMode.BED) {
            cir.setReturnValue(EntityDimensions.m_20395_(0.6F, 0.22F));
        }
    }
}
