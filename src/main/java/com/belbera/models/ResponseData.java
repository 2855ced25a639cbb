/*
 * Data block of a login. It holds the session token, the user, the ids the user owns, the wallet
 * balance and the artist config, each kind in its own field.
 */
package com.belbera.models;

import java.util.List;

/**
 * Data of a Login response: session token, user, ids owned by the user and artist config.
 */
public class ResponseData {
    public String token;
    public Reward reward;
    public MetaIds metaids;
    public UserData customer;
    /**
     * Set when the response comes from logging in again rather than a first sign-in.
     */
    public boolean re_loggedin;
    public CoinsXp coinsxp;
    public ArtistConfig artistconfig;

    /**
     * Coins given for this login or sign-up.
     */
    public static class Reward {
        /**
         * The reward amount is held as text.
         */
        public String coins;
    }

    /**
     * Ids of what the user liked or bought, and the direct line room.
     */
    public static class MetaIds {
        public String directline_room_id;
        /**
         * Each list holds ids as strings, one per liked or bought item.
         */
        public List<String> like_content_ids;
        public List<String> purchase_content_ids;
        public List<String> purchase_stickers;
    }

    /**
     * Wallet balance at login.
     */
    public static class CoinsXp {
        public String coins;
    }
}
