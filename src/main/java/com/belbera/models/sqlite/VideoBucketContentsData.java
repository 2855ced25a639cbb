/*
 * Adds the playable video_url and the resume position, as text, to the content fields.
 */
package com.belbera.models.sqlite;

/**
 * A video to play, with the position to resume from ("0" plays from the start).
 */
public class VideoBucketContentsData extends BucketContentsData {
    public String video_url;
    public String partial_play_duration;
}
