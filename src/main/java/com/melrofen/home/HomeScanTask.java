/*
 * Runs a breadth-first flood fill outward from the given start positions, within a box around the
 * bed, spreading only through passable blocks. As it goes it records the bounding extremes, the
 * entrances it finds, a few sample positions, and counts of neighbour faces. The owner calls tick
 * repeatedly, and each call inspects at most nodesProcessedPerTick queued positions. When the
 * queue empties or maxFloodFillNodes is reached, finish classifies the region and passes a single
 * HomeScanResult to the callback. The queued and visited sets, keyed by long position keys, stop
 * any position from being enqueued or inspected twice.
 */
package com.melrofen.home;

import com.melrofen.config.ModConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Incremental interior flood fill around a bed, processed a few nodes per tick. */
public final class HomeScanTask {

    /**
     * Upper bound on stored sample positions. inspect keeps early positions densely and later ones
     * sparsely until this many are held.
     */
    private static final int SAMPLE_LIMIT = 512;
    /**
     * The six face neighbours. A face that leaves the scan bounds counts as open frontier and a
     * blocked face counts as boundary. A face into an unloaded chunk counts as neither.
     */
    private static final int[][] DIRECTIONS = {
        {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };
    /**
     * Blocks in the melrofen:entrances tag count as entrances, alongside door, trapdoor and fence
     * gate blocks.
     */
    private static final TagKey<Block> ENTRANCES =
        TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("melrofen", "entrances"));

    private final ServerLevel world;
    private final BlockPos bed;
    private final ModConfig.HomeDetection config;
    private final Consumer<HomeScanResult> callback;
    private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
    /**
     * Mirrors the queue contents as long keys, so enqueueIfEligible can reject duplicates without
     * searching the deque. tick removes a key when its position is dequeued.
     */
    private final Set<Long> queued = new HashSet<>();
    /**
     * Positions already inspected. Its size is the scanned volume and is the count compared with
     * maxFloodFillNodes.
     */
    private final Set<Long> visited = new HashSet<>();
    private final Set<BlockPos> entrances = new HashSet<>();
    private final List<BlockPos> samples = new ArrayList<>();

    /**
     * Extremes start at the opposite integer limits, so the first inspected position sets all six.
     * If nothing is inspected, finish uses the bed block instead.
     */
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int minZ = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private int maxZ = Integer.MIN_VALUE;
    /**
     * Blocked faces and out-of-bounds faces, summed over every inspected position. Their ratio
     * decides how enclosed the region is.
     */
    private long boundaryFaces;
    private long openFrontierFaces;
    private int skyExposed;
    private boolean finished;

    public HomeScanTask(
        final ServerLevel world,
        final BlockPos bed,
        final Collection<BlockPos> starts,
        final ModConfig.HomeDetection config,
        final Consumer<HomeScanResult> callback
    ) {
        this.world = world;
        this.bed = bed.m_7949_();
        this.config = config;
        this.callback = callback;
        // Seeds the queue. Starts that are out of bounds, unloaded or not passable are dropped,
        // though a non-passable start that is an entrance is still recorded. If none qualify, the
        // first tick finishes with volume zero.
        starts.forEach(this::enqueueIfEligible);
    }

    public boolean tick() {
        if (finished) {
            return true;
        }

        // Processes at least one node per tick, even when the configured budget is zero or
        // negative.
        int budget = Math.max(1, config.nodesProcessedPerTick);
        while (budget-- > 0 && !queue.isEmpty() && visited.size() < config.maxFloodFillNodes) {
            BlockPos current = queue.removeFirst();
            queued.remove(current.m_121878_());
            // A position already inspected is skipped, but it has still used one unit of this
            // tick's budget.
            if (!visited.add(current.m_121878_())) {
                continue;
            }
            inspect(current);
        }

        // Finishes when nothing is left to scan or the node cap is reached. If positions are still
        // queued at the cap, finish marks the result truncated.
        if (queue.isEmpty() || visited.size() >= config.maxFloodFillNodes) {
            finish();
        }
        return finished;
    }

    private void inspect(final BlockPos pos) {
        minX = Math.min(minX, pos.m_123341_());
        minY = Math.min(minY, pos.m_123342_());
        minZ = Math.min(minZ, pos.m_123343_());
        maxX = Math.max(maxX, pos.m_123341_());
        maxY = Math.max(maxY, pos.m_123342_());
        maxZ = Math.max(maxZ, pos.m_123343_());
        if (world.m_45527_(pos)) {
            skyExposed++;
        }
        // Keeps every position while visited holds 32 or fewer, then only when the count is a
        // multiple of 64, such as the 64th, 128th and 192nd. visited already includes this
        // position, so the first sample is taken at size 1.
        if (samples.size() < SAMPLE_LIMIT && (visited.size() <= 32 || visited.size() % 64 == 0)) {
            samples.add(pos.m_7949_());
        }

        for (int[] d : DIRECTIONS) {
            BlockPos next = pos.m_7918_(d[0], d[1], d[2]);
            // A neighbour outside the scan box counts as an open face, so a region reaching the
            // edge of the box scores a lower boundary ratio.
            if (!inBounds(next)) {
                openFrontierFaces++;
                continue;
            }
            // A neighbour in an unloaded chunk is not read, so no chunk is loaded for it.
            if (!world.m_46805_(next)) {
                continue;
            }

            BlockState state = world.m_8055_(next);
            // Entrances are recorded whether or not they are passable. A passable one is also
            // enqueued, and the fill continues through it.
            if (isEntrance(state)) {
                entrances.add(next.m_7949_());
            }

            if (isPassable(next, state)) {
                enqueueIfEligible(next);
            } else {
                boundaryFaces++;
            }
        }
    }

