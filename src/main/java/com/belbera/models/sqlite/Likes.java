/*
 * Keeps all liked ids in one text column; the setter only replaces that whole value.
 */
package com.belbera.models.sqlite;

/**
 * Row of the liked content ids, kept as JSON text.
 */
public class Likes {
    public String like_content_ids;

    public void setLike_content_ids(String like_content_ids) {
        this.like_content_ids = like_content_ids;
    }
}
