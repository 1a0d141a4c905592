/*
 * Shows a row with an upvote icon and a comment icon, displays their counts and reports taps to an
 * OnFeedbackIconsClicked listener. The constructors that take attributes read whether comments are
 * enabled before init, because init uses that flag to wire up or hide the comment icon. The owner
 * receives taps through setListener. It then pushes state back with setUpvoteSelected,
 * setUpvoteCount and setCommentCount; an upvote tap itself only reports the requested state.
 */
package com.ixdador.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;

public class FeedbackIconsLayout extends LinearLayout {

    private TextView upvoteView;
    private TextView commentView;

    private OnFeedbackIconsClicked listener;

    /**
     * Current upvote state, which decides the upvote drawable and text colour.
     */
    private boolean upvoteSelected;
    /**
     * Stays false with the context-only constructor because setAttrs is not called there, so that
     * form hides the comment icon.
     */
    private boolean commentFeedback;

    public FeedbackIconsLayout(Context context) {
        super(context);
        init();
    }

    public FeedbackIconsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(context, attrs);
        init();
    }

    public FeedbackIconsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttrs(context, attrs);
        init();
    }

    @TargetApi(21)
    public FeedbackIconsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setAttrs(context, attrs);
        init();
    }

    protected void setAttrs(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedbackIconsLayout);
        try {
            // Index 0 is the first attribute of the FeedbackIconsLayout styleable. When it is
            // absent the default is true, so comments show unless turned off.
            commentFeedback = a.getBoolean(0, true);
        } finally {
            // Recycling in finally releases the TypedArray even if the read throws.
            a.recycle();
        }
    }

    protected void init () {
        LayoutInflater.from(getContext()).inflate(R.layout.feedback_icons_layout, this, true);
        setOrientation(HORIZONTAL);
        upvoteView = (TextView) findViewById(R.id.upvote);
        upvoteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the opposite of the current state, but nothing changes
                    // here; the view updates only when the owner calls setUpvoteSelected.
                    listener.onUpvoteIconClicked(!upvoteSelected);
                } else {
                    // Reached only after setListener(null), because init installs a no-op
                    // listener. This path flips the state and drawable but leaves the text colour
                    // as it was.
                    upvoteSelected = !upvoteSelected;
                    setUpvoteDrawable();
                }
            }
        });
        commentView = (TextView) findViewById(R.id.comment);
        if (commentFeedback) {
            commentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentIconClicked();
                    }
                }
            });
        } else {
            commentView.setVisibility(View.GONE);
        }

        // A do-nothing listener absorbs taps until setListener replaces it. It is installed after
        // the click handlers, which read the field at click time.
        listener = new OnFeedbackIconsClicked() {
            @Override
            public void onUpvoteIconClicked(boolean selected) {

            }

            @Override
            public void onCommentIconClicked() {

            }
        };
    }

    public void setUpvoteCount (int count, boolean justNumber) {
        final String upvoteCount;
        if (justNumber) {
            upvoteCount = Integer.toString(count);
        } else {
            // The plural form is chosen from count and then formatted with count, so for example 1
            // and 5 pick different forms of the upvote text.
            upvoteCount = String.format(IxdadorApplication.getAppContext().getResources().getQuantityString(R.plurals.upvote_count, count), count);
        }
        upvoteView.setText(upvoteCount);

    }

    public void setUpvoteSelected(boolean isUpvoteSelected) {
        // Refreshes only when the value changes, so repeated calls with the same value redraw
        // nothing.
        if (isUpvoteSelected != upvoteSelected) {
            upvoteSelected = isUpvoteSelected;
            refreshLayout();
        }
    }

    private void refreshLayout() {
        setUpvoteDrawable();
        setUpvoteTextColor();
    }

    private void setUpvoteDrawable() {
        int upvoteDrawableId = upvoteSelected ? R.drawable.ic_upvote_selected : R.drawable.ic_upvote;
        // Places the drawable on the left; the zeros clear the other three sides.
        upvoteView.setCompoundDrawablesWithIntrinsicBounds(upvoteDrawableId, 0, 0, 0);
    }

    private void setUpvoteTextColor() {
        int upvoteTextColorId = upvoteSelected ? R.color.feedback_count_text_selected : R.color.feedback_count_text;
        int upvoteTextColor = IxdadorApplication.getAppContext().getResources().getColor(upvoteTextColorId);
        upvoteView.setTextColor(upvoteTextColor);
    }

    public void setCommentCount (int count) {
        commentView.setText(Integer.toString(count));

    }

    public void setListener(OnFeedbackIconsClicked listener) {
        this.listener = listener;
    }

    public interface OnFeedbackIconsClicked {
        void onUpvoteIconClicked(boolean isSelected);

        void onCommentIconClicked();
    }

    public TextView getUpvoteView() {
        return upvoteView;
    }

    public TextView getCommentView() {
        return commentView;
    }
}
