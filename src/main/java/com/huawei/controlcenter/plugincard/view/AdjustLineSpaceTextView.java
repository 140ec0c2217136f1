package com.huawei.controlcenter.plugincard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.controlcenter.util.HwLog;

/*
 * 文件名：自定义TextView，主要用于调整文本行高
 */
@SuppressLint("AppCompatCustomView")
public class AdjustLineSpaceTextView extends TextView {
    /*
     * 需要调整的行高内部类
     *
     */
    static class AdjustLineHeightSpan implements LineHeightSpan {
        /**
         * Target height in pixels, taken from getLineHeight() when setCustomText creates the span.
         */
        private final int lineHeight;

        AdjustLineHeightSpan(int lineHeight) {
            this.lineHeight = lineHeight;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanStartV, int lineHeight,
            Paint.FontMetricsInt fm) {
            // Ascent is negative, so ascent -40 and descent 10 give a natural height of 50; zero
            // or negative heights leave the metrics untouched.
            int originHeight = fm.descent - fm.ascent;
            if (originHeight <= 0) {
                return;
            }
            // Only shrinks: a target at or above the natural height keeps the font metrics as they
            // are.
            if (this.lineHeight < originHeight) {
                // Example with target 40 and natural height 50: descent 10 scales to round(10 *
                // 0.8) = 8 and becomes 10 after the +2. Ascent becomes 10 - min(48, 50) = -38, so
                // the line ends up 48 tall.
                int newDescent = Math.round(fm.descent * (this.lineHeight * 1.0f / originHeight));
                fm.descent = newDescent + 2;
                fm.ascent = fm.descent - Math.min(this.lineHeight + 8, originHeight);
                HwLog.info(TAG, "lineSpace descent = " + fm.descent + " ascent = " + fm.ascent);
            }
        }
    }

    private static final String TAG = AdjustLineSpaceTextView.class.getSimpleName();

    public AdjustLineSpaceTextView(Context context) {
        this(context, null);
    }

    public AdjustLineSpaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustLineSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * 计算间距后，设置行高
     */
    private void setCustomText(CharSequence text) {
        if (text == null) {
            return;
        }
        int lineHeight = getLineHeight();
        int lineSpacingExtra = (int) getLineSpacingExtra();
        Rect bounds = new Rect();
        // Only the first line is measured, and the result stands for the whole text.
        getLineBounds(0, bounds);
        int lineSpaceHeight = bounds.height();
        HwLog.info(TAG, "lineSpace height = " + lineSpaceHeight + " lineHeight = " + lineHeight + " lineSpacingExtra = "
                + lineSpacingExtra);
        // If the first line already fits within line height plus extra spacing, no span is added
        // and the text stays as it is.
        if (lineHeight + lineSpacingExtra >= bounds.height()) {
            return;
        }

        SpannableStringBuilder spannable;
        // A text that is already a SpannableStringBuilder gets the span added in place; any other
        // text is copied into a new builder.
        if (text instanceof SpannableStringBuilder) {
            spannable = (SpannableStringBuilder) text;
        } else {
            spannable = new SpannableStringBuilder(text);
        }
        AdjustLineHeightSpan adjustLineHeightSpan = new AdjustLineHeightSpan(lineHeight);
        // The span covers the full text with exclusive bounds, so characters inserted at either
        // end later are not covered.
        spannable.setSpan(adjustLineHeightSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setCustomText(getText());
    }
}
