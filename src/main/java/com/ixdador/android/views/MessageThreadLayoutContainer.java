/*
 * Shows one message thread as a swipeable row. The over view is a MessageThreadLayout and the
 * under view is an inflated panel of block, report and delete buttons. getOverView and
 * getUnderView each create their view once and then reuse it, so configureViews, which binds the
 * thread and resizes the panel, needs both views to exist first. Each button posts a
 * ContentActionRequestedEvent on the application bus, carrying the id of the thread bound last.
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

public class MessageThreadLayoutContainer extends RightLeftSwipeableViewContainer {
    private MessageThreadLayout messageThreadLayout;
    private View swipeOptions;
    /**
     * This is read when a button is clicked, not when its listener is made, so rebinding this
     * container to another thread retargets all three actions.
     */
    private Threads messageThread;

    public MessageThreadLayoutContainer(Context context) {
        super(context);
    }

    public MessageThreadLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureViews(Threads messageThread) {
        this.messageThread = messageThread;
        messageThreadLayout.configureViews(messageThread);
        configureSwipeOptions();
    }

    private static final int SWIPE_OPTIONS_ABBREVIATED_WIDTH = R.dimen.thread_cell_swipe_options_abbreviated_width;
    private static final int SWIPE_OPTIONS_WIDTH = R.dimen.thread_cell_swipe_options_width;

    private void configureSwipeOptions() {
        // The cast requires the panel's layout params to be RelativeLayout.LayoutParams, which
        // depends on the parent it was inflated against in getUnderView.
        RelativeLayout.LayoutParams swipeOptionsParams = (RelativeLayout.LayoutParams) swipeOptions.getLayoutParams();

        // The panel uses its full width and hides the report button, so only block and delete stay
        // reachable.
        swipeOptionsParams.width = getResources().getDimensionPixelSize(SWIPE_OPTIONS_WIDTH);
        swipeOptions.setLayoutParams(swipeOptionsParams);
        swipeOptions.findViewById(R.id.report_option).setVisibility(View.GONE);
        setUnderView();
    }

    @Override
    public View getOverView(LayoutInflater inflater, ViewGroup parent) {
        if (messageThreadLayout == null) {
            messageThreadLayout = new MessageThreadLayout(getContext());
        }
        return messageThreadLayout;
    }

    @Override
    public View getUnderView(LayoutInflater inflater, ViewGroup parent) {

        // The panel is inflated against the parent without attaching, so it gets that parent's
        // layout params, and listeners are wired only on this first call.
        if (swipeOptions == null) {
            swipeOptions = inflater.inflate(R.layout.thread_cell_swipe_options, parent, false);
            swipeOptions.findViewById(R.id.block_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventBus().post(new ContentActionRequestedEvent(messageThread.getId(),
                            ContentItemType.MESSAGE_THREAD, ContentAction.BLOCK, true));
                }
            });
            swipeOptions.findViewById(R.id.report_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventBus().post(new ContentActionRequestedEvent(messageThread.getId(),
                            ContentItemType.MESSAGE_THREAD, ContentAction.REPORT, true));
                }
            });
            swipeOptions.findViewById(R.id.delete_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getEventBus().post(new ContentActionRequestedEvent(messageThread.getId(), ContentItemType.MESSAGE_THREAD, ContentAction.DELETE, true));
                }
            });
        }

        return swipeOptions;
    }

    /**
     * Every button listener reaches the shared bus through this method.
     */
    public EventBus getEventBus() {
        return IxdadorApplication.getBus();
    }
}
