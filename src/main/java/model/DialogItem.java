/*
 * Immutable pair of a label and an icon resource id for one dialog entry.
 */
package model;

public class DialogItem {
	public final String text;
	public final int iconResId;

	public DialogItem(String text, int iconResId) {
		this.text = text;
		this.iconResId = iconResId;
	}
}
