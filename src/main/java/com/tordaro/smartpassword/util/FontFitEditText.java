/*
 * An EditText that shrinks its text one pixel at a time from the size it started with until the
 * text fits the width inside the padding. It refits whenever the width or the text changes.
 */
package com.tordaro.smartpassword.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class FontFitEditText extends androidx.appcompat.widget.AppCompatEditText {
    /**
     * This is captured once in the constructor, so every fit restarts from the initial size and
     * shorter text can grow back.
     */
    private float originalTextSize;

    public FontFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        saveOriginalTextSize();
    }

    private void fitTextToWidth(String text, int contentWidth)
    {
        // Width is 0 before layout, so fitting is skipped until onSizeChanged supplies a real
        // width.
        if (contentWidth > 0) {
            TextPaint textPaint = new TextPaint();
            textPaint.set(getPaint());
            float textSize = originalTextSize;
            int targetWidth = contentWidth - getPaddingLeft() - getPaddingRight();
            textPaint.setTextSize(textSize);

            // For example, 40px text measuring 300px against a 250px target drops to about 33px,
            // since measured width scales roughly with size.
            while (textPaint.measureText(text) > targetWidth) {
                textSize -= 1;
                textPaint.setTextSize(textSize);
            }
            // getTextSize returns pixels, so the unit must be PX to avoid being scaled a second
            // time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width affects the fit, so height-only changes are ignored.
        if(w != oldw) {
            fitTextToWidth(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitTextToWidth(text.toString(), getWidth());
    }

    private void saveOriginalTextSize() {
        originalTextSize = getTextSize();
    }
}
