/*
 * One reward entry: an event name and its coins, both held as text.
 */
package com.belbera.models;

/**
 * Coins rewarded for an event, stored as a list under "reward_program".
 */
public class RewardProgram {
    public String event;
    public String coins;
}
