/*
 * Cancels three kinds of incoming packets on the server while MelroFen.HIDING marks this
 * connection's player as hidden: swing, container click and creative-mode slot set. Each handler
 * is intercepted at its head, so a cancelled packet is dropped before any normal processing. When
 * HIDING is null, every packet passes through. The three checks are identical apart from the
 * packet type.
 */
package com.melrofen.mixin;

import com.melrofen.MelroFen;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
abstract class ServerPlayNetworkHandlerMixin {
    /**
     * Shadowed player field of this listener. Its m_20148_ value is the key checked against the
     * hiding tracker.
     */
    @Shadow public ServerPlayer f_9743_;

    @Inject(method = "m_7953_", at = @At("HEAD"), cancellable = true)
    private void melrofen$blockHiddenSwing(
        final ServerboundSwingPacket packet,
        final CallbackInfo ci
    ) {
        if (MelroFen.HIDING != null && MelroFen.HIDING.isHidden(f_9743_.m_20148_())) {
            ci.cancel();
        }
    }

    /**
     * Cancelling container clicks stops a hidden player from moving items in open screens.
     */
    @Inject(method = "m_5914_", at = @At("HEAD"), cancellable = true)
    private void melrofen$blockHiddenInventory(
        final ServerboundContainerClickPacket packet,
        final CallbackInfo ci
    ) {
        if (MelroFen.HIDING != null && MelroFen.HIDING.isHidden(f_9743_.m_20148_())) {
            ci.cancel();
        }
    }

    /**
     * The creative-mode slot packet is blocked as well, so creative players are covered too.
     */
    @Inject(method = "m_5964_", at = @At("HEAD"), cancellable = true)
    private void melrofen$blockHiddenCreativeInventory(
        final ServerboundSetCreativeModeSlotPacket packet,
        final CallbackInfo ci
    ) {
        if (MelroFen.HIDING != null && MelroFen.HIDING.isHidden(f_9743_.m_20148_())) {
            ci.cancel();
        }
    }
}
