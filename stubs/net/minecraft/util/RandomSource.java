// Stand-in for Minecraft's RandomSource (net.minecraft.util): only the members the mod calls, plus host glue.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    /** Host glue: a random source with a random seed. */
    public RandomSource() {
        this.random = new Random();
    }

    /** nextBoolean */
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    /** Host glue: a whole number from min to max, both included. */
    public int nextIntBetween(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
