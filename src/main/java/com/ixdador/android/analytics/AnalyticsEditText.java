package com.ixdador.android.analytics;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The AnalyticsEditText is a simple wrapper around the EditText class that reports
 * to the analytics engine when the user enters, changes and leaves the field, the same way
 * AnalyticsSpinner reports its selections. Nothing is reported until a tag is set.
 */
public class AnalyticsEditText extends AppCompatEditText {

    /**
     * This is the label sent with each text event of this field.
     */
    private String analyticsTag;

    public AnalyticsEditText(Context context) {
        super(context);
    }

    public AnalyticsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnalyticsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the label sent to analytics for this field.
     *
     * @param analyticsTag String
     */
    public void setAnalyticsTag(String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        postTextEvent(focused ? AnalyticsTextEvent.Verb.BEGAN : AnalyticsTextEvent.Verb.ENDING);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Text set by code while the user is elsewhere is not a user edit.
        if (isFocused()) {
            postTextEvent(AnalyticsTextEvent.Verb.CHANGED);
        }
    }

    private void postTextEvent(AnalyticsTextEvent.Verb verb) {
        if (!TextUtils.isEmpty(analyticsTag)) {
            AnalyticsTextEvent.FieldKind kind = (getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                    ? AnalyticsTextEvent.FieldKind.MULTI_LINE : AnalyticsTextEvent.FieldKind.SINGLE_LINE;
            new AnalyticsTextEvent(kind, verb, analyticsTag).post();
        }
    }
}
