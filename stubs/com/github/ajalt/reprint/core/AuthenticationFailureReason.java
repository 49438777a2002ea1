package com.github.ajalt.reprint.core;

/** Stand-in for Reprint's failure reasons: the ones the sensor stand-in gives. */
public enum AuthenticationFailureReason {
    NO_HARDWARE,
    NO_FINGERPRINTS_REGISTERED,
    /**
     * Reprint has more reasons, such as TIMEOUT and LOCKED_OUT.
     */
    AUTHENTICATION_FAILED
}
