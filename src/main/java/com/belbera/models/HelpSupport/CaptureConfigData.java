package com.belbera.models.HelpSupport;

/**
 * Response of the config fetch (getConfigData).
 */
public class CaptureConfigData {
}
