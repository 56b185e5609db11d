// Stand-in for Minecraft's WalkAnimationState (net.minecraft.world.entity): only the members the mod calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /** update: eases the limb speed toward the target and advances the limb swing. */
    public void m_267566_(float targetSpeed, float smoothing) {
        speed += (targetSpeed - speed) * smoothing;
        position += speed;
    }

    /** Host glue: accumulated limb swing position. */
    public float position() {
        return position;
    }
}
