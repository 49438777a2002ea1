package com.github.ajalt.reprint.core;

/**
 * Stand-in for Reprint, the fingerprint sensor: no hardware and no fingerprint registered unless a
 * test sets the sensor with setSensor; authenticate answers at once as the sensor is set.
 */
public class Reprint {

    private static boolean hardwarePresent = false;
    private static boolean fingerprintRegistered = false;
    private static boolean fingerAccepted = false;

    /** Only tests call this, to stand for a device's sensor and the finger laid on it. */
    public static void setSensor(boolean hardwarePresent, boolean fingerprintRegistered, boolean fingerAccepted) {
        Reprint.hardwarePresent = hardwarePresent;
        Reprint.fingerprintRegistered = fingerprintRegistered;
        Reprint.fingerAccepted = fingerAccepted;
    }

    public static boolean isHardwarePresent() {
        return hardwarePresent;
    }

    public static boolean hasFingerprintRegistered() {
        return fingerprintRegistered;
    }

    public static void authenticate(AuthenticationListener listener) {
        if (!hardwarePresent) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, "No fingerprint sensor", 0, 0);
        } else if (!fingerprintRegistered) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true, "No fingerprint registered", 0, 0);
        } else if (fingerAccepted) {
            listener.onSuccess(0);
        } else {
            listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "Fingerprint not recognized", 0, 0);
        }
    }

    /**
     * Empty here; in Reprint this stops a running authentication, and this class never leaves one
     * running.
     */
    public static void cancelAuthentication() {
    }
}
