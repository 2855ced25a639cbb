/*
 * Wrapper with status, message and data holding one content item.
 */
package com.belbera.models;

/**
 * Response of the content detail call.
 */
public class Notification {
    public int status_code;
    public String message;
    public NotificationData data;
}
