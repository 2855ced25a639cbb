package com.belbera.models.HelpSupport;

/**
 * Response of the capture post (sendCaptureDataIo).
 */
public class HelpSupport {
}
