// Stand-in for Minecraft's VoxelShape (net.minecraft.world.phys.shapes): the boxes a block occupies.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private final List<AABB> boxes;

    private VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    // Host glue: the shape of nothing, of a full block, and of boxes given in block-local sixteenths.
    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape boxes(double[]... sixteenths) {
        AABB[] boxes = new AABB[sixteenths.length];
        for (int i = 0; i < sixteenths.length; i++) {
            double[] b = sixteenths[i];
            boxes[i] = new AABB(b[0] / 16.0D, b[1] / 16.0D, b[2] / 16.0D, b[3] / 16.0D, b[4] / 16.0D, b[5] / 16.0D);
        }
        return new VoxelShape(List.of(boxes));
    }

    /** Whether the shape holds no box at all. */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    // Host glue: the boxes, in block-local coordinates (0..1).
    public List<AABB> boxes() {
        return boxes;
    }
}
