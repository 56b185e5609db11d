// Stand-in for Minecraft's BlockState (net.minecraft.world.level.block.state): a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    // Host glue: the state of `block` with these values, one per property of the block, in its order.
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() {
        return block;
    }

    /** Whether this is a state of the given block. */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.type().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    /** The shape entities collide with. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.collisionShape(this);
    }

    // Host glue: the outline a look ray stops at (an open door still has one, though nothing collides with it).
    public VoxelShape outlineShape(BlockGetter level, BlockPos pos) {
        return block.outlineShape(this);
    }

    /** Whether the block keeps a block entity (chests, barrels, furnaces, beds). */
    public boolean m_155947_() {
        return block.hasBlockEntity();
    }

    /** Whether the block belongs to the tag. Tags come from data packs, and no data pack here fills one. */
    public boolean m_204336_(TagKey<Block> tag) {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * block.hashCode() + values.hashCode();
    }

    /** "minecraft:oak_door[facing=north,half=lower,open=false]". */
    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        values.forEach((property, value) -> joiner.add(property.name() + "=" + text(property, value)));
        return block + joiner.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String text(Property property, Comparable value) {
        return property.text(value);
    }
}
