/*
 * Public references to one template row's title, count and icon views, null until assigned.
 */
package model;

import android.widget.ImageView;
import android.widget.TextView;

public class TemplateViewHolder {
	public TextView titleView;
	public TextView countView;
	public ImageView iconView;
}
