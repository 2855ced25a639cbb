/*
 * Holds a sticker's id, thumbnail, type and boxed coins, which may be null as well as a number.
 */
package com.belbera.models.sqlite;

/**
 * A sticker as stored and shown; coins of 0 or less make it free.
 */
public class GoLiveGiftsItem {
    public String _id;
    public String thumb;
    public Integer coins;
    public String type;
}
