/*
 * Shows text cut to a set number of characters, followed by a dark gray, non-underlined ".... View
 * More" link that switches the view to the full text when tapped. Each setText call stores the
 * full text, builds the trimmed version from it, and redisplays whichever one the trim flag
 * selects. Linkify then adds links, and LinkMovementMethod makes the spans tappable. Changing the
 * trim length rebuilds the trimmed version from the stored full text.
 */
package com.ixdador.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;

/**
 * This view is used to show "View More" text by default at the end if the string length exceeds 150.
 * After clicking "View More", it shows the full text
 */
public class ResizeableTextView extends AppCompatTextView {

    private static final String ELLIPSIS = ".... View More";
    private static final  int DEFAULT_TRIM_LENGTH = 150;
    /**
     * Large enough that realistic text never exceeds it, so passing it to setTrimLength shows the
     * full text with no link.
     */
    public static final int TRIM_LENGTH_UNLIMITED = 999999999;

    private CharSequence originalText;
    private CharSequence trimmedText;
    private TextView.BufferType bufferType;
    private boolean trim;
    private int trimLength;

    public ResizeableTextView(Context context) {
        this(context, null);
    }

    public ResizeableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.trim = true;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizeableTextView);
        // Reads the first attribute of the ResizeableTextView styleable as the trim length, and
        // uses 150 when the attribute is absent.
        this.trimLength = typedArray.getInt(0, DEFAULT_TRIM_LENGTH);
        typedArray.recycle();
    }

    private void setText(){
        super.setText(getDisplayableText(), bufferType);
        // Runs after super.setText, so links are found in whichever text is currently shown,
        // trimmed or full.
        Linkify.addLinks(this, Linkify.ALL);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CharSequence getDisplayableText(){
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type){
        // Set before storing the fields; on a fresh view this call redisplays the current text.
        setMovementMethod(LinkMovementMethod.getInstance());
        this.originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text){
        // Reads the stored originalText field rather than the parameter, so setText must assign
        // that field before calling here. Null text, or text of at most trimLength characters, is
        // returned unchanged.
        if (originalText != null && originalText.length() > trimLength) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString ss = new SpannableString(ELLIPSIS);
            ss.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, ELLIPSIS.length(), 0);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Flips the flag and redisplays; from the trimmed state this shows
                    // originalText, which carries no link of its own.
                    ResizeableTextView.this.trim = !ResizeableTextView.this.trim;
                    setText();
                }
            }, 0, ELLIPSIS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
            // Keeps trimLength + 1 characters: with the default 150, a 200-character text shows
            // characters 0 to 150 (151 of them) and then the link.
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ssb);
        } else {
            return originalText;
        }
    }

    public CharSequence getOriginalText(){
        return originalText;
    }

    public int getTrimLength() {
        return trimLength;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = getTrimmedText(originalText);
        setText();
    }
}
