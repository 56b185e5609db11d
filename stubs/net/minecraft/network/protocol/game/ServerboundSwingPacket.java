// Stand-in for Minecraft's ServerboundSwingPacket (net.minecraft.network.protocol.game): the mod only names the type.
package net.minecraft.network.protocol.game;

public class ServerboundSwingPacket {
}
