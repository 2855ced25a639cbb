/*
 * Plain profile fields of the customer, with a list of badges; all text except the two
 * verification flags.
 */
package com.belbera.models;

import java.util.List;

/**
 * The signed-in customer, stored as JSON under "user_details".
 */
public class UserData {
    public String _id;
    public String first_name;
    public String last_name;
    public String email;
    public String gender;
    public String mobile;
    public String status;
    public String identity;
    public String last_visited;
    public String picture;
    public List<Badge> badges;
    /**
     * Primitive booleans, so they read false when unset.
     */
    public boolean mobile_verified;
    public boolean email_verified;

    /**
     * A badge earned by the user.
     */
    public static class Badge {
        public String icon;
        public String level;
        public String name;
        public String status;
    }
}
