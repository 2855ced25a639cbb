/*
 * One comment: the author's name, the text or sticker URL, the relative time and the kind.
 */
package com.belbera.models;

/**
 * One comment or reply; type is "text" or "stickers" (comment then holds the sticker URL).
 */
public class CommentList {
    public String customer_name;
    public String comment;
    public String date_diff_for_human;
    public String type;
}
