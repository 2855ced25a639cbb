package com.belbera.models;

/**
 * Response of the leaderboards (getLeaderboards).
 */
public class TopFanBean {
}
