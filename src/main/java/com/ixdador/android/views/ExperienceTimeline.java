/*
 * Builds a vertical timeline of profile experience rows, or shows one of two placeholder views
 * when there is nothing to list. fillFromExperiences clears the layout and adds an
 * ExperienceTimelineEntry for each item not marked for deletion. It then trims the connector lines
 * at both ends of the rows it actually added. Both display methods also clear the layout first, so
 * whichever method ran last decides what the view holds.
 */
package com.ixdador.android.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.ProfileItem;

import java.util.List;

public class ExperienceTimeline extends LinearLayout {

    public ExperienceTimeline(Context context) {
        super(context);
    }

    public ExperienceTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fill ExperienceTimeline with experiences.
    public void fillFromExperiences(List<? extends ProfileItem> experienceEntries) {

        // Clearing first means getChildCount below counts only rows added in this call.
        removeAllViews();
        ExperienceTimelineEntry lastEntry = null;
        for (int i = 0; i < experienceEntries.size(); i++) {
            // Each item is re-read from the database so the deletion flag is current. If the read
            // returns null, the row is still shown, built from the passed item rather than the
            // re-read one.
            ProfileItem profileItem = (ProfileItem) experienceEntries.get(i).readFromDB(this.getContext());
            if (profileItem == null || profileItem.getIsMarkedForDeletion() == null || !profileItem.getIsMarkedForDeletion()) {
                ExperienceTimelineEntry timelineEntry = addExperienceTimelineEntry(experienceEntries.get(i));

                // Lines are hidden by position among the entries actually added.
                if (getChildCount() == 1) {
                    timelineEntry.hideTopLine();
                }
                // Example: with three items and the middle one marked for deletion, two rows are
                // added. The first hides its top line and the last remembered row hides its bottom
                // line. A single row hides both lines.
                lastEntry = timelineEntry;
            }
        }
        // Null only when the list was empty or every item was skipped, which leaves the layout
        // empty with no line to trim.
        if (lastEntry != null) {
            lastEntry.hideBottomLine();
        }
    }

    private ExperienceTimelineEntry addExperienceTimelineEntry(ProfileItem experienceEntry) {

        ExperienceTimelineEntry timelineEntry = new ExperienceTimelineEntry(getContext(), experienceEntry.getExperienceTypeEnum());
        // The row fills the width, and its height comes from its own content.
        timelineEntry.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        timelineEntry.fillDataFromEntry(experienceEntry);

        addView(timelineEntry);
        return timelineEntry;
    }

    public void displayNoExperiencesCurrent () {
        removeAllViews();

        // Inflated without a parent and then added, so it replaces whatever the timeline held
        // before.
        View noExperiencesView = inflate(getContext(), R.layout.profile_info_no_experience_current, null);
        addView(noExperiencesView);
    }

    public void displayNoExperiencesOther(View.OnClickListener onClickListener) {
        removeAllViews();

        View noExperiencesView = inflate(getContext(), R.layout.profile_info_no_experience_other, null);
        TextView noExperienceOtherText = (TextView)noExperiencesView.findViewById(R.id.no_experience_other_text);
        noExperienceOtherText.setClickable(true);
        // LinkMovementMethod routes taps on the text to the ClickableSpan below; without it the
        // span would be drawn but would not respond.
        noExperienceOtherText.setMovementMethod(LinkMovementMethod.getInstance());

        String textWithLink = "Explore other people in the Ixdador Community";
        SpannableString spanString = new SpannableString(textWithLink);
        int startLinkSpan = textWithLink.indexOf("people");
        // The span runs from the start of "people" to the next space. "people" starts at index 14
        // and the space after it is 6 characters on, so the span covers 14 to 20, just that word.
        int endLinkSpan = textWithLink.substring(startLinkSpan).indexOf(" ") + startLinkSpan;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickListener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the pumpkin colour without the default underline.
                ds.setColor(getResources().getColor(R.color.pumpkin));
                ds.setUnderlineText(false);
            }
        };
        spanString.setSpan(clickableSpan, startLinkSpan, endLinkSpan, 0);

        noExperienceOtherText.setText(spanString);
        addView(noExperiencesView);
    }
}
