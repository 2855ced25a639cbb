/*
 * One class for several shapes of item; the fields a shape does not use stay null.
 */
package com.belbera.models;

import java.util.List;

/**
 * A home section, a content item or a live event. A section has a type ("banner" with banners,
 * else a row of contents in a bucket); a null type marks the paging footer.
 */
public class BucketInnerContent {
    public String _id;
    public String type;
    public String name;
    public String value;
    /**
     * The price is held as text.
     */
    public String coins;
    public Photo photo;
    public Video video;
    public BucketDetails bucket;
    /**
     * The nested lists reuse this class: the banners of a "banner" section and the contents of a
     * row.
     */
    public List<BucketInnerContent> banners;
    public List<BucketInnerContent> contents;

    public static class Photo {
        public String cover;
        public String medium;
        public String thumb;
    }

    public static class Video {
        public String url;
        public String cover;
    }
}
