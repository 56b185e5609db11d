/*
 * Outcome of one home scan handed to HomeManager.handleScan; validInterior decides whether
 * anything is stored, and traversedNodes is what sameSpace matches earlier samples against.
 */
package com.melrofen.home;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record HomeScanResult(BlockPos bedPosition, BlockPos center, BoundingBox bounds, Set<BlockPos> entrances,
        List<BlockPos> interiorSamples, Set<Long> traversedNodes, int interiorNodes, double boundaryRatio,
        double skyExposureRatio, boolean nodeLimitReached, boolean validInterior) {}
