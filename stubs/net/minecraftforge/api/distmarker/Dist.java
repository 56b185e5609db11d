// Stand-in for Forge's Dist (net.minecraftforge.api.distmarker): which kind of game is running.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
