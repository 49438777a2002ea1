/*
 * Holds the values one card row shows, exactly as passed to the constructor. The getters return
 * them unchanged. checked is also a public field, so it can change after construction, and
 * isChecked reads that same field.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * A card row of the card list and the favourites. code, type and favorite are taken but not kept:
 * nothing reads them back.
 */
public class CardItem {
	private String title;
	private String regDate;
	private String updateDate;
	private String viewDate;
	private Drawable icon;
	private int id;
	private int tint;
	public boolean checked;

	public CardItem(String code, String title, String regDate, String updateDate, String viewDate, Drawable icon, int type, int id, String favorite, int tint, boolean checked) {
		this.title = title;
		this.regDate = regDate;
		this.updateDate = updateDate;
		this.viewDate = viewDate;
		this.icon = icon;
		this.id = id;
		this.tint = tint;
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getViewDate() {
		return viewDate;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Boxes the primitive tint into an Integer, so the result is never null.
	 */
	public Integer getTint() {
		return tint;
	}
}
