/*
 * Public, mutable references to the widgets of one card row; nothing here assigns them, so each
 * stays null until a caller sets it.
 */
package app.model;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardViewHolder {
	public TextView titleText;
	public TextView regDateText;
	public TextView updateDateText;
	public TextView viewDateText;
	public CheckBox favoriteCheck;
	public LinearLayout titleInnerLayout;
	public ImageView iconImage;
}
