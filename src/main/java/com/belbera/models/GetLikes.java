package com.belbera.models;

/**
 * Response of the content likes list (getContentLikes).
 */
public class GetLikes {
}
