package com.afollestad.materialdialogs;

/** Replacement for the dialog library's button names: the button a MaterialDialog callback is called for. */
public enum DialogAction {
    POSITIVE,
    /**
     * There is no NEUTRAL value here, unlike the library's enum, which has one.
     */
    NEGATIVE
}
