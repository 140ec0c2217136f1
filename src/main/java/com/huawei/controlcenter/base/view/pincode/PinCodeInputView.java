package com.huawei.controlcenter.base.view.pincode;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * The six-digit verification code view class
 *
 */
public class PinCodeInputView extends LinearLayout {
    /**
     * The number of verification codes
     */
    private static final int AUTH_CODE_NUM = 6;

    /**
     * Number of times that the system attempts to display the keyboard
     */
    private static final int TRY_SHOW_KEY_BOARD_MAX_NUM = 10;

    /**
     * The tag used by HwLog.
     */
    private static final String TAG = PinCodeInputView.class.getSimpleName();

    /**
     * Notified with true once six digits are held, and with false after any deletion. May be null,
     * so every call site checks it.
     */
    private CodeInputListener mCodeInputListener;

    /**
     * Holds the digits entered so far, from 0 to 6 characters. The edit box is emptied after every
     * change, so this builder is the only record of the code. Its length never exceeds
     * AUTH_CODE_NUM because afterTextChanged caps every append.
     */
    private StringBuilder mAutoCodeBuild;

    /**
     * Slot i shows digit i of mAutoCodeBuild. The circle at the same index in mPwdCircleTexts is
     * hidden while that slot is filled.
     */
    private TextView[] mAutoCodeTexts;

    private TextView[] mPwdCircleTexts;

    private PinNumberEditText mAuthCodedEdit;

    private View.OnClickListener mOnBackUpListener;

    /**
     * Controls the number of times the keyboard is attempted to be displayed. The maximum number of attempts is
     * {@link #TRY_SHOW_KEY_BOARD_MAX_NUM}
     */
    private int mTryShowKeyBoardNum = 0;

    /**
     * Listen for the callback when the verification code is entered.
     *
     */
    public interface CodeInputListener {
        /**
         * Value change call back.
         *
         * @param mill Indicates whether the verification code has been entered.
         */
        void authCodeInputListener(boolean mill);
    }

