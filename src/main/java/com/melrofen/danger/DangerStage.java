package com.melrofen.danger;

/**
 * Danger stages in rising order. Callers compare them by ordinal, so the order is the level 0..5.
 */
public enum DangerStage {
    SAFE,
    OBSERVING,
    APPROACHING,
    TESTING,
    PRE_BREACH,
    FINAL_INTRUSION;

    public static DangerStage fromLevel(int level) {
        DangerStage[] stages = values();
        return stages[Math.max(0, Math.min(stages.length - 1, level))];
    }
}
