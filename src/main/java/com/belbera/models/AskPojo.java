package com.belbera.models;

/**
 * Response of the artist-questions list (getArtistQuestions).
 */
public class AskPojo {
}
