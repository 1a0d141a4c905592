package com.ixdador.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.ixdador.android.application.IxdadorApplication;

/**
 * An EditText that posts a {@link BackInterceptEvent} on the app bus when BACK is pressed while
 * it has focus (the keyboard is up), before the keyboard handles the key.
 */
public class BackInterceptEditText extends AppCompatEditText {

    /**
     * Posted when BACK is pressed in a BackInterceptEditText.
     */
    public static class BackInterceptEvent {
    }

    public BackInterceptEditText(Context context) {
        super(context);
    }

    public BackInterceptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackInterceptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Posted once per press, on the key release; the key still goes on to close the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
            IxdadorApplication.getBus().post(new BackInterceptEvent());
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
