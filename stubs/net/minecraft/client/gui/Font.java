// Stand-in for Minecraft's Font (net.minecraft.client.gui): the mod only hands it to drawing calls.
package net.minecraft.client.gui;

public class Font {
}
