// Stand-in for Minecraft's ServerboundContainerClickPacket (net.minecraft.network.protocol.game): the mod only names the type.
package net.minecraft.network.protocol.game;

public class ServerboundContainerClickPacket {
}
