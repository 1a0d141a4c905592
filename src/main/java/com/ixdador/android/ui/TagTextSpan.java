package com.ixdador.android.ui;

import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.TagClickedEvent;
import com.ixdador.android.utils.StringUtils;

/**
 * Colored, clickable span holding the text of a tag.
 * @see TagsIterator
 */
public class TagTextSpan extends ForegroundColorSpan implements ClickableMovementMethod.TouchableSpan {
    /**
     * Immutable text of the tag; it is what a click reports on the bus through TagsIterator.
     */
    private final CharSequence tagText;
    private OnActionListener listener;

    public TagTextSpan(final int color, final CharSequence tagText) {
        super(color);
        this.tagText = tagText;
    }

    @Override
    public void onClick(final TextView view, final int x, final int y) {
        // With no listener set, a click is silently ignored.
        if (listener != null) listener.onClick(this, view);
    }

    public CharSequence getTagText() {
        return tagText;
    }

    public void setOnActionListener(final OnActionListener listener) {
        this.listener = listener;
    }


    /**
     * Creates tag spans that post a {@link TagClickedEvent} on the bus when clicked.
     */
    public static class TagsIterator extends StringUtils.TagsIteratorBase {

        /**
         * One listener is shared by every span this iterator creates. Each post still carries the
         * clicked span's own tag text.
         */
        private final OnActionListener tagSpanActionListener = new OnActionListener() {
            @Override
            public void onClick(final TagTextSpan span, final TextView view) {
                IxdadorApplication.getBus().post(new TagClickedEvent(span.getTagText()));
            }
        };

        @Override
        protected Object newSpan() {
            // Uses the iterator's current color and tag text, so it must be called while
            // currentTag points at the tag being wrapped.
            final TagTextSpan retVal = new TagTextSpan(color, currentTag.tagText);
            retVal.setOnActionListener(tagSpanActionListener);
            return retVal;
        }

    }

    /**
     * Receives clicks on a tag span.
     */
    public interface OnActionListener {

        /**
         * Called, when user clicks to the tag which are inserted in string
         * @param span - tag representing span
         * @param view - text view holding the span
         */
        void onClick(final TagTextSpan span, final TextView view);


    }

}