    /**
     * PinCodeInputView construction method
     *
     * @param context Context
     * @param attrs The attribute
     */
    public PinCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run before this call, so mTextWatcher and onDelKeyEventListener are
        // already set when initWidgets registers them.
        initWidgets(context);
    }

    private void hideSoftInput(InputMethodManager im) {
        im.hideSoftInputFromWindow(mAuthCodedEdit.getWindowToken(), 0);
        HwLog.info(TAG, "hideKeyBoard isSuccess");
    }

    /**
     * Returning true consumes the action, so a Done or Enter press with fewer than six digits is
     * swallowed. The default editor action does not run in that case.
     */
    private boolean handleEditorAction(View.OnContextClickListener listener, TextView textView,
        int actionId, KeyEvent keyEvent) {
        // Clicking on the virtual keyboard or hard keyboard does not take effect until six
        // verification codes are entered.
        if (mAutoCodeBuild.length() < AUTH_CODE_NUM) {
            return true;
        }
        // Hardware Enter arrives with a key event. The soft keyboard's Done arrives as an action
        // id, and keyEvent may be null.
        boolean isHardKey = keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        boolean isImeKey = actionId == EditorInfo.IME_ACTION_DONE;
        if (isHardKey || isImeKey) {
            // A hardware Enter press reports both key down and key up; only the key down confirms.
            if (!isHardKey || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onContextClick(textView);
            }
            return true;
        }
        return false;
    }

    private void delLastOneChar() {
        if (TextUtils.isEmpty(mAutoCodeBuild)) {
            return;
        }
        int length = mAutoCodeBuild.length();
        if (length == 0) {
            return;
        }

        if (length <= AUTH_CODE_NUM) {
            mAutoCodeBuild.delete(length - 1, length);

            // A removal always leaves the code incomplete, so the listener is told false.
            if (mCodeInputListener != null) {
                mCodeInputListener.authCodeInputListener(false);
            }
        }

        // Example: with 3 digits held, slot 2 is cleared and circles 2 to 5 become visible again.
        mAutoCodeTexts[length - 1].setText(null);

        if (length - 1 < AUTH_CODE_NUM) {
            for (int i = length - 1; i < mPwdCircleTexts.length; i++) {
                mPwdCircleTexts[i].setVisibility(VISIBLE);
            }
        }
    }

    private void showSoftInputOrRetry(InputMethodManager inputMgr) {
        boolean isSuccess = inputMgr.showSoftInput(mAuthCodedEdit, 1);
        HwLog.info(TAG, "showKeyBoard isSuccess:", isSuccess);

        if (!isSuccess) {
            // Each retry goes through showKeyBoard, so retries stop after
            // TRY_SHOW_KEY_BOARD_MAX_NUM attempts in total, spaced 300 ms apart.
            postDelayed(this::showKeyBoard, 300);
        }
    }

    private void initWidgets(Context context) {
        // The layout is inflated without a parent, so the layout params passed to addView below
        // decide its size.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_authcode_edit, null);
        mAutoCodeBuild = new StringBuilder(AUTH_CODE_NUM);
        mAuthCodedEdit = rootView.findViewById(R.id.authcode_edit);

        mAuthCodedEdit.setFocusable(true);
        mAuthCodedEdit.setFocusableInTouchMode(true);
        // The number password type gives a digit keypad and masks the typed text.
        mAuthCodedEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);

        TextView authCodeOneText = rootView.findViewById(R.id.authcode_one_text);
        UiUtil.fillTextViewColor(getContext(), authCodeOneText, android.R.attr.textColorPrimary);
        TextView authCodeTwoText = rootView.findViewById(R.id.authcode_two_text);
        UiUtil.fillTextViewColor(getContext(), authCodeTwoText, android.R.attr.textColorPrimary);
        TextView authCodeThreeText = rootView.findViewById(R.id.authcode_three_text);
        UiUtil.fillTextViewColor(getContext(), authCodeThreeText, android.R.attr.textColorPrimary);
        TextView authCodeFourText = rootView.findViewById(R.id.authcode_four_text);
        UiUtil.fillTextViewColor(getContext(), authCodeFourText, android.R.attr.textColorPrimary);
        TextView authCodeFiveText = rootView.findViewById(R.id.authcode_five_text);
        UiUtil.fillTextViewColor(getContext(), authCodeFiveText, android.R.attr.textColorPrimary);
        TextView authCodeSixText = rootView.findViewById(R.id.authcode_six_text);
        UiUtil.fillTextViewColor(getContext(), authCodeSixText, android.R.attr.textColorPrimary);
        // Array index equals the digit's position in the code. The circles below follow the same
        // order.
        mAutoCodeTexts = new TextView[] {
            authCodeOneText, authCodeTwoText, authCodeThreeText, authCodeFourText, authCodeFiveText, authCodeSixText,
        };

        mPwdCircleTexts = new TextView[]{
            rootView.findViewById(R.id.password_circle1),
            rootView.findViewById(R.id.password_circle2),
            rootView.findViewById(R.id.password_circle3),
            rootView.findViewById(R.id.password_circle4),
            rootView.findViewById(R.id.password_circle5),
            rootView.findViewById(R.id.password_circle6)
        };

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Listeners are attached last because the watcher and the delete handler index into both
        // arrays.
        mAuthCodedEdit.addTextChangedListener(mTextWatcher);
        mAuthCodedEdit.setDelKeyEventListener(onDelKeyEventListener);
    }

    /**
     * The text box changes over time.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // to do nothing
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // to do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The delete() calls below re-enter this callback with empty text. This early return
            // ends that re-entry.
            if (TextUtils.isEmpty(editable)) {
                HwLog.warn(TAG, "afterTextChanged s is isEmpty");
                return;
            }
            if (mAutoCodeBuild.length() == AUTH_CODE_NUM) {
                // If six verification codes have been entered, the verification code input is not allowed.
                editable.delete(0, editable.length());
                HwLog.debug(TAG, "afterTextChanged mAutoCodeBuild is full");
                return;
            }
            if (mAutoCodeBuild.length() < AUTH_CODE_NUM) {
                // Within six verification codes, allow verification code input
                String code = mAutoCodeBuild.length() + editable.length() <= AUTH_CODE_NUM
                    ? editable.toString() : editable.toString().substring(0,
                    AUTH_CODE_NUM - mAutoCodeBuild.length());
                mAutoCodeBuild.append(code);
                // setTextValue relies on the append above. It writes code into the last
                // code.length() slots of the builder.
                setTextValue(code);
            }
            // Emptying the box means the next keystroke arrives as new text only.
            editable.delete(0, editable.length());
            if (mCodeInputListener != null) {
                mCodeInputListener.authCodeInputListener(mAutoCodeBuild.length() == AUTH_CODE_NUM);
            }

            int length = mAutoCodeBuild.length();
            if (length > 0 && length <= mPwdCircleTexts.length) {
                for (int i = 0; i < length; i++) {
                    mPwdCircleTexts[i].setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Backspace from either keyboard removes one digit from the builder. The edit box holds no
     * text, so its own deletion would change nothing.
     */
    private final PinNumberEditText.OnKeyEventListener onDelKeyEventListener = this::delLastOneChar;

    /**
     * Six-digit verification code input control
     *
     * @param inputSS Six-bit password input
     */
    private void setTextValue(String inputSS) {
        // pos is the length after the append. Example: pos 6 with input "12" fills slots 4 and 5.
        int pos = mAutoCodeBuild.length();
        if (pos > AUTH_CODE_NUM) {
            // If more than six verification codes are entered, the verification code input is not allowed.
            return;
        }
        final int length = inputSS.length();
        for (int i = 0; i < length; i++) {
            int index = pos - length + i;
            if (index < mAutoCodeTexts.length) {
                String val = inputSS.substring(i, i + 1);
                mAutoCodeTexts[index].setText(val);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The callback fires on key release. The event is still passed to super, so default back
        // handling also runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
            && mOnBackUpListener != null) {
            mOnBackUpListener.onClick(this);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resetting the counter gives each attach a full set of show attempts.
        mTryShowKeyBoardNum = 0;

        // Posted so the attempt runs after attaching completes.
        post(this::showKeyBoard);
    }

    /**
     * The listener used to monitor the input change of the verification code.
     *
     * @param listener Listeners of the CodeInputListener class
     */
    public void setCodeInputListener(CodeInputListener listener) {
        HwLog.debug(TAG, "setAuthCodeInputListener");
        mCodeInputListener = listener;
    }

    /**
     * Listen to the event for determining the input of the verification code.
     *
     * @param listener Listeners of the View.OnContextClickListener class
     */
    public void setInputConfirmListener(final View.OnContextClickListener listener) {
        mAuthCodedEdit.setOnEditorActionListener((textView, actionId, keyEvent) ->
            handleEditorAction(listener, textView, actionId, keyEvent));
    }

    /**
     * Clear the input verification code.
     */
    public void clearAuthCode() {
        // Each call removes at most one digit and returns early once the builder is empty, so six
        // calls clear any content.
        for (int i = 0; i < AUTH_CODE_NUM; i++) {
            delLastOneChar();
        }
    }

    /**
     * Obtains the entered verification code.
     *
     * @return The verification code entered.
     */
    public String getAuthCode() {
        // The result may hold fewer than six digits.
        return mAutoCodeBuild.toString();
    }

    /**
     * Show KeyBoard
     */
    private void showKeyBoard() {
        // This count bounds the retries posted by showSoftInputOrRetry.
        if (mTryShowKeyBoardNum >= TRY_SHOW_KEY_BOARD_MAX_NUM) {
            return;
        }

        mTryShowKeyBoardNum++;
        HwLog.info(TAG, "showKeyBoard begin. tryShowKeyBoardNum:", mTryShowKeyBoardNum);
        InputMethodManager inputMgr = getContext().getSystemService(InputMethodManager.class);
        if (inputMgr == null) {
            HwLog.error(TAG, "showKeyBoard error. InputMethodManager is null");
            return;
        }
        if (mAuthCodedEdit == null) {
            HwLog.error(TAG, "showKeyBoard error. mAuthCodedEdit is null");
            return;
        }
        // Focus is requested first, and the show is posted so the focus change applies before the
        // input method is asked to show.
        mAuthCodedEdit.requestFocus();
        mAuthCodedEdit.post(() -> showSoftInputOrRetry(inputMgr));
        HwLog.info(TAG, "showKeyBoard end.");
    }

    /**
     * Hide keyboard
     */
    public void hideKeyBoard() {
        InputMethodManager inputMgr = getContext().getSystemService(InputMethodManager.class);
        if (inputMgr == null) {
            HwLog.error(TAG, "hideKeyBoard error. InputMethodManager is null");
            return;
        }
        if (mAuthCodedEdit == null) {
            HwLog.error(TAG, "hideKeyBoard error. mAuthCodedEdit is null");
            return;
        }
        mAuthCodedEdit.post(() -> hideSoftInput(inputMgr));
    }

    /**
     * Sets a listener for releasing the back button.
     *
     * @param listener Listeners of the View.OnClickListener class
     */
    public void setOnBackUpCallBack(View.OnClickListener listener) {
        mOnBackUpListener = listener;
    }
}
