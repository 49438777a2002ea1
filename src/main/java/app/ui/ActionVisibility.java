/*
 * three visibility settings for actions: always, adaptive, never
 */
package app.ui;

public enum ActionVisibility
{
    ALWAYS,
    ADAPTIVE,
    NEVER
}
