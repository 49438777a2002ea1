package com.sasank.roundedhorizontalprogress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Replacement for the rounded horizontal progress bar library: a horizontal ProgressBar whose colours can be set. */
public class RoundedHorizontalProgressBar extends ProgressBar {

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        // Platform horizontal style, so the ends are not rounded as in the library.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Colours the track and the bar (colour values, not resource ids). */
    public void setProgressColors(int backgroundColor, int progressColor) {
        setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        setProgressTintList(ColorStateList.valueOf(progressColor));
    }
}
