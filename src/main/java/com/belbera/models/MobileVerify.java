/*
 * Request body for an OTP check with four fields, all set through the constructor.
 */
package com.belbera.models;

/**
 * JSON body of an OTP check: the login type, the email or number, the activity and the code.
 */
public class MobileVerify {
    public String type;
    public String data;
    public String activity;
    /**
     * The code is held as an int, not as text.
     */
    public int otp;

    public MobileVerify(String type, String data, String activity, int otp) {
        this.type = type;
        this.data = data;
        this.activity = activity;
        this.otp = otp;
    }
}
