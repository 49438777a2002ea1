package dialogs;

/** Replacement for the dialog library's button names: the button a MessageDialog callback is called for. */
public enum DialogButton {
    POSITIVE,
    NEGATIVE
}
