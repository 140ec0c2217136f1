package com.huawei.controlcenter.base.view.pincode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Number input control passwords support simultaneous deletion of virtual keyboard and hard keyboard (delete/backspace).
 *
 */
public class PinNumberEditText extends AppCompatEditText {

    private OnKeyEventListener mDelKeyEventListener;

    public PinNumberEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper lets soft keyboard deletions reach the delete listener. All other calls go
        // to the wrapped connection.
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keyboard delete key
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            // The key is consumed only when a listener is set; otherwise default editing handles
            // it.
            if (mDelKeyEventListener != null) {
                mDelKeyEventListener.onClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set the button event listener.
     *
     * @param listener OnKeyEventListener
     */
    public void setDelKeyEventListener(OnKeyEventListener listener) {
        mDelKeyEventListener = listener;
    }

    /**
     * Button pressed listeners prevent conflicts with native listening definitions.
     *
     */
    public interface OnKeyEventListener {
        /**
         * do action when the button on virtual keyboard is clicked.
         */
        void onClick();
    }

    /**
     * Input connection that routes soft keyboard deletions to the delete listener.
     *
     */
    private class DelKeyInputConnection extends InputConnectionWrapper {
        /**
         * Constructor
         *
         * @param target InputConnection
         * @param mutable boolean
         */
        DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A soft keyboard backspace of one character arrives here. It is turned into DEL down
            // and up events so sendKeyEvent below routes it to the listener. The result is true
            // only if both sends succeed.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down event notifies the listener, so one press removes one digit. The up
            // event passes through.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (mDelKeyEventListener != null) {
                    mDelKeyEventListener.onClick();
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    public PinNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
