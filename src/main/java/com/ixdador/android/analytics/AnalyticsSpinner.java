package com.ixdador.android.analytics;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * The AnalyticsSpinner is a simple wrapper around the Spinner class that
 * automatically sends and detects callbacks to the analytics engine (it is
 * a straightforward boilerplate).
 */
public class AnalyticsSpinner extends AppCompatSpinner {

    /**
     * This is the first event. The first event is always called by the default framework,
     * however, we do not want to fire it, so the first one is always eaten.
     * <p>
     * In situations where the framework alters the position or selected state of the spinner
     * initially  we will assume, by contract, that the user has not yet pressed it and that
     * he/she has no knowledge of the current state. We therefore consider that event as if
     * it hasn't actually happened. We will only send events if the user has interacted with
     * the element (therefore we skip the initial event).
     */
    private boolean eatFirstEvent = true;

    /**
     * This is the string for the label to send to analytics for a spinner.
     */
    private String analyticsButtonLabel;

    /**
     * This is the callback listener for the spinner. It receives the item selection events
     * forwarded by this spinner.
     */
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * Every constructor calls init so the wrapping listener is always installed.
     */
    public AnalyticsSpinner(Context context) {
        super(context);
        init();
    }


    public AnalyticsSpinner(Context context, int mode) {
        super(context, mode);
        init();
    }

    public AnalyticsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnalyticsSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AnalyticsSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init();
    }

    /**
     * Initialize the spinner.
     */
    private void init() {
        // This method ensures that the item selected returns back for us instead of for the user
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection is neither logged nor forwarded; each later one logs
                // "select_value" and then reaches the listener.
                if (eatFirstEvent) {
                    // This is just eating an event.
                    eatFirstEvent = false;
                } else {
                    // Log this as a press. It is either the user changing an invalid value or changing
                    // a valid value. Send the basic information that we can identify to the logger.
                    Analytics.getInstance().logButtonPress("select_value");

                    // Since this will call onItemSelected directly, forward the
                    // event.
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(parent, view, position, id);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Just forward the nothing selected event.
                if (onItemSelectedListener != null) {
                    // Forwarded every time, even before the first selection has been eaten.
                    onItemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    @Override
    public boolean performClick() {

        // If there is an analytics label, then we report this click
        if (!TextUtils.isEmpty(analyticsButtonLabel)) {
            // Logged only when a label is set; the click is performed either way.
            Analytics.getInstance().logButtonPress(analyticsButtonLabel);
        }

        // In all events, we defer to the super
        return super.performClick();
    }

    /**
     * The wrapper stays the framework's listener and the given one is only stored; passing null
     * stops forwarding but not logging.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Just redirect the event. We will call this later.
        onItemSelectedListener = listener;
    }

    /**
     * Set the analytics button label field for the spinner.
     *
     * @param analyticsButtonLabel String
     */
    public void setAnalyticsButtonLabel(String analyticsButtonLabel) {
        this.analyticsButtonLabel = analyticsButtonLabel;
    }
}
