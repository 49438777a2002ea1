/*
 * A floating action button that the user drags with a finger, kept inside its parent minus its
 * layout margins. A press released within 10 pixels of where it started on both axes counts as a
 * click. The button registers itself as its own touch listener in the constructor.
 */
package com.tordaro.smartpassword.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MovableFloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton implements View.OnTouchListener {

    /**
     * These offsets hold the distance between the view's position and the finger at press time, so
     * the button keeps the same grab point while dragging.
     */
    private float viewOffsetX;
    private float viewOffsetY;
    private float touchStartX;
    private float touchStartY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The layout params must be MarginLayoutParams; any other type throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                // For example, with the view at x=100 and the finger at raw x=150, the offset is
                // -50. Moving the finger to 200 then places the view at x=150.
                viewOffsetX = view.getX() - touchStartX;
                viewOffsetY = view.getY() - touchStartY;
                return true;
            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();
                // Raw coordinates are screen-based, so the offset converts them back to the view's
                // x and y.
                float newX = event.getRawX() + viewOffsetX;
                newX = Math.max(lp.leftMargin, newX); // Don't allow the FAB past the left hand side
                // of the parent
                newX = Math.min(parentWidth - viewWidth - lp.rightMargin, newX); // Don't allow
                // the FAB past the right hand side of the parent
                float newY = event.getRawY() + viewOffsetY;
                newY = Math.max(lp.topMargin, newY); // Don't allow the FAB past the top of the parent
                // With a parent 1000px high, a view 100px high and a 16px bottom margin, y is
                // capped at 884.
                newY = Math.min(parentHeight - viewHeight - lp.bottomMargin, newY); // Don't allow
                // the FAB past the bottom of the parent
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                // Animating with duration 0 moves the view at once on each move event.
                return true;
            case MotionEvent.ACTION_UP:
                float diffX = event.getRawX() - touchStartX;
                float diffY = event.getRawY() - touchStartY;
                // Movement under 10px on both axes still counts as a tap, so a 9px wobble triggers
                // performClick.
                if (Math.abs(diffX) < 10f && Math.abs(diffY) < 10f) {
                    return performClick();
                }
                return true;
        }
        // Other actions, such as cancel, fall through to the default touch handling.
        return super.onTouchEvent(event);
    }

    private void setupTouchListener() {
        setOnTouchListener(this);
    }
}
