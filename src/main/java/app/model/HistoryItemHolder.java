/*
 * Public references to one history row's widgets; each is null until a caller assigns it.
 */
package app.model;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HistoryItemHolder {
	public TextView sTitle;
	public TextView sDate;
	public TextView sKind;
	public CheckBox sCheck01;
	public LinearLayout listBackground;
}
