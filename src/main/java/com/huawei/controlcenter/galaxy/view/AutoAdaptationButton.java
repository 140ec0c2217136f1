/*
 * Shrinks the button's text after each draw so that the measured text plus horizontal padding fits
 * the view width. It only shrinks the text and never enlarges it again.
 */
package com.huawei.controlcenter.galaxy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Implements of AutoAdaptationButton.
 *
 */
public class AutoAdaptationButton extends AppCompatButton {
    public AutoAdaptationButton(Context context) {
        super(context);
    }

    public AutoAdaptationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAdaptationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void autoAdaptationText() {
        TextPaint paint = getPaint();
        paint.setTypeface(getTypeface());
        paint.setTextSize(getTextSize());
        // Padding counts in the width, so the ratio below scales the whole sum. For example, width
        // 200 with text 230 and padding 20 gives 250, and a 40px size becomes floor(40 × 0.8) =
        // 32px.
        float textWidth = paint.measureText(getText().toString()) + getPaddingLeft() + getPaddingRight();
        if (textWidth > getWidth()) {
            float percentage = getWidth() / textWidth;
            float textSize = (float) Math.floor(getTextSize() * percentage);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The check runs after the framework draw, so a reduced size shows on a later pass.
        autoAdaptationText();
    }
}
