/*
 * Holds the sticker id, its thumbnail under photo.thumb, its coin price and a type; coins is
 * boxed, so it can be null.
 */
package com.belbera.models.gifts;

/**
 * A gift or sticker of the catalogue.
 */
public class GiftsPackItem {
    public String _id;
    public Photo photo;
    public Integer coins;
    public String type;

    public static class Photo {
        public String thumb;
    }
}
