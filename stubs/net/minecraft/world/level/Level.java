// Stand-in for Minecraft's Level (net.minecraft.world.level): blocks, entities, time and sounds of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import standin.HostOut;

public abstract class Level implements BlockGetter {
    /** The overworld's key. */
    public static final ResourceKey<Level> f_46428_ =
        ResourceKey.of(new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));

    /** Block flag: neighbours get no shape update, so the other half of a bed or door is left as it is. */
    private static final int NO_SHAPE_UPDATE = 16;

    /** Whether this is the client's view of the world. */
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    private final World world;

    /** What the server's level and the client's view of it share. */
    private static final class World {
        final int minY;
        final int maxY;
        // Block states by column (x, z packed), then by height. Missing entries are air.
        final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
        final List<Entity> entities = new ArrayList<>();
        long gameTime;
        long dayTime;

        World(int minY, int maxY) {
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    /** A new, empty world of the overworld's height (y from -64 up to, not including, 320). */
    protected Level(ResourceKey<Level> dimension) {
        this.f_46443_ = false;
        this.dimension = dimension;
        this.world = new World(-64, 320);
    }

    /** The client's view of another level: the same blocks, entities and time. */
    protected Level(Level serverLevel) {
        this.f_46443_ = true;
        this.dimension = serverLevel.dimension;
        this.world = serverLevel.world;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    // ---- blocks ----

    /** The lowest y blocks can be at. */
    public int m_141937_() {
        return world.minY;
    }

    /** The y just above the highest block position (exclusive). */
    public int m_151558_() {
        return world.maxY;
    }

    private boolean outsideHeight(BlockPos pos) {
        return pos.m_123342_() < world.minY || pos.m_123342_() >= world.maxY;
    }

    /** Whether the chunk at the position is loaded; every chunk within the height limits is. */
    public boolean m_46805_(BlockPos pos) {
        return !outsideHeight(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        TreeMap<Integer, BlockState> column = world.columns.get(columnKey(pos.m_123341_(), pos.m_123343_()));
        BlockState state = column == null ? null : column.get(pos.m_123342_());
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /**
     * Puts the state at the position. Returns false outside the height limits or when the state is
     * already there. Unless the flags hold 16, the other half of a bed or door follows, as
     * neighbour updates do: a bed half or door half that goes takes its partner with it, and a door
     * half that opens or closes swings its partner too.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (outsideHeight(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        put(pos, state);
        if ((flags & NO_SHAPE_UPDATE) == 0) updatePartner(pos, old, state);
        return true;
    }

    private void put(BlockPos pos, BlockState state) {
        long key = columnKey(pos.m_123341_(), pos.m_123343_());
        if (state.m_60795_()) {
            TreeMap<Integer, BlockState> column = world.columns.get(key);
            if (column == null) return;
            column.remove(pos.m_123342_());
            if (column.isEmpty()) world.columns.remove(key);
        } else {
            world.columns.computeIfAbsent(key, ignored -> new TreeMap<>()).put(pos.m_123342_(), state);
        }
    }

    private void updatePartner(BlockPos pos, BlockState old, BlockState now) {
        if (old.m_60734_() instanceof BedBlock && !now.m_60713_(old.m_60734_())) {
            Direction facing = old.m_61143_(BedBlock.f_54117_);
            BedPart part = old.m_61143_(BedBlock.f_49440_);
            BlockPos other = part == BedPart.HEAD ? pos.m_121945_(facing.m_122424_()) : pos.m_121945_(facing);
            BlockState partner = m_8055_(other);
            if (partner.m_60713_(old.m_60734_()) && partner.m_61143_(BedBlock.f_49440_) != part) {
                m_7731_(other, Blocks.f_50016_.m_49966_(), 3 | NO_SHAPE_UPDATE);
            }
        } else if (old.m_60734_() instanceof DoorBlock) {
            DoubleBlockHalf half = old.m_61143_(DoorBlock.HALF);
            BlockPos other = half == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            BlockState partner = m_8055_(other);
            if (!partner.m_60713_(old.m_60734_()) || partner.m_61143_(DoorBlock.HALF) == half) return;
            if (!now.m_60713_(old.m_60734_())) {
                m_7731_(other, Blocks.f_50016_.m_49966_(), 3 | NO_SHAPE_UPDATE);
            } else if (partner.m_61143_(DoorBlock.OPEN) != now.m_61143_(DoorBlock.OPEN)) {
                m_7731_(other, partner.m_61124_(DoorBlock.OPEN, now.m_61143_(DoorBlock.OPEN)), 3 | NO_SHAPE_UPDATE);
            }
        }
    }

    /** Whether the sky is open above the position: no block with a collision shape anywhere over it. */
    public boolean m_45527_(BlockPos pos) {
        TreeMap<Integer, BlockState> column = world.columns.get(columnKey(pos.m_123341_(), pos.m_123343_()));
        if (column == null) return true;
        NavigableMap<Integer, BlockState> above = column.tailMap(pos.m_123342_(), false);
        for (Map.Entry<Integer, BlockState> entry : above.entrySet()) {
            BlockPos at = new BlockPos(pos.m_123341_(), entry.getKey(), pos.m_123343_());
            if (!entry.getValue().m_60812_(this, at).m_83281_()) return false;
        }
        return true;
    }

    /** The chunk at chunk coordinates x, z. */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return new LevelChunk(this, chunkX, chunkZ);
    }

    // Host glue (for LevelChunk): the block entities of the blocks in one chunk.
    public Map<BlockPos, BlockEntity> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        world.columns.forEach((key, column) -> {
            int x = (int) (key >> 32);
            int z = (int) (long) key;
            if (x >> 4 != chunkX || z >> 4 != chunkZ) return;
            column.forEach((y, state) -> {
                if (state.m_155947_()) {
                    BlockPos pos = new BlockPos(x, y, z);
                    found.put(pos, new BlockEntity(pos, state));
                }
            });
        });
        return found;
    }

    /** A block event: for a chest, type 1 carries how many have it open, so its lid opens or closes. */
    public void m_7696_(BlockPos pos, Block block, int type, int data) {
        String where = " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        if (type == 1) {
            HostOut.line("[block] " + block + where + (data > 0 ? " opens" : " closes"));
        } else {
            HostOut.line("[block] " + block + where + " event " + type + " " + data);
        }
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    // Host glue: puts a bed (foot at `foot`, head one step along `facing`) or a closed door (lower half at `lower`).
    public void placeBed(BlockPos foot, Direction facing, Block bed) {
        BlockState state = bed.m_49966_().m_61124_(BedBlock.f_54117_, facing);
        m_7731_(foot, state.m_61124_(BedBlock.f_49440_, BedPart.FOOT), 3 | NO_SHAPE_UPDATE);
        m_7731_(foot.m_121945_(facing), state.m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3 | NO_SHAPE_UPDATE);
    }

    public void placeDoor(BlockPos lower, Direction facing, Block door) {
        BlockState state = door.m_49966_().m_61124_(DoorBlock.f_54117_, facing).m_61124_(BlockStateProperties.f_61446_, false);
        m_7731_(lower, state.m_61124_(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3 | NO_SHAPE_UPDATE);
        m_7731_(lower.m_7494_(), state.m_61124_(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3 | NO_SHAPE_UPDATE);
    }

    // ---- time ----

    public long m_46467_() {
        return world.gameTime;
    }

    public long m_46468_() {
        return world.dayTime;
    }

    // Host glue: one tick of time (game time and day time + 1), for the server's level tick.
    protected void advanceTime() {
        world.gameTime++;
        world.dayTime++;
    }

    // Host glue: sets the day time (the game time runs on unchanged).
    public void setDayTime(long dayTime) {
        world.dayTime = dayTime;
    }

    // ---- sounds ----

    /** Plays a sound at the block, heard by everyone near it except `except`. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        HostOut.line("[sound] " + sound.location() + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }

    // ---- entities ----

    /**
     * Adds a new entity. Posts EntityJoinLevelEvent first; a listener that cancels it keeps the
     * entity out. Returns whether it was added.
     */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || world.entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        world.entities.add(entity);
        return true;
    }

    /** The entities of the class whose boxes overlap the box and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity)) {
                T typed = type.cast(entity);
                if (entity.m_20191_().intersects(box) && filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    /** The player with the UUID in this level, or null. */
    public Player m_46003_(UUID id) {
        for (Entity entity : entities()) {
            if (entity instanceof Player player && entity.m_20148_().equals(id)) return player;
        }
        return null;
    }

    // Host glue: the entities in the level that are not removed, in the order they were added.
    public List<Entity> entities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : world.entities) {
            if (!entity.m_213877_()) live.add(entity);
        }
        return live;
    }

    // Host glue: ticks every entity that is not removed (m_8119_), then drops the removed ones.
    protected void tickEntities() {
        for (Entity entity : entities()) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        world.entities.removeIf(Entity::m_213877_);
    }
}
