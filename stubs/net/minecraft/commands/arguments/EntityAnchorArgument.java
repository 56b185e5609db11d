// Stand-in for Minecraft's EntityAnchorArgument (net.minecraft.commands.arguments): only the anchor the mod uses.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        /** Look from the entity's eyes. */
        EYES
    }
}
