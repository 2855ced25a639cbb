package com.belbera.models.agoramodel;

/**
 * Response of the live video key request (getAgoraKey).
 */
public class AgoraMain {
}
