// Stand-in for Minecraft's Camera (net.minecraft.client): the view position and rotation, following the focused entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;

    /** Host glue (the method the mod's CameraMixin targets): places the camera at the entity's eyes. */
    public void update(BlockGetter area, Entity focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        m_90572_(focusedEntity.m_146908_(), focusedEntity.pitch());
        Vec3 eyes = focusedEntity.m_146892_();
        m_90584_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_);
    }

    protected void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    protected void m_90572_(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }

    public float m_90589_() {
        return xRot;
    }
}
