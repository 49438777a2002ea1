/*
 * Public, mutable references to the widgets of one card row; nothing here assigns them, so each is
 * null until set.
 */
package model;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardViewHolder {
	public TextView titleView;
	public TextView regDateView;
	public TextView updateDateView;
	public TextView viewDateView;
	public CheckBox favoriteCheck;
	public LinearLayout titleLayout;
	public ImageView iconView;
}
