// Stand-in for Minecraft's BlockStateProperties (net.minecraft.world.level.block.state.properties): the shared properties the mod names, plus those the stand-in blocks use.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    /** open (doors, trapdoors, fence gates, barrels). */
    public static final BooleanProperty f_61446_ = BooleanProperty.named("open");
    /** type (slabs). */
    public static final EnumProperty<SlabType> f_61397_ = EnumProperty.named("type", SlabType.class);

    // Host glue: the other shared properties of the stand-in blocks.
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.horizontal("facing");
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.named("part", BedPart.class);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.named("half", DoubleBlockHalf.class);

    private BlockStateProperties() {
    }
}
