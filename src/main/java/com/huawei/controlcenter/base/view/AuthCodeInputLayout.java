/*
 * Collects a six-character code through one PinNumberEditText and shows each character in its own
 * slot. A TextWatcher moves typed text into a StringBuilder buffer, writes each character into the
 * matching digit view, and then empties the edit text so only the buffer holds the code. The
 * delete key is routed to delOneChar, which removes the last character and brings back the dot
 * placeholders. The listener gets true with the full code when the sixth character arrives and
 * false after each deletion. When attached, the layout tries up to ten times to show the soft
 * keyboard.
 */
package com.huawei.controlcenter.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.view.pincode.PinNumberEditText;
import com.huawei.controlcenter.util.HwLog;

/**
 * 通用授权码行布局,normal layout for auth view
 */
public class AuthCodeInputLayout extends LinearLayout {
    private static final String TAG = AuthCodeInputLayout.class.getSimpleName();
    /**
     * Sets both the buffer's capacity and the slot count; the two view arrays built in initWidgets
     * hold six entries to match, and every slot index comes from this value.
     */
    private static final int AUTH_CODE_NUM = 6;
    /**
     * Caps how many times showKeyBoard runs per attach; each run, successful or not, increments
     * mTryShowKeyBoardNum.
     */
    private static final int TRY_SHOW_KEY_BOARD_MAX_NUM = 10;
    /**
     * Circle stroke width in dp, converted to pixels with the display density in setDigitColor.
     */
    private static final float CIRCLE_STROKE_WIDTH = 1.5f;
    /**
     * Added before the int cast so the pixel width rounds to nearest: at density 3, 4.5 + 0.5
     * gives 5; at density 2.75, 4.125 + 0.5 truncates to 4.
     */
    private static final float CIRCLE_STROKE_BIAS = 0.5f;

    private PinNumberEditText mAuthCodedEdit;
    private TextView mOneAutoCodeTx;
    private TextView mTwoAutoCodeTx;
    private TextView mThreeAutoCodeTx;
    private TextView mFourAutoCodeTx;
    private TextView mFiveAutoCodeTx;
    private TextView mSixAutoCodeTx;

    private TextView mOnePwdCircleTx;
    private TextView mTwoPwdCircleTx;
    private TextView mThreePwdCircleTx;
    private TextView mFourPwdCircleTx;
    private TextView mFivePwdCircleTx;
    private TextView mSixPwdCircleTx;

    private AuthorizeDialog.OnAuthCodeInputListener mOnAuthCodeInputListener;
    /**
     * The entered code. The watcher only appends to it and delOneChar only removes its last
     * character, so its length is the number of filled slots.
     */
    private StringBuilder mAutoCodeBuild;
    private TextView[] mAutoCodeTexts;
    private TextView[] mPwdCircleTexts;
    /**
     * Read only by delOneChar, which in password mode also hides the digit views of the slots it
     * reopens.
     */
    private boolean isPasswordMode = false;
    private int mTryShowKeyBoardNum = 0;

