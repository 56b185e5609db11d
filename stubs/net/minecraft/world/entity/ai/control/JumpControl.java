// Stand-in for Minecraft's JumpControl (net.minecraft.world.entity.ai.control): only the members the mod calls, plus host glue.
package net.minecraft.world.entity.ai.control;

public class JumpControl {
    private boolean jump;
    private int jumps;

    /** jump: asks the mob to jump on its next AI step. */
    public void m_24901_() {
        jump = true;
    }

    /** Host glue: consumes a pending jump; true when one was asked for. */
    public boolean takeJump() {
        if (!jump) return false;
        jump = false;
        jumps++;
        return true;
    }
}
