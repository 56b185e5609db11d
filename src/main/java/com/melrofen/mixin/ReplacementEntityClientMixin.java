/*
 * A ReplacementEntity's m_7755_ result is replaced by the m_7755_ of the client's f_91074_ field
 * whenever that field is set. When the field is null, the original method runs unchanged.
 */
package com.melrofen.mixin;

import com.melrofen.entity.ReplacementEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ReplacementEntity.class)
abstract class ReplacementEntityClientMixin {
    @Inject(method = "m_7755_", at = @At("HEAD"), cancellable = true)
    private void melrofen$viewerName(final CallbackInfoReturnable<Component> cir) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ != null) {
            cir.setReturnValue(client.f_91074_.m_7755_());
        }
    }
}
