// Stand-in for Minecraft's MobEffectInstance (net.minecraft.world.effect): the mod only names the type.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
