/*
 * The loop ends when AppHost.next finds no queued intent, that is, when a screen starts nothing by
 * itself. print walks each window's view tree depth first.
 */
package com.tordaro.smartpassword;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the app in its host by the manifest's launcher intent, follows
 * the screens it opens by itself, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        for (Activity screen = AppHost.launch(); screen != null; screen = AppHost.next(screen)) {
            System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
            print(screen.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden view returns before the recursion, so nothing inside it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets instead; a view with neither text nor
            // hint prints nothing.
            if (text.length() > 0) System.out.println("   " + text.getText());
            else if (text.getHint() != null) System.out.println("   [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
