/*
 * Names the stages of the final event as plain constants with no data or behavior.
 */
package com.melrofen.event;

public enum FinalEventState {
    IDLE,
    SLEEP_BLOCKED,
    SILENCE,
    FIRST_KNOCK,
    SECOND_SIGNAL,
    HIDE_PROMPT,
    BREACH,
    SEARCH,
    BED_CHECK,
    FAKE_EXIT,
    WAIT_FOR_PLAYER,
    FINAL_RUSH,
    JUMPSCARE,
    REPLACED,
    CLEANUP
}
