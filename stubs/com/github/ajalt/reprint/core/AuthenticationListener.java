package com.github.ajalt.reprint.core;

/** Stand-in for Reprint's authentication callback. */
public interface AuthenticationListener {

    void onSuccess(int moduleTag);

    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);
}
