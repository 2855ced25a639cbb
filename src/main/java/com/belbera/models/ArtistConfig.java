/*
 * Plain fields that mirror the artist config JSON, each area in its own nested class: page links,
 * the greeting price with its video, private video call pricing and languages, and the wardrobe
 * delivery note.
 */
package com.belbera.models;

import java.util.List;

/**
 * Artist configuration, stored as JSON under "artist_info".
 */
public class ArtistConfig {
    public StaticUrl static_url;
    public Shoutout shoutout;
    public PrivateVideoCall private_video_call;
    public Wardrobe wardrobe;
    public String created_at;

    /**
     * Web pages of the policies and guides.
     */
    public static class StaticUrl {
        public String privacy_policy;
        public String process_flow;
        public String cancellation_refund_policy;
        public String terms_conditions;
        public String shoutouts;
        public String faqs;
    }

    /**
     * Greeting price and its how-it-works video.
     */
    public static class Shoutout {
        /**
         * The greeting price is held as text, not as a number.
         */
        public String greeting_coins;
        public HowToVideo how_to_video;
    }

    public static class HowToVideo {
        public String url;
        public String cover;
    }

    /**
     * Private video call price, fixed duration or ratecards, and languages.
     */
    public static class PrivateVideoCall {
        public int coins;
        /**
         * Boxed, so it can be null, unlike the int coins field beside it, which reads 0 when
         * unset.
         */
        public Integer time_interval;
        public List<Ratecard> ratecard;
        public List<Artist_languages> languages;

        /**
         * One duration with its price; default_ratecard marks the preselected one.
         */
        public static class Ratecard {
            public Integer duration;
            public int coins;
            /**
             * Boxed, so it can be null as well as true or false.
             */
            public Boolean default_ratecard;
        }
    }

    public static class Wardrobe {
        public String delivery_note;
    }
}
