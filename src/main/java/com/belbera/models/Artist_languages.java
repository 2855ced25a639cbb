/*
 * A language entry: an id and a display name.
 */
package com.belbera.models;

/**
 * A language the artist takes private video calls in.
 */
public class Artist_languages {
    public String _id;
    public String name;
}
