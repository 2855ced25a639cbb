/*
 * Common response shape: status code, error flag with messages, message, and the data block.
 */
package com.belbera.models;

import java.util.List;

/**
 * Response of sign-in, sign-up, OTP, profile and artist config calls.
 */
public class Login {
    public int status_code;
    public boolean error;
    public List<String> error_messages;
    public String message;
    public ResponseData data;
}