    /**
     * Accepts a position only if it is in bounds, in a loaded chunk, neither visited nor queued,
     * and passable. A rejected entrance is still recorded.
     */
    private void enqueueIfEligible(final BlockPos pos) {
        if (!inBounds(pos) || !world.m_46805_(pos)) {
            return;
        }
        long key = pos.m_121878_();
        if (visited.contains(key) || queued.contains(key)) {
            return;
        }
        BlockState state = world.m_8055_(pos);
        if (!isPassable(pos, state)) {
            if (isEntrance(state)) {
                entrances.add(pos.m_7949_());
            }
            return;
        }
        queued.add(key);
        queue.addLast(pos.m_7949_());
    }

    /**
     * The horizontal limit is a square around the bed: with maxHorizontalRadius 8, x runs from the
     * bed's x minus 8 to plus 8, a span of 17 blocks. The limits above and below the bed are
     * separate, and the last two checks are inclusive at the bottom and exclusive at the top.
     */
    private boolean inBounds(final BlockPos pos) {
        return Math.abs(pos.m_123341_() - bed.m_123341_()) <= config.maxHorizontalRadius
            && Math.abs(pos.m_123343_() - bed.m_123343_()) <= config.maxHorizontalRadius
            && pos.m_123342_() - bed.m_123342_() <= config.maxUpDistance
            && bed.m_123342_() - pos.m_123342_() <= config.maxDownDistance
            && pos.m_123342_() >= world.m_141937_()
            && pos.m_123342_() < world.m_151558_();
    }

    private boolean isPassable(final BlockPos pos, final BlockState state) {
        // States matching the first check or one of the four listed blocks are passable without
        // their collision shape being tested.
        if (state.m_60795_() || state.m_60713_(Blocks.f_50155_) || state.m_60713_(Blocks.f_50191_) || state.m_60713_(Blocks.f_50616_) || state.m_60713_(Blocks.f_50125_)) {
            return true;
        }
        // Any other block is passable only when it has no collision shape.
        return state.m_60812_(world, pos).m_83281_();
    }

    private boolean isEntrance(final BlockState state) {
        return state.m_204336_(ENTRANCES)
            || state.m_60734_() instanceof DoorBlock
            || state.m_60734_() instanceof TrapDoorBlock
            || state.m_60734_() instanceof FenceGateBlock;
    }

    private void finish() {
        finished = true;
        int volume = visited.size();
        // The scan is truncated only when the cap was hit with work still queued. Reaching exactly
        // the cap with an empty queue counts as a complete scan.
        boolean truncated = volume >= config.maxFloodFillNodes && !queue.isEmpty();
        long frontier = boundaryFaces + openFrontierFaces;
        // The fraction of recorded faces that were blocked: 90 blocked and 10 open gives 0.9. With
        // no faces at all the ratio is 0, which fails any positive minimum.
        double boundaryRatio = frontier == 0L ? 0.0D : (double) boundaryFaces / frontier;
        // An empty scan counts as fully exposed (1.0), so it fails the sky check unless the
        // configured maximum is at least 1.
        double skyRatio = volume == 0 ? 1.0D : (double) skyExposed / volume;

        boolean interior = volume >= config.minimumInteriorNodes
            && boundaryRatio >= config.minimumBoundaryRatio
            && skyRatio <= config.maximumSkyExposureRatio;

        // A scan cut off by the node limit skips the minimum-size check.
        boolean cappedInterior = truncated
            && boundaryRatio >= config.minimumBoundaryRatio
            && skyRatio <= config.maximumSkyExposureRatio;

        boolean accepted = interior || cappedInterior;

        // The entrance requirement applies to both acceptance paths.
        if (config.requireEntrance) {
            accepted = accepted && !entrances.isEmpty();
        }

        // The box spans the inclusive extremes. An empty scan collapses it to the single bed
        // block.
        BoundingBox box = volume == 0
            ? new BoundingBox(bed)
            : new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
        // Integer midpoint of the box. With min x 3 and max x 8, the centre x is 11 / 2 = 5,
        // because division truncates.
        BlockPos centre = new BlockPos(
            (box.m_162395_() + box.m_162399_()) / 2,
            (box.m_162396_() + box.m_162400_()) / 2,
            (box.m_162398_() + box.m_162401_()) / 2
        );

        // The collections are passed as copies, so later changes to this task's sets do not reach
        // the result.
        callback.accept(new HomeScanResult(
            bed,
            centre,
            box,
            Set.copyOf(entrances),
            List.copyOf(samples),
            Set.copyOf(visited),
            volume,
            boundaryRatio,
            skyRatio,
            truncated,
            accepted
        ));
    }
}
