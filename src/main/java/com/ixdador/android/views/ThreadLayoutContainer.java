/*
 * Shows one message thread as a swipeable row, with the thread view on top and a panel of block,
 * report and delete buttons beneath it. The over and under views are each built once on first
 * request and reused afterwards. configureViews binds a thread to the row, sizes the button panel
 * and hides the report button. A button tap posts a ContentActionRequestedEvent for the bound
 * thread on the application event bus.
 */
package com.ixdador.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.Threads;
import com.ixdador.android.events.ContentActionRequestedEvent;

public class ThreadLayoutContainer extends RightLeftSwipeableViewContainer {

    /**
     * These hold dimension resource ids, not pixel values; configureSwipeOptions turns the id into
     * pixels with getDimensionPixelSize.
     */
    private static final int SWIPE_OPTIONS_WIDTH = R.dimen.thread_cell_swipe_options_width;
    private static final int SWIPE_OPTIONS_ABBREVIATED_WIDTH = R.dimen.thread_cell_swipe_options_abbreviated_width;

    private ThreadLayout messageThreadLayout;
    private View swipeOptions;

    private Threads messageThread;

    public ThreadLayoutContainer(final Context context) {
        super(context);
    }

    public ThreadLayoutContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both views must already exist: this dereferences messageThreadLayout and swipeOptions, which
     * are only created by getOverView and getUnderView.
     */
    public void configureViews(final Threads messageThread) {
        this.messageThread = messageThread;
        messageThreadLayout.configureViews(messageThread);
        configureSwipeOptions();
    }

    private void configureSwipeOptions() {
        // The cast requires the panel to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swipeOptions.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(SWIPE_OPTIONS_WIDTH);
        swipeOptions.setLayoutParams(params);

        // The report button is hidden again on every bind.
        swipeOptions.findViewById(R.id.report_option).setVisibility(View.GONE);

        setUnderView();
    }

    @Override
    public View getOverView(LayoutInflater layoutInflater, ViewGroup parent) {
        // Creating the layout only once keeps the same instance across rebinds.
        if (messageThreadLayout == null) {
            messageThreadLayout = new ThreadLayout(getContext());
        }

        return messageThreadLayout;
    }

    @Override
    public View getUnderView(final LayoutInflater layoutInflater, final ViewGroup parent) {
        // Listeners are attached only on first inflation. Each one reads the messageThread field
        // when tapped, so a reused row acts on the thread most recently passed to configureViews.
        if (swipeOptions == null) {
            swipeOptions = layoutInflater.inflate(R.layout.thread_cell_swipe_options, parent, false);

            swipeOptions.findViewById(R.id.block_option).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventBus().post(new ContentActionRequestedEvent(messageThread.getId(), ContentItemType.MESSAGE_THREAD, ContentAction.BLOCK, true));
                }
            });

            swipeOptions.findViewById(R.id.report_option).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventBus().post(new ContentActionRequestedEvent(messageThread.getId(), ContentItemType.MESSAGE_THREAD, ContentAction.REPORT, true));
                }
            });

            swipeOptions.findViewById(R.id.delete_option).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventBus().post(new ContentActionRequestedEvent(messageThread.getId(), ContentItemType.MESSAGE_THREAD, ContentAction.DELETE, true));
                }
            });
        }

        return swipeOptions;
    }

    public EventBus getEventBus() {
        return IxdadorApplication.getBus();
    }

}
