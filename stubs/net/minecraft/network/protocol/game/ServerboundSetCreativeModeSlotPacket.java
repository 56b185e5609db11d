// Stand-in for Minecraft's ServerboundSetCreativeModeSlotPacket (net.minecraft.network.protocol.game): the mod only names the type.
package net.minecraft.network.protocol.game;

public class ServerboundSetCreativeModeSlotPacket {
}
