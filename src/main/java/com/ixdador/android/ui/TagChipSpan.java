/*
 * Draws a tag as a chip: a background drawable with the tag text and, optionally, a delete icon
 * after it, and reports each tap as either a tag click or a delete. getSize measures the tag with
 * a one-line BoringLayout, adds room for padding and the delete icon, sets the background bounds
 * and grows the line's font metrics. draw paints the background, the text and the icon, and
 * records the chip's area on screen. onClick uses that area to choose between onClick and
 * onDelete. TagsIterator supplies plain chips whose clicks post a TagClickedEvent on the
 * application bus.
 */
package com.ixdador.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.TagClickedEvent;
import com.ixdador.android.utils.StringUtils;

/**
 * CharacterStyle for rendering tags inside a text view.
 */
public class TagChipSpan extends DynamicDrawableSpan
        implements ClickableMovementMethod.TouchableSpan {
    /**
     * Static, so every TagChipSpan shares one cached layout and one scratch rectangle; each
     * getSize and draw refills them.
     */
    private static final Layout[] boringLayout = new Layout[1];
    private static final Rect tmpRect = new Rect();
    // Bounds of the span in view coordinates, used for hit testing.
    private final Rect areaInView = new Rect();
    private final Drawable background;
    private final Drawable deleteButton;
    private final int paddingHorz;
    private final int paddingVert;
    private final int deleteButtonLeftMargin;
    private final int deleteButtonSize;
    /**
     * When false, the first character of the span's range is left out of the displayed text.
     */
    private final boolean drawHashChar;

    /**
     * Derived once from the span's range on the first getSize or draw, and returned by getTagText;
     * it is null before that.
     */
    private String tagText;
    private OnActionListener listener;

    public TagChipSpan(
            @NonNull Context context,
            @DrawableRes int drawableResId,
            boolean drawHashChar,
            boolean createDeleteButton) {
        final Resources res = context.getResources();
        background = res.getDrawable(drawableResId);
        paddingHorz = res.getDimensionPixelSize(R.dimen.tag_chip_padding_horizontal);
        paddingVert = res.getDimensionPixelSize(R.dimen.tag_chip_padding_vertical);
        this.drawHashChar = drawHashChar;
        // Without a delete button its size and margin are 0, so width and hit testing cover only
        // the text and padding.
        if (createDeleteButton) {
            deleteButton = res.getDrawable(R.drawable.ic_tag_delete).mutate();
            deleteButtonSize = res.getDimensionPixelSize(R.dimen.tag_chip_delete_icon_size);
            deleteButtonLeftMargin = res.getDimensionPixelSize(R.dimen.tag_chip_delete_left_margin);
            deleteButton.setBounds(0, 0, deleteButtonSize, deleteButtonSize);
        } else {
            deleteButton = null;
            deleteButtonSize = 0;
            deleteButtonLeftMargin = 0;
        }
    }

    private static Layout layout(Layout layout, CharSequence text, Paint paint,
                                 Layout.Alignment align, Rect outLayoutBounds) {
        TextPaint p = (TextPaint) paint;
        // Text that BoringLayout rejects makes this throw IllegalStateException, so tagText must
        // fit on one simple line.
        BoringLayout.Metrics boring = BoringLayout.isBoring(text, p);
        if (boring == null) {
            throw new IllegalStateException("Must be a boring layout.");
        }
        if (layout instanceof  BoringLayout) {
            layout = ((BoringLayout) layout).replaceOrMake(text, p, 10000, align,
                    1f, 0.f, boring, false);
        } else {
            layout = new BoringLayout(text, p, 10000, align, 1f, 0.f, boring, false);
        }
        final int lastLineIndex = layout.getLineCount() - 1;
        outLayoutBounds.set(Math.round(layout.getLineLeft(0)), Math.round(layout.getLineTop(0)),
                Math.round(layout.getLineRight(0)), Math.round(layout.getLineBottom(lastLineIndex)));
        return layout;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (tagText == null) {
            tagText = StringUtils.replaceNonBoringCharacters(
                    text.subSequence(
                            drawHashChar ? start : start + 1, end
                    ).toString(),
                    " "
            );
        }
        boringLayout[0] = layout(
                boringLayout[0], tagText, paint, Layout.Alignment.ALIGN_NORMAL, tmpRect);

        final Drawable bg = getDrawable();

        // The width is padding + text + padding + margin + icon: 100 px of text, 8 px padding, a 4
        // px margin and a 20 px icon give 140 px.
        tmpRect.inset(-paddingHorz, 0);
        tmpRect.right += deleteButtonLeftMargin + deleteButtonSize;
        tmpRect.offsetTo(0, 0);

        if (fm != null) {
            final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // The line grows to fit the paint's metrics plus paddingVert above and below, and the
            // background spans the resulting ascent to descent.
            fm.ascent = Math.min(fm.ascent, fontMetricsInt.ascent - paddingVert);
            fm.descent = Math.max(fm.descent, fontMetricsInt.descent + paddingVert);
            fm.top = Math.min(fm.top, fontMetricsInt.top - paddingVert);
            fm.bottom = Math.max(fm.bottom, fontMetricsInt.bottom + paddingVert);
            tmpRect.top = fm.ascent;
            tmpRect.bottom = fm.descent;
            // The bounds are set only when metrics are passed in; draw uses whichever bounds were
            // set last.
            bg.setBounds(tmpRect);
        }
        return tmpRect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The ink bounds of background will be moved at 0 and x.
        final Rect backgroundBounds = getDrawable().getBounds();
        int restoreCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(x, y);
        getDrawable().draw(canvas);
        areaInView.set(getDrawable().getBounds());
        areaInView.offset(Math.round(x), Math.round(y));
        if (tagText == null) {
            tagText = StringUtils.replaceNonBoringCharacters(
                    text.subSequence(
                            drawHashChar ? start : start + 1, end
                    ).toString(),
                    " "
            );
        }
        // Laid out again because another chip may have replaced the shared layout since getSize.
        boringLayout[0] = layout(boringLayout[0], tagText, paint,
                Layout.Alignment.ALIGN_NORMAL, tmpRect);
        // The border of boringLayout[0] will be moved at the border of background.
        // Translations are relative, so each step subtracts the previous vertical position.
        final float textY = y - boringLayout[0].getLineBaseline(0);
        // The text starts after the left padding, with its baseline on y.
        canvas.translate(paddingHorz, textY - y);
        boringLayout[0].draw(canvas);

        if (deleteButton != null) {
            // tmpRect.right is now the text's right edge from the layout just made, so the icon
            // sits one margin after the text. Vertically, its centre is aligned to the
            // background's, less the current textY offset.
            canvas.translate(
                    tmpRect.right + deleteButtonLeftMargin,
                    backgroundBounds.centerY() + y - deleteButton.getBounds().centerY() - textY
            );
            deleteButton.draw(canvas);
        }
        canvas.restoreToCount(restoreCount);
    }

    @Override
    public Drawable getDrawable() {
        return background;
    }

    public CharSequence getTagText() {
        return tagText;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(TextView widget, int xWithOffset, int yWithOffset) {
        if (listener != null && areaInView.contains(xWithOffset, yWithOffset)) {
            // Touches left of right - paddingHorz - deleteButtonSize - deleteButtonLeftMargin
            // count as a tag click and the rest as a delete. For the 140 px chip above, the split
            // falls 108 px from the chip's left.
            if (deleteButton == null ||
                    xWithOffset < areaInView.right - paddingHorz
                            - deleteButtonSize - deleteButtonLeftMargin) {
                listener.onClick(this, widget);
            } else {
                listener.onDelete(this, widget);
            }
        }
    }

    public static class TagsIterator extends StringUtils.TagsIteratorBase {
        /**
         * Every span this iterator creates shares this one listener instance.
         */
        private final OnActionListener tagSpanActionListener = new OnActionListener() {
            @Override
            public void onClick(TagChipSpan span, TextView widget) {
                // getTagText is already set here, because a tap is only reported after the span
                // has been drawn.
                IxdadorApplication.getBus().post(new TagClickedEvent(span.getTagText()));
            }

            // Never reached from these spans: they have no delete button, so onClick always takes
            // the tag-click branch.
            @Override
            public void onDelete(TagChipSpan tagChipSpan, TextView widget) {
                //do nothing
            }
        };

        @Override
        protected Object newSpan() {
            // Built with drawHashChar false, so the first character of each range is dropped, and
            // built without a delete button.
            final TagChipSpan span =
                    new TagChipSpan(
                            IxdadorApplication.getAppContext(),
                            R.drawable.tag_background,
                            false,
                            false
                    );
            span.setOnActionListener(tagSpanActionListener);
            return span;
        }
    }

    public interface OnActionListener {
        void onClick(TagChipSpan span, TextView widget);
        void onDelete(TagChipSpan span, TextView widget);
    }
}
