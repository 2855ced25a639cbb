/*
 * The only value carried is the customer's bucket code, inside data.
 */
package com.belbera.models;

/**
 * Response of the customer bucket list (getCustoomerBucketList).
 */
public class CustomerBucket {
    public Data data;

    public static class Data {
        /** "epu" or "efu"; SingletonUserInfo.isEpuUser reads it. */
        public String bucket;
    }
}
