/*
 * Mutable per-player record of a possible home, held in WorldData.candidates until HomeManager
 * promotes or replaces it.
 */
package com.melrofen.home;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HomeCandidate {
    public UUID playerUuid; public String dimensionId; public BlockPosData firstBedPosition;
    public BlockPosData candidateCenter; public BoundsData candidateBounds;
    public List<BlockPosData> detectedEntrancePositions = new ArrayList<>();
    public List<BlockPosData> sampledInteriorPositions = new ArrayList<>();
    /**
     * A confirmationStartGameTime of 0 or less counts as unset.
     */
    public long firstSleepDay; public long lastSleepDay; public long confirmationStartGameTime; public int sleepCount = 1;
}
