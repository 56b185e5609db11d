/*
 * Saved state of one player's registered home, stored in WorldData.homes under the owner's UUID.
 * HomeManager fills it from a forced scan or a promoted candidate and keeps the bed, sleep-day and
 * status fields current. The danger and event fields start at SAFE and IDLE.
 */
package com.melrofen.home;

import com.melrofen.danger.DangerStage;
import com.melrofen.event.FinalEventState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HomeData {
    public long homeId; public UUID ownerUuid; public String dimensionId;
    public BlockPosData centerPosition; public BlockPosData primaryBedPosition;
    public List<BlockPosData> knownBedPositions = new ArrayList<>(); public BoundsData boundingBox;
    public List<BlockPosData> entrancePositions = new ArrayList<>();
    public List<BlockPosData> sampledInteriorPositions = new ArrayList<>();
    public long registrationDay; public long lastSleepDay; public long lastVisitGameTime;
    public DangerStage dangerStage = DangerStage.SAFE; public int suspicionValue; public long eventCooldown;
    /**
     * bedMissingSince is -1 while the primary bed is present, otherwise the game time it was first
     * found missing; noBedActiveTicks counts time the owner spent near the home since then.
     */
    public long bedMissingSince = -1; public long noBedActiveTicks;
    public HomeStatus status = HomeStatus.REGISTERED; public boolean isRegistered = true;
    public boolean isAbandoned; public boolean isCompromised;
    public boolean isFinalEventActive; public FinalEventState eventState = FinalEventState.IDLE;
}
