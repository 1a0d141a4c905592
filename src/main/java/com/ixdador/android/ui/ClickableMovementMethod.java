package com.ixdador.android.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that also delivers touches to {@link TouchableSpan}s. A touch released on
 * the text of such a span calls its onClick with the touch point in layout coordinates, the
 * coordinates the spans draw in. Touches on no TouchableSpan are handled as links are.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    private static ClickableMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            final int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            final Layout layout = widget.getLayout();
            final int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            final TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
            if (spans.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    for (TouchableSpan span : spans) {
                        span.onClick(widget, x, y);
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * A span that wants the touch point of a click on its text.
     */
    public interface TouchableSpan {
        /**
         * @param widget      the text view holding the span
         * @param xWithOffset touch x in the text layout (padding removed, scroll added)
         * @param yWithOffset touch y in the text layout
         */
        void onClick(TextView widget, int xWithOffset, int yWithOffset);
    }
}
