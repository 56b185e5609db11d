/*
 * Stages of the replacement mob; the ordinal is what gets synced, so declaration order is part of
 * the data.
 */
package com.melrofen.entity;

public enum ReplacementState {
    DORMANT,
    OBSERVING,
    APPROACHING,
    WAITING_OUTSIDE,
    KNOCKING,
    BREACHING,
    ENTERING,
    SEARCHING,
    INVESTIGATING_SOUND,
    CHECKING_BED,
    LEAVING,
    AMBUSH_WAIT,
    FINAL_RUSH,
    ATTACKING,
    REPLACEMENT_COMPLETE,
    APPARITION_RUSH,
    VOICE_DETECTED
}
