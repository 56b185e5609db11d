// Stand-in for Minecraft's ModelPart (net.minecraft.client.model.geom): a part's pivot, rotation and children; draws nothing.
package net.minecraft.client.model.geom;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public final class ModelPart {
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    private float x;
    private float y;
    private float z;
    private final Map<String, ModelPart> children;

    /** Host glue: a part pivoting at (x, y, z) in model pixels, with named children. */
    public ModelPart(float x, float y, float z, Map<String, ModelPart> children) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.children = Map.copyOf(children);
    }

    /** Host glue: the named child part. */
    public ModelPart child(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new IllegalArgumentException("No model part named " + name);
        return child;
    }

    /** Copies the pivot and rotation of another part. */
    public void m_104315_(ModelPart other) {
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    /** Moves the pose to this part's pivot (16 pixels a block) and turns it by the part's rotation. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_85837_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }
}
