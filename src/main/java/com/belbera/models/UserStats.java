package com.belbera.models;

/**
 * Response of the user meta stats (getUserMetaStats).
 */
public class UserStats {
}
