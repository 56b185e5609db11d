// Stand-in for Minecraft's HumanoidModel (net.minecraft.client.model): head, hat, body, arms and legs.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    /** Whether the entity crouches. */
    public boolean f_102817_;

    public HumanoidModel(ModelPart root) {
        f_102808_ = root.child("head");
        f_102809_ = root.child("hat");
        f_102810_ = root.child("body");
        f_102811_ = root.child("right_arm");
        f_102812_ = root.child("left_arm");
        f_102813_ = root.child("right_leg");
        f_102814_ = root.child("left_leg");
    }

    /** Turns the head to the look direction and swings arms and legs with the walk. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = (float) Math.toRadians(netHeadYaw);
        f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
        f_102808_.f_104205_ = 0.0F;
        // Crouching only tilts the body here, while Minecraft's model also bends the arms and
        // moves the part pivots.
        f_102810_.f_104203_ = f_102817_ ? 0.5F : 0.0F;
        f_102810_.f_104204_ = 0.0F;
        f_102810_.f_104205_ = 0.0F;
        // Unlike Minecraft's model, this pose ignores ageInTicks, the attack swing, riding and arm
        // poses.
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        f_102811_.f_104203_ = swing;
        f_102812_.f_104203_ = -swing;
        f_102813_.f_104203_ = -swing * 1.4F;
        f_102814_.f_104203_ = swing * 1.4F;
        f_102811_.f_104204_ = f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104204_ = f_102812_.f_104205_ = 0.0F;
        f_102813_.f_104204_ = f_102813_.f_104205_ = 0.0F;
        f_102814_.f_104204_ = f_102814_.f_104205_ = 0.0F;
        f_102809_.m_104315_(f_102808_);
    }
}
