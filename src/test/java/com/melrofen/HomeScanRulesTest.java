/*
 * Tests HomeScanTask, a flood fill from start positions around the bed at 2 65 4 that works
 * through a node budget on each tick() and hands one HomeScanResult to its callback when done.
 * scan() builds a task and calls tick() until it returns true. It stores in ticks how many calls
 * that took and checks that the result arrives only then, and only once. The tests vary the
 * ModConfig.HomeDetection limits and the blocks of the test house, then read the volume, ratios,
 * bounds and entrances.
 */
package com.melrofen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrofen.config.ModConfig;
import com.melrofen.home.HomeScanResult;
import com.melrofen.home.HomeScanTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.junit.jupiter.api.Test;

class HomeScanRulesTest {
    private static final BlockPos BED = new BlockPos(2, 65, 4);
    private static final BlockPos DOOR = new BlockPos(3, 65, 0);
    /**
     * Filled by the task's callback and cleared at the start of every scan.
     */
    private final List<HomeScanResult> results = new ArrayList<>();
    /**
     * Number of tick() calls the last scan needed, counting the one that returned true.
     */
    private int ticks;

    private HomeScanResult scan(TestWorld world, ModConfig.HomeDetection config, BlockPos... starts) {
        results.clear();
        HomeScanTask task = new HomeScanTask(world.host.server.m_129783_(), BED,
                List.of(starts.length == 0 ? new BlockPos[] {BED.m_7494_()} : starts), config, results::add);
        // No result may arrive before the finishing call; the bound of 1000 stops a scan that
        // never ends.
        for (ticks = 1; !task.tick(); ticks++) assertTrue(results.isEmpty() && ticks < 1000);
        // A finished task keeps returning true without calling back again.
        assertTrue(task.tick());
        assertEquals(1, results.size());
        return results.get(0);
    }

    /** nodesProcessedPerTick bounds each tick's work (at least one node); the callback runs once, at the end. */
    @Test
    void nodeBudgetSpreadsTheScanOverTicks() {
        try (TestWorld world = new TestWorld()) {
            ModConfig.HomeDetection config = new ModConfig.HomeDetection();
            // The default budget covers all 73 interior nodes in one tick; 10 per tick needs
            // ceil(73 / 10) = 8 ticks; a budget of 0 still processes one node per tick, so 73
            // ticks.
            assertEquals(73, scan(world, config).interiorNodes());
            assertEquals(1, ticks);
            config.nodesProcessedPerTick = 10;
            assertEquals(73, scan(world, config).interiorNodes());
            assertEquals(8, ticks);
            config.nodesProcessedPerTick = 0;
            scan(world, config);
            assertEquals(73, ticks);
        }
    }

    /** The node limit truncates the scan, and a truncated scan is accepted without the minimum size. */
    @Test
    void nodeLimitGivesCappedInterior() {
        try (TestWorld world = new TestWorld()) {
            ModConfig.HomeDetection config = new ModConfig.HomeDetection();
            config.minimumInteriorNodes = 100;
            config.requireEntrance = false;
            config.maxFloodFillNodes = 20;
            HomeScanResult capped = scan(world, config);
            // Cut at 20 nodes, the result is flagged and accepted although it is under the minimum
            // of 100. A limit of exactly 73 is not flagged, so the full 73-node interior fails
            // that minimum.
            assertEquals(20, capped.interiorNodes());
            assertTrue(capped.nodeLimitReached());
            assertTrue(capped.validInterior());
            config.maxFloodFillNodes = 73;
            HomeScanResult exact = scan(world, config);
            assertFalse(exact.nodeLimitReached());
            assertFalse(exact.validInterior());
        }
    }

    /** Sky-exposed nodes fail maximumSkyExposureRatio; faces leaving the search box lower the boundary ratio. */
    @Test
    void roofAndWallsSetTheRatios() {
        try (TestWorld world = new TestWorld()) {
            ModConfig.HomeDetection config = new ModConfig.HomeDetection();
            config.maxHorizontalRadius = 4;
            config.minimumBoundaryRatio = 0.995;
            HomeScanResult closed = scan(world, config);
            assertEquals(1.0, closed.boundaryRatio());
            assertEquals(0.0, closed.skyExposureRatio());
            assertTrue(closed.validInterior());
            // Opening one wall block at 6 66 3 lets the fill leave through it, and the faces at
            // the search box's edge lower the ratio below 0.995.
            world.run("set 6 66 3 air");
            HomeScanResult opened = scan(world, config);
            assertTrue(opened.boundaryRatio() < 0.995);
            assertFalse(opened.validInterior());
            // A fresh config with the default radius and no boundary minimum isolates the sky
            // test.
            ModConfig.HomeDetection roofless = new ModConfig.HomeDetection();
            roofless.minimumBoundaryRatio = 0;
            // Clearing y 68 over x and z from 1 to 5 removes the roof; the fill then runs into the
            // node limit, with more than 35% of its nodes exposed to the sky.
            for (int x = 1; x < 6; x++) for (int z = 1; z < 6; z++) world.run("set " + x + " 68 " + z + " air");
            HomeScanResult sky = scan(world, roofless);
            assertTrue(sky.nodeLimitReached());
            assertTrue(sky.skyExposureRatio() > 0.35);
            assertFalse(sky.validInterior());
        }
    }

    /** With requireEntrance a space without door is refused; without it the same space is accepted. */
    @Test
    void entranceRequiredOnlyWhenConfigured() {
        try (TestWorld world = new TestWorld()) {
            ModConfig.HomeDetection config = new ModConfig.HomeDetection();
            // The door at 3 65 0 counts, together with the block above it, as two entrances.
            assertEquals(Set.of(DOOR, DOOR.m_7494_()), scan(world, config).entrances());
            world.run("set 3 65 0 oak_planks", "set 3 66 0 oak_planks");
            HomeScanResult walled = scan(world, config);
            assertTrue(walled.entrances().isEmpty());
            assertFalse(walled.validInterior());
            config.requireEntrance = false;
            assertTrue(scan(world, config).validInterior());
        }
    }

    /** No eligible start: done on the first tick with volume 0, sky ratio 1, the bed's box; a blocking door start is still an entrance. */
    @Test
    void scanWithoutEligibleStartIsEmpty() {
        try (TestWorld world = new TestWorld()) {
            // The bed and the door are not eligible starts, and neither is 2 65 90, so the fill
            // never runs; the door start is still recorded as an entrance.
            HomeScanResult empty = scan(world, new ModConfig.HomeDetection(), BED, DOOR, new BlockPos(2, 65, 90));
            assertEquals(1, ticks);
            assertEquals(0, empty.interiorNodes());
            assertEquals(1.0, empty.skyExposureRatio());
            assertEquals(0.0, empty.boundaryRatio());
            BoundingBox box = empty.bounds();
            assertArrayEquals(new int[] {2, 65, 4, 2, 65, 4},
                    new int[] {box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()});
            assertEquals(BED, empty.center());
            assertEquals(Set.of(DOOR), empty.entrances());
            assertFalse(empty.validInterior());
        }
    }
}
