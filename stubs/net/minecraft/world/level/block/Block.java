// Stand-in for Minecraft's Block (net.minecraft.world.level.block): a block type with its properties, default state and shapes.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final ResourceLocation id;
    private final VoxelShape shape;
    private final VoxelShape outline;
    private final boolean hasBlockEntity;
    private final List<Property<?>> properties = new ArrayList<>();
    private final BlockState defaultState;

    /**
     * Host glue: a block called `id` ("minecraft:stone") with a collision shape and an outline
     * shape, whether it keeps a block entity, and its properties as pairs of property and default
     * value.
     */
    public Block(String id, VoxelShape shape, VoxelShape outline, boolean hasBlockEntity, Object... propertyDefaults) {
        this.id = new ResourceLocation(id);
        this.shape = shape;
        this.outline = outline;
        this.hasBlockEntity = hasBlockEntity;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < propertyDefaults.length; i += 2) {
            Property<?> property = (Property<?>) propertyDefaults[i];
            properties.add(property);
            values.put(property, (Comparable<?>) propertyDefaults[i + 1]);
        }
        this.defaultState = new BlockState(this, values);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    // Host glue: the block's id and properties.
    public ResourceLocation id() {
        return id;
    }

    public List<Property<?>> properties() {
        return List.copyOf(properties);
    }

    // Host glue: the shape entities collide with in this state (the block's fixed shape unless a subclass says otherwise).
    public VoxelShape collisionShape(BlockState state) {
        return shape;
    }

    // Host glue: the outline a look ray stops at in this state.
    public VoxelShape outlineShape(BlockState state) {
        return outline;
    }

    // Host glue: whether the block keeps a block entity.
    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    /** A plate `thickness` sixteenths thick along the given side of the block, `height` sixteenths tall. */
    protected static VoxelShape plate(Direction side, double thickness, double height) {
        return switch (side) {
            case NORTH -> VoxelShape.boxes(new double[]{0, 0, 0, 16, height, thickness});
            case SOUTH -> VoxelShape.boxes(new double[]{0, 0, 16 - thickness, 16, height, 16});
            case WEST -> VoxelShape.boxes(new double[]{0, 0, 0, thickness, height, 16});
            case EAST -> VoxelShape.boxes(new double[]{16 - thickness, 0, 0, 16, height, 16});
            case DOWN -> VoxelShape.boxes(new double[]{0, 0, 0, 16, thickness, 16});
            case UP -> VoxelShape.boxes(new double[]{0, 16 - thickness, 0, 16, 16, 16});
        };
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
