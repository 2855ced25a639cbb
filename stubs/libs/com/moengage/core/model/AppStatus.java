/* Stand-in for MoEngage's com.moengage.core.model.AppStatus (the SDK is served by no registry here). */
package com.moengage.core.model;

/**
 * Whether the app was freshly installed or updated.
 */
public enum AppStatus {
    INSTALL,
    UPDATE
}
