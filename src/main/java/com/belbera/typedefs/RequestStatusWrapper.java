/*
 * Carries an int status that starts at -1, plus a source-retained Code annotation.
 */
package com.belbera.typedefs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RequestStatusWrapper {

    public int status = -1;

    @Retention(RetentionPolicy.SOURCE)
    public  @interface Code {
    }
}
