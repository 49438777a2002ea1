/*
 * Holds one template row's title, item count, icon, card index and tint as given, and the getters
 * return them unchanged.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * A template row of the templates list and dialog. code is taken but not kept: nothing reads it
 * back.
 */
public class TemplateItem {
	private String title;
	private String count;
	private Drawable icon;
	private int cardIndex;
	private int tint;

	public TemplateItem(String code, String title, String count, Drawable icon, int cardIndex, int tint) {
		this.title = title;
		this.count = count;
		this.icon = icon;
		this.cardIndex = cardIndex;
		this.tint = tint;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the count as the string it was given; no number is parsed or checked here.
	 */
	public String getItemCount() {
		return count;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getCardIndex() {
		return cardIndex;
	}

	public int getTint() {
		return tint;
	}
}
