/*
 * Public references to one trash row's widgets, each null until a caller assigns it.
 */
package model;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TrashCardViewHolder {
	public TextView title;
	public TextView date;
	public CheckBox check;
	public LinearLayout background;
}