    public AuthCodeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgets(context);
    }

    /**
     * 用于Password输入时候弹出键盘时 显示圆点
     *
     * @param isPassword 是否Password输入格式
     */
    public void setPasswordMode(boolean isPassword) {
        isPasswordMode = isPassword;
    }

    /**
     * 设置输入框文字颜色
     *
     * @param color 文字颜色
     */
    public void setDigitColor(int color) {
        mOneAutoCodeTx.setTextColor(color);
        mTwoAutoCodeTx.setTextColor(color);
        mThreeAutoCodeTx.setTextColor(color);
        mFourAutoCodeTx.setTextColor(color);
        mFiveAutoCodeTx.setTextColor(color);
        mSixAutoCodeTx.setTextColor(color);
        // The circles' outline color follows the digit color; backgrounds that are not a
        // GradientDrawable keep their stroke.
        final float circlePadding = CIRCLE_STROKE_WIDTH * getResources().getDisplayMetrics().density;
        if (mOnePwdCircleTx.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) mOnePwdCircleTx.getBackground();
            gradientDrawable.setStroke((int) (circlePadding + CIRCLE_STROKE_BIAS), color);
        }
        if (mTwoPwdCircleTx.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) mTwoPwdCircleTx.getBackground();
            gradientDrawable.setStroke((int) (circlePadding + CIRCLE_STROKE_BIAS), color);
        }
        if (mThreePwdCircleTx.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) mThreePwdCircleTx.getBackground();
            gradientDrawable.setStroke((int) (circlePadding + CIRCLE_STROKE_BIAS), color);
        }
        if (mFourPwdCircleTx.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) mFourPwdCircleTx.getBackground();
            gradientDrawable.setStroke((int) (circlePadding + CIRCLE_STROKE_BIAS), color);
        }
        if (mFivePwdCircleTx.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) mFivePwdCircleTx.getBackground();
            gradientDrawable.setStroke((int) (circlePadding + CIRCLE_STROKE_BIAS), color);
        }
        if (mSixPwdCircleTx.getBackground() instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) mSixPwdCircleTx.getBackground();
            gradientDrawable.setStroke((int) (circlePadding + CIRCLE_STROKE_BIAS), color);
        }
    }

    /**
     * 设置确认事件
     *
     * @param listener 确认事件
     */
    public void setInputConfirmListener(OnContextClickListener listener) {
        mAuthCodedEdit.setOnEditorActionListener(
                (view, actionId, event) -> handleEditorAction(listener, view, actionId, event));
    }

    private boolean handleEditorAction(
            OnContextClickListener listener, TextView view, int actionId, KeyEvent event) {
        // An incomplete code consumes the action by returning true, so the listener is not called
        // and the editor does nothing else with it.
        if (mAutoCodeBuild.length() < AUTH_CODE_NUM) {
            return true;
        }
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // A hardware Enter press reports both key down and key up; only the key down confirms.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onContextClick(view);
            }
            return true;
        } else {
            // Soft-keyboard Done, with no Enter key event, confirms once the code is complete.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener.onContextClick(view);
                return true;
            }
        }
        // Any other action on a complete code is left unhandled so the editor's default behavior
        // applies.
        return false;
    }

    private final PinNumberEditText.OnKeyEventListener onDelKeyEventListener = () -> delOneChar();

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable text) {
            // The text.delete calls below fire this callback again with empty text; this return
            // ends that re-entry.
            if (TextUtils.isEmpty(text)) {
                HwLog.warn(TAG, "afterTextChanged s is isEmpty");
                return;
            }
            // When the buffer is already full, new input is thrown away and not appended.
            if (mAutoCodeBuild.length() == AUTH_CODE_NUM) {
                text.delete(0, text.length());
                HwLog.debug(TAG, "afterTextChanged mAutoCodeBuild is full");
                return;
            }
            if (mAutoCodeBuild.length() < AUTH_CODE_NUM) {
                String authTextCode;
                // Only as much input as the free slots allow is kept. For example, a buffer of 4
                // and pasted "123" takes substring(0, 2), so "12" is appended and "3" is dropped.
                if (mAutoCodeBuild.length() + text.length() <= AUTH_CODE_NUM) {
                    authTextCode = text.toString();
                } else {
                    authTextCode = text.toString().substring(0, AUTH_CODE_NUM - mAutoCodeBuild.length());
                }
                mAutoCodeBuild.append(authTextCode);
                setTextValue(authTextCode);
            }
            // The edit text is emptied so each change arrives as only the newly typed characters.
            text.delete(0, text.length());
            // Fires only when the code becomes exactly six characters long.
            if (mOnAuthCodeInputListener != null && mAutoCodeBuild.length() == AUTH_CODE_NUM) {
                mOnAuthCodeInputListener.authCodeInputListener(true, mAutoCodeBuild.toString());
            }
            int bufLen = mAutoCodeBuild.length();
            // Hides the dot placeholders and shows the digit views of every filled slot, from 0 to
            // bufLen - 1.
            if (bufLen > 0 && bufLen <= mPwdCircleTexts.length) {
                for (int i = 0; i < bufLen; i++) {
                    mPwdCircleTexts[i].setVisibility(View.GONE);
                    mAutoCodeTexts[i].setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * 设置输入监听事件
     *
     * @param listener 输入监听事件
     */
    public void setAuthCodeInputListener(AuthorizeDialog.OnAuthCodeInputListener listener) {
        HwLog.debug(TAG, "setAuthCodeInputListener");
        mOnAuthCodeInputListener = listener;
    }

    /**
     * Undoes the last entry in the buffer, the digit view and the placeholders. clearAuthCode
     * repeats it to reset everything.
     */
    private void delOneChar() {
        if (TextUtils.isEmpty(mAutoCodeBuild)) {
            HwLog.error(TAG, "mAutoCodeBuild is empty");
            return;
        }
        int bufferLength = mAutoCodeBuild.toString().length();
        if (bufferLength == 0) {
            return;
        }
        if (bufferLength <= AUTH_CODE_NUM) {
            mAutoCodeBuild.delete(bufferLength - 1, bufferLength);
            if (mOnAuthCodeInputListener != null) {
                mOnAuthCodeInputListener.authCodeInputListener(false, mAutoCodeBuild.toString());
            }
        }
        // Uses the length before deletion, so the cleared view is the one for the removed
        // character. For example, with "1234", index 3 is cleared.
        mAutoCodeTexts[bufferLength - 1].setText(null);
        int undoLength = bufferLength - 1;
        // Shows the dot in every slot from the new length to the end. With "1234" reduced to
        // "123", slots 3 to 5 show dots, and in password mode their digit views are hidden.
        if (undoLength < AUTH_CODE_NUM) {
            for (int i = undoLength; i < AUTH_CODE_NUM; i++) {
                mPwdCircleTexts[i].setVisibility(View.VISIBLE);
                if (isPasswordMode) {
                    mAutoCodeTexts[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void initWidgets(Context context) {
        HwLog.info(TAG, " initWidgets ");
        // Starts empty with room for six characters; nothing else replaces this buffer.
        mAutoCodeBuild = new StringBuilder(AUTH_CODE_NUM);
        // 首先加载主体XML
        View auth = LayoutInflater.from(context).inflate(R.layout.cloudsetting_layout_authcode_edit, null);
        // 从Xml中获得相应的控件
        mAuthCodedEdit = auth.findViewById(R.id.authcode_edit);
        mAuthCodedEdit.setFocusable(true);
        mAuthCodedEdit.setFocusableInTouchMode(true);
        mAuthCodedEdit.requestFocus();
        mOneAutoCodeTx = auth.findViewById(R.id.authcode_one_text);
        mTwoAutoCodeTx = auth.findViewById(R.id.authcode_two_text);
        mThreeAutoCodeTx = auth.findViewById(R.id.authcode_three_text);
        mFourAutoCodeTx = auth.findViewById(R.id.authcode_four_text);
        mFiveAutoCodeTx = auth.findViewById(R.id.authcode_five_text);
        mSixAutoCodeTx = auth.findViewById(R.id.authcode_six_text);

        mOnePwdCircleTx = auth.findViewById(R.id.password_circle1);
        mTwoPwdCircleTx = auth.findViewById(R.id.password_circle2);
        mThreePwdCircleTx = auth.findViewById(R.id.password_circle3);
        mFourPwdCircleTx = auth.findViewById(R.id.password_circle4);
        mFivePwdCircleTx = auth.findViewById(R.id.password_circle5);
        mSixPwdCircleTx = auth.findViewById(R.id.password_circle6);

        // 按顺序收集数字框和圆点框
        mAutoCodeTexts = new TextView[] {
                mOneAutoCodeTx, mTwoAutoCodeTx, mThreeAutoCodeTx, mFourAutoCodeTx, mFiveAutoCodeTx, mSixAutoCodeTx
        };
        mPwdCircleTexts = new TextView[] {
                mOnePwdCircleTx, mTwoPwdCircleTx, mThreePwdCircleTx, mFourPwdCircleTx, mFivePwdCircleTx, mSixPwdCircleTx
        };

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(auth, lp);
        // 设置输入监听和删除监听
        mAuthCodedEdit.addTextChangedListener(mTextWatcher);
        mAuthCodedEdit.setDelKeyEventListener(onDelKeyEventListener);
    }

    /**
     * 设置文字显示
     *
     * @param text 插入的文字
     */
    private void setTextValue(String text) {
        // Must run after the append, because it places the text in the last textLength slots. With
        // buffer "123" plus "12", the length is 5, so "1" goes to slot 3 and "2" to slot 4.
        int bufferLength = mAutoCodeBuild.toString().length();
        if (bufferLength <= AUTH_CODE_NUM) {
            int textLength = text.length();
            for (int i = 0; i < textLength; i++) {
                if (bufferLength - textLength + i < mAutoCodeTexts.length) {
                    mAutoCodeTexts[bufferLength - textLength + i].setText(text.substring(i, i + 1));
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting the counter gives every attach a fresh set of ten attempts.
        mTryShowKeyBoardNum = 0;
        // Posted so the first attempt runs on a later pass of the message queue, after the attach
        // completes.
        post(this::showKeyBoard);
    }

    private void showKeyBoard() {
        if (mTryShowKeyBoardNum >= TRY_SHOW_KEY_BOARD_MAX_NUM) {
            return;
        }
        mTryShowKeyBoardNum++;
        HwLog.info(TAG, "showKeyBoard begin. tryShowKeyBoardNum:", mTryShowKeyBoardNum);
        InputMethodManager inputMethodManager = getContext().getSystemService(InputMethodManager.class);
        if (inputMethodManager == null) {
            HwLog.error(TAG, "showKeyBoard error. InputMethodManager is null");
            return;
        }

        if (mAuthCodedEdit == null) {
            HwLog.error(TAG, "showKeyBoard error. mAuthCodedEdit is null");
            return;
        }

        mAuthCodedEdit.requestFocus();
        // Posted on the edit so showSoftInput runs after the focus request has been handled.
        mAuthCodedEdit.post(() -> {
            requestSoftInput(inputMethodManager);
        });
        HwLog.info(TAG, "showKeyBoard end.");
    }

    private void requestSoftInput(InputMethodManager inputMethodManager) {
        boolean isSuccess = inputMethodManager.showSoftInput(mAuthCodedEdit, InputMethodManager.SHOW_IMPLICIT);
        HwLog.info(TAG, "showKeyBoard isSuccess:", isSuccess);
        // A failed request schedules another showKeyBoard after 300 ms; the attempt counter stops
        // the loop after ten runs.
        if (!isSuccess) {
            postDelayed(this::showKeyBoard, 300);
        }
    }

    /**
     * Six deletions empty a full buffer. Calls made after the buffer is empty return early and log
     * an error.
     */
    public void clearAuthCode() {
        for (int i = 0; i < AUTH_CODE_NUM; ++i) {
            delOneChar();
        }
    }

    /**
     * May return fewer than six characters, or an empty string, if the code is not complete.
     */
    public String getAuthCode() {
        return mAutoCodeBuild.toString();
    }

    /**
     * 设置输入类型
     *
     * @param inputType 输入类型
     */
    public void setInputType(int inputType) {
        // The input type applies to the single edit text that receives all keystrokes.
        if (mAuthCodedEdit != null){
            mAuthCodedEdit.setInputType(inputType);
        }
    }

    /**
     * 获取焦点编辑框
     *
     * @return view
     */
    public View getCurrentFocus() {
        // Returns the edit text whether or not it currently has focus.
        return mAuthCodedEdit;
    }
}
