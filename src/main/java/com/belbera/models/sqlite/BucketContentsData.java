/*
 * Holds the fields of one content item; coins is text, and three fields give its cover, medium
 * thumbnail and video cover.
 */
package com.belbera.models.sqlite;

/**
 * A content item as the home rows and banners show and open it.
 */
public class BucketContentsData {
    public String _id;
    public String type;
    public String name;
    public String code;
    public String coins;
    public String photo_cover;
    public String photo_thumb_m;
    public String video_cover;
}
