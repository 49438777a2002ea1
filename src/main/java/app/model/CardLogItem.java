/*
 * Holds one history row for a list, built from a card row plus a log kind and log date; the
 * constructor drops every other argument, and the four getters return the kept values unchanged.
 */
package app.model;

import android.graphics.drawable.Drawable;

/**
 * A history row: a card and one of its log entries. getDate is the log date. Only title, id,
 * kind and log date are kept: nothing reads the rest back.
 */
public class CardLogItem {
	private String title;
	private int id;
	private String kind;
	private String logDate;

	public CardLogItem(String code, String title, String regDate, String updateDate, String viewDate, Drawable icon, int type, int id, String favorite, int linkId, String kind, String logDate) {
		this.title = title;
		this.id = id;
		this.kind = kind;
		this.logDate = logDate;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	public String getKind() {
		return kind;
	}

	public String getDate() {
		return logDate;
	}
}
