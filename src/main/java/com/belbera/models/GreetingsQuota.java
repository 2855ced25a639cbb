/*
 * The only number read is data.shoutout.quota_remaining, reached through two nested classes.
 */
package com.belbera.models;

/**
 * Response of the greetings quota; quota_remaining below 1 sends the user to the waitlist.
 */
public class GreetingsQuota {
    public int status_code;
    public String message;
    public Data data;

    public static class Data {
        public Shoutout shoutout;
    }

    public static class Shoutout {
        public int quota_remaining;
    }
}
