/*
 * Draws a run of text as a chip: a background drawable holding a tinted attachment icon, followed
 * by the run's text in a fixed color, and reports taps that land on the chip. getSize measures the
 * text with a one-line BoringLayout, widens it for padding and the icon, sets the background
 * bounds and grows the line's font metrics. draw paints the background, then the icon, then the
 * text, and records where the chip landed in view coordinates. onClick tests touches against that
 * recorded area.
 */
package com.ixdador.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.utils.StringUtils;

/**
 * CharacterStyle for rendering resume download tags inside a text view.
 */
public class ResumeDownloadSpan extends DynamicDrawableSpan
        implements ClickableMovementMethod.TouchableSpan {
    /**
     * Static, so every instance shares one cached layout and one scratch rectangle; getSize and
     * draw overwrite both on each call.
     */
    private static final Layout[] boringLayout = new Layout[1];
    private static final Rect tmpRect = new Rect();
    // Bounds of the span in view coordinates, used for hit testing.
    private final Rect areaInView = new Rect();
    private final Drawable background;
    private final int yOffset;
    private final int paddingVert;
    private final int paddingHorz;
    private final int textColor;
    private final Drawable icon;
    private final int iconSize;
    private final int iconRightMargin;

    /**
     * Filled from the span's character range on the first getSize or draw and kept afterwards, so
     * later edits to that range are not reflected.
     */
    private String tagText;
    private OnActionListener listener;
    /**
     * Carried for callers; nothing in this class reads it.
     */
    private String url;

    public ResumeDownloadSpan(@NonNull Context context,
                              @DrawableRes int drawableResId, @ColorRes int textColorRes) {
        final Resources res = context.getResources();
        background = res.getDrawable(drawableResId);
        //noinspection deprecation
        yOffset = res.getDimensionPixelOffset(R.dimen.default_padding);
        paddingHorz = res.getDimensionPixelSize(R.dimen.flow_layout_spacing);
        paddingVert = res.getDimensionPixelSize(R.dimen.flow_layout_spacing);
        icon = res.getDrawable(R.drawable.ic_message_attachment).mutate();
        icon.setColorFilter(res.getColor(R.color.pumpkin), PorterDuff.Mode.SRC_IN);
        iconSize = icon.getIntrinsicWidth();
        iconRightMargin = paddingHorz;
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        //noinspection deprecation
        textColor = res.getColor(textColorRes);
    }

    private static Layout layout(Layout layout, CharSequence text, Paint paint,
                                 Layout.Alignment align, Rect outLayoutBounds) {
        TextPaint p = (TextPaint) paint;
        // isBoring returns null for text that a BoringLayout cannot show as one simple line, and
        // that case becomes an exception here.
        BoringLayout.Metrics boring = BoringLayout.isBoring(text, p);
        if (boring == null) {
            throw new IllegalStateException("Must be a boring layout.");
        }
        if (layout instanceof  BoringLayout) {
            // Reuses the cached layout object where possible; the 10000-pixel width keeps the text
            // on a single unwrapped line.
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
    public int getSize(
            Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (tagText == null) {
            tagText = StringUtils.replaceNonBoringCharacters(text.subSequence(start, end).toString(),
                    " ");
        }
        boringLayout[0] = layout(
                boringLayout[0], tagText, paint, Layout.Alignment.ALIGN_NORMAL, tmpRect);

        final Drawable bg = getDrawable();

        // Pads both sides by paddingHorz, then adds the icon and its margin. With 100 px of text,
        // 8 px padding and a 24 px icon the width is 8 + 100 + 8 + 8 + 24 = 148 px.
        tmpRect.inset(-paddingHorz, 0);
        tmpRect.right += iconRightMargin + iconSize;
        tmpRect.offsetTo(0, 0);

        if (fm != null) {
            final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            final int diffBotDesc = fontMetricsInt.bottom - fm.descent;
            // topOffset is yOffset minus the distance from the line's original descent to the
            // paint's bottom. The line's ascent and top are raised by that amount, but the
            // background top is set back to the unshifted ascent, so the line reserves topOffset
            // more room above the chip than the chip uses.
            final int topOffset = yOffset - diffBotDesc;
            fm.ascent = Math.min(fm.ascent, fontMetricsInt.ascent - paddingVert) - topOffset;
            fm.descent = Math.max(fm.descent, fontMetricsInt.descent + paddingVert);
            fm.top = Math.min(fm.top, fontMetricsInt.top - paddingVert) - topOffset;
            fm.bottom = Math.max(fm.bottom, fontMetricsInt.bottom + paddingVert);
            tmpRect.top = fm.ascent + topOffset;
            tmpRect.bottom = fm.descent;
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

        // Translations are relative, so each step subtracts the previous vertical position.
        final float iconY = backgroundBounds.centerY() + y - icon.getBounds().centerY();
        // Moves right by paddingHorz and vertically so that the icon's centre meets the
        // background's centre.
        canvas.translate(paddingHorz, iconY - y);
        icon.draw(canvas);

        if (tagText == null) {
            tagText = StringUtils.replaceNonBoringCharacters(
                    text.subSequence(
                            start, end
                    ).toString(),
                    " "
            );
        }
        // Laid out again rather than reused from getSize, because another chip may have
        // overwritten the shared layout since then.
        boringLayout[0] = layout(boringLayout[0], tagText, paint,
                Layout.Alignment.ALIGN_NORMAL, tmpRect);

        // The border of boringLayout[0] will be moved at the border of background.
        final float textY = y - boringLayout[0].getLineBaseline(0);
        // Places the text after the icon and its margin, with the baseline on y; subtracting iconY
        // undoes the previous vertical step.
        canvas.translate(iconSize + iconRightMargin, textY - iconY);
        final Paint boringPaint = boringLayout[0].getPaint();
        final int oldColor = boringPaint.getColor();
        // The layout holds the paint passed in, so its color is changed only for this draw and
        // restored afterwards.
        if (oldColor != textColor) {
            boringPaint.setColor(textColor);
        }
        boringLayout[0].draw(canvas);
        if (oldColor != textColor) {
            boringPaint.setColor(oldColor);
        }
        canvas.restoreToCount(restoreCount);
    }

    @Override
    public Drawable getDrawable() {
        return background;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(TextView widget, int xWithOffset, int yWithOffset) {
        // areaInView stays empty until the first draw, and Rect.contains is false for an empty
        // rectangle, so no click is reported before the chip is drawn.
        if (listener != null && areaInView.contains(xWithOffset, yWithOffset)) {
            listener.onClick(this, widget);
        }
    }

    public interface OnActionListener {
        void onClick(ResumeDownloadSpan span, TextView widget);
    }
}
