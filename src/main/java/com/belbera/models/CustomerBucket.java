package com.belbera.models;

/**
 * Response of the customer bucket list (getCustoomerBucketList).
 */
public class CustomerBucket {
}
