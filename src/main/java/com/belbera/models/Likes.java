package com.belbera.models;

/**
 * Response of postLikes and updateDeviceInfo.
 */
public class Likes {
}
