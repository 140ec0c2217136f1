/*
 * Builds a description paragraph that ends in a clickable "learn more" link, which opens a tips
 * page through TipsJumper. The constructor picks a smart-screen or a regular layout, and init
 * posts the text assembly so it runs after the TextView has been laid out and has a width.
 * getHyperTerminalDesc measures the description alone, then with the link in place of its %s
 * placeholder; if the link adds a line, a line separator goes before it so the link starts on its
 * own line. The measuring helpers set text on the real TextView, so the final setText must come
 * after them.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.TipsJumper;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * 多端协同详情页底部跳转帮助小贴士
 */
public class DetailDescTextViewLayout extends FrameLayout {
    private static final String TAG = "ST:DetailDescTextViewLayout";

    /**
     * Read once in the constructor; it chooses the layout and whether the link is underlined.
     */
    private boolean isSmartScreen;

    public DetailDescTextViewLayout(Context context) {
        this(context, null);
    }

    public DetailDescTextViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailDescTextViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isSmartScreen = CardUtil.isSmartScreen();
        inflate(
                context,
                isSmartScreen
                    ? R.layout.layout_detail_desc_text_view_smartbook
                    : R.layout.layout_detail_desc_text_view,
                this);
        init();
    }

    private void applyHyperTerminalDesc(final TextView textView) {
        textView.setText(getHyperTerminalDesc(getContext(), textView));
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link shows
        // but does nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 获取超级终端设置详情页面描述，由“点击了解更多”和描述组成
    private SpannableStringBuilder getHyperTerminalDesc(final Context context, final TextView textView) {
        if (context == null) {
            return new SpannableStringBuilder();
        }

        // Smart collaboration takes priority over device plus; if neither applies, the default
        // description string is used.
        int desc = UiUtil.isDisplaySmartCollaboration() ? R.string.collaboration_settings_description
            : (UiUtil.isDisplayDevicePlus()
            ? R.string.super_terminal_settings_description_oversea : R.string.super_terminal_settings_description);
        final String hyperTerminal = context.getString(desc);
        SpannableStringBuilder detailDescBuilder = new SpannableStringBuilder(hyperTerminal);
        int linePrefixNum = getLineNumPrefix(hyperTerminal, textView);
        int index = hyperTerminal.indexOf("%s");
        // 如果描述中存在%s格式化描述，替换为“点击了解更多”，考虑到长尾场景，换行的话，前面补充"\n"
        if (index > 0) {
            // Example: the description alone takes 2 lines and 3 with the link, so 2 != 3 gives 1
            // and the link gets a leading separator; if both take 2 lines, the link fits on the
            // last line and is appended inline.
            linePrefixNum = (linePrefixNum == getLineNum(context, hyperTerminal, textView)) ? 0 : 1;
            SpannableString link = getLinkDesc(context, linePrefixNum != 0);
            // Replaces everything from the placeholder to the end of the string, so any text after
            // %s is dropped.
            detailDescBuilder.replace(index, hyperTerminal.length(), link);
        }
        return detailDescBuilder;
    }

    // 获取描述、“点击了解更多”合并后总长度对应的行数
    private int getLineNum(final Context context, final String prefix, final TextView textView) {
        if (TextUtils.isEmpty(prefix) || textView == null || context == null) {
            HwLog.warn(TAG, "getLineNum prefix or textView or context is null ");
            return 0;
        }

        SpannableStringBuilder detailDescBuilder = new SpannableStringBuilder(prefix);
        int lineNum = 0;
        int index = prefix.indexOf("%s");
        if (index > 0) {
            SpannableString clickToLearnMore = getLinkDesc(context, false);
            detailDescBuilder.replace(index, prefix.length(), clickToLearnMore);
            // Measures by setting text on the visible TextView; applyHyperTerminalDesc overwrites
            // it afterwards.
            textView.setText(detailDescBuilder);
            // getWidth is 0 before layout, which is why init defers the whole sequence with post.
            lineNum = UiUtil.getTextViewLines(textView, textView.getWidth());
        }

        HwLog.info(TAG, "getLineNum lineNum = " + lineNum);
        return lineNum;
    }

    // 获取描述文字所占行数
    private int getLineNumPrefix(final String prefix, final TextView textView) {
        if (TextUtils.isEmpty(prefix) || textView == null) {
            HwLog.warn(TAG, "getLineNumPrefix prefix or textView or ctx is null ");
            return 0;
        }

        // 只填充描述，获取描述文字所占行数
        textView.setText(new SpannableStringBuilder(prefix));
        int linePrefixNum = UiUtil.getTextViewLines(textView, textView.getWidth());
        HwLog.info(TAG, "getLineNumPrefix linePrefixNum = " + linePrefixNum);
        return linePrefixNum;
    }

    // 获取“点击了解更多”超链接描述SpanableString对象
    private SpannableString getLinkDesc(final Context context, final boolean isHeaderWrap) {
        // In brand mode the link is empty, so the placeholder and everything after it are removed
        // with nothing in their place.
        if (DisplayModeUtil.displayAsSmartCollaboration() && UiUtil.isBrandMode()) {
            HwLog.info(TAG, "getLinkDesc return empty in brandMode");
            return new SpannableString("");
        }

        String clickToLearnMoreStr = context.getString(R.string.click_to_learn_more);

        // 需要换行时，在“点击了解更多”前补充换行符
        if (isHeaderWrap) {
            clickToLearnMoreStr = System.lineSeparator() + clickToLearnMoreStr;
        }

        SpannableString clickToLearnMore = new SpannableString(clickToLearnMoreStr);
        clickToLearnMore.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Uses the view's own context, not the context argument, and only logs whether the
                // jump succeeded.
                HwLog.info(TAG, "click tips isResult = " + TipsJumper.jump(getContext(), "47"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(Typeface.create("HwChinese-medium", Typeface.NORMAL));
                ds.setColor(ContextCompat.getColor(getContext(), CardUtil.getSuitableActivatedColor()));
                // The link is underlined only on smart screens; the typeface and activated color
                // apply everywhere.
                ds.setUnderlineText(isSmartScreen);
            }
        }, 0, clickToLearnMore.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return clickToLearnMore;
    }

    private void init() {
        TextView hyperTerminalDesc = findViewById(R.id.hyper_terminal_desc);
        // Deferred until after layout so the line counts use the real TextView width.
        post(() -> applyHyperTerminalDesc(hyperTerminalDesc));
    }
}
