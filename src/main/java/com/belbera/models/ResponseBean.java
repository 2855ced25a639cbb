/*
 * The smallest response shape: a status code and a message.
 */
package com.belbera.models;

/**
 * Plain status and message response.
 */
public class ResponseBean {
    public int status_code;
    public String message;
}
