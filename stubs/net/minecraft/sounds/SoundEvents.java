// Stand-in for Minecraft's SoundEvents (net.minecraft.sounds): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * The mod names these sounds only by their SRG field names. The ids below are the sounds the
 * mod's use of each field suggests (a chest opened, a knock at the door, footsteps); the stand-in
 * only prints them, so an id that differs from the vanilla field changes nothing but the label.
 */
public final class SoundEvents {
    /** Cave ambience, played to the player during the search. */
    public static final Holder<SoundEvent> f_11689_ = new Holder<>(sound("ambient.cave"));
    public static final SoundEvent f_11724_ = sound("block.barrel.close");
    public static final SoundEvent f_11725_ = sound("block.barrel.open");
    public static final SoundEvent f_11747_ = sound("block.chest.close");
    public static final SoundEvent f_11749_ = sound("block.chest.open");
    /** Played when the monster swings a fence gate open. */
    public static final SoundEvent f_11873_ = sound("block.fence_gate.open");
    /** Played when the monster passes a furnace, smoker or blast furnace. */
    public static final SoundEvent f_11907_ = sound("block.furnace.fire_crackle");
    /** The breach. */
    public static final SoundEvent f_11983_ = sound("block.glass.break");
    /** The second signal. */
    public static final SoundEvent f_11998_ = sound("block.gravel.step");
    /** Breathing behind the player in the final rush. */
    public static final SoundEvent f_12361_ = sound("entity.player.breath");
    /** The knock. */
    public static final SoundEvent f_12599_ = sound("entity.zombie.attack_wooden_door");
    /** The end of the event, when the monster has gone. */
    public static final SoundEvent f_12626_ = sound("block.wooden_door.close");
    /** The monster touching any other block. */
    public static final SoundEvent f_12634_ = sound("block.wood.hit");
    /** The final rush begins. */
    public static final SoundEvent f_215762_ = sound("entity.warden.roar");
    /** Footsteps. */
    public static final SoundEvent f_12638_ = sound("block.wood.step");

    private SoundEvents() {
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
