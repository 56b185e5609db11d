// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block): the blocks the mod names, the few the host builds with, and a lookup by id.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();
    private static final VoxelShape CHEST_SHAPE = VoxelShape.boxes(new double[]{1, 0, 1, 15, 14, 15});

    /** air. */
    public static final Block f_50016_ = register(new Block("minecraft:air", VoxelShape.empty(), VoxelShape.empty(), false));
    /** chest. */
    public static final Block f_50087_ = register(new Block("minecraft:chest", CHEST_SHAPE, CHEST_SHAPE, true));
    /** trapped chest. */
    public static final Block f_50325_ = register(new Block("minecraft:trapped_chest", CHEST_SHAPE, CHEST_SHAPE, true));
    /** barrel (has the open property). */
    public static final Block f_50618_ = register(new Block("minecraft:barrel", VoxelShape.block(), VoxelShape.block(), true,
        BlockStateProperties.f_61446_, false));
    /** furnace. */
    public static final Block f_50094_ = register(new Block("minecraft:furnace", VoxelShape.block(), VoxelShape.block(), true));
    /** smoker. */
    public static final Block f_50619_ = register(new Block("minecraft:smoker", VoxelShape.block(), VoxelShape.block(), true));
    /** blast furnace. */
    public static final Block f_50620_ = register(new Block("minecraft:blast_furnace", VoxelShape.block(), VoxelShape.block(), true));
    /** crafting table. */
    public static final Block f_50091_ = register(new Block("minecraft:crafting_table", VoxelShape.block(), VoxelShape.block(), false));
    /** ladder: a plate on the wall behind it (the side opposite its facing). */
    public static final Block f_50155_ = register(new HorizontalDirectionalBlock("minecraft:ladder", VoxelShape.block(), VoxelShape.block(), false,
            HorizontalDirectionalBlock.f_54117_, Direction.NORTH) {
        @Override
        public VoxelShape collisionShape(BlockState state) {
            return plate(state.m_61143_(f_54117_).m_122424_(), 3, 16);
        }

        @Override
        public VoxelShape outlineShape(BlockState state) {
            return collisionShape(state);
        }
    });
    /** vine: nothing to collide with. */
    public static final Block f_50191_ = register(new Block("minecraft:vine", VoxelShape.empty(), VoxelShape.boxes(new double[]{0, 0, 0, 16, 16, 1}), false));
    /** scaffolding: climbed through, so nothing to collide with here. */
    public static final Block f_50616_ = register(new Block("minecraft:scaffolding", VoxelShape.empty(), VoxelShape.block(), false));
    /** snow (one layer): too thin to collide with. */
    public static final Block f_50125_ = register(new Block("minecraft:snow", VoxelShape.empty(), VoxelShape.boxes(new double[]{0, 0, 0, 16, 2, 16}), false));

    // Host glue: the blocks the host builds with (the mod names none of them).
    public static final Block STONE = register(new Block("minecraft:stone", VoxelShape.block(), VoxelShape.block(), false));
    public static final Block OAK_PLANKS = register(new Block("minecraft:oak_planks", VoxelShape.block(), VoxelShape.block(), false));
    public static final Block GLASS = register(new Block("minecraft:glass", VoxelShape.block(), VoxelShape.block(), false));
    public static final Block RED_BED = register(new BedBlock("minecraft:red_bed"));
    public static final Block OAK_DOOR = register(new DoorBlock("minecraft:oak_door", "minecraft:block.wooden_door"));
    public static final Block OAK_TRAPDOOR = register(new TrapDoorBlock("minecraft:oak_trapdoor"));
    public static final Block OAK_FENCE_GATE = register(new FenceGateBlock("minecraft:oak_fence_gate"));
    public static final Block OAK_SLAB = register(new SlabBlock("minecraft:oak_slab"));
    public static final Block OAK_STAIRS = register(new StairBlock("minecraft:oak_stairs"));

    private Blocks() {
    }

    private static Block register(Block block) {
        BY_ID.put(block.id(), block);
        return block;
    }

    // Host glue: the block with this id ("stone" or "minecraft:stone"), or null.
    public static Block byName(String id) {
        return BY_ID.get(new ResourceLocation(id));
    }

    /**
     * Host glue: a block state from its text, e.g. "oak_slab[type=top]" or
     * "minecraft:red_bed[facing=east,part=head]"; properties left out keep their default values.
     * Throws IllegalArgumentException for an unknown block, property or value.
     */
    public static BlockState parse(String text) {
        String trimmed = text.trim();
        int open = trimmed.indexOf('[');
        String id = open < 0 ? trimmed : trimmed.substring(0, open);
        Block block = byName(id);
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        BlockState state = block.m_49966_();
        if (open < 0) return state;
        if (!trimmed.endsWith("]")) throw new IllegalArgumentException("Missing ] in " + text);
        String inside = trimmed.substring(open + 1, trimmed.length() - 1).trim();
        if (inside.isEmpty()) return state;
        for (String pair : inside.split(",")) {
            String[] parts = pair.split("=", 2);
            if (parts.length != 2) throw new IllegalArgumentException("Expected name=value, got " + pair);
            Property<?> property = block.properties().stream()
                .filter(candidate -> candidate.name().equals(parts[0].trim()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(block + " has no property " + parts[0].trim()));
            state = with(state, property, parts[1].trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.m_61124_(property, property.parse(value));
    }
}
