/*
 * Holds the single content item of a detail response.
 */
package com.belbera.models;

/**
 * Data of a content detail response.
 */
public class NotificationData {
    public BucketInnerContent content;
}
