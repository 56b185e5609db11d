// Stand-in for Minecraft's ClientPacketListener (net.minecraft.client.multiplayer): the client's connection to the server; the mod only checks that there is one.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
