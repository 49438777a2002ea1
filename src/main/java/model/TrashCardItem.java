/*
 * Holds the values one trash row needs. getDate returns the update date passed in, so the row's
 * date is whatever that column held when the row was read.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * A card row of the trash box. getDate is the update date, which moving a card to the trash sets.
 * Only title, update date and id are kept: nothing reads the rest back.
 */
public class TrashCardItem {
	private String title;
	private String updateDate;
	private int id;

	public TrashCardItem(String code, String title, String regDate, String updateDate, String viewDate, Drawable icon, int type, int id, String favorite) {
		this.title = title;
		this.updateDate = updateDate;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return updateDate;
	}
}
