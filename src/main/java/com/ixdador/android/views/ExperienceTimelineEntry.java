/*
 * Builds one row of the experience timeline by inflating its own layout into itself and showing an
 * icon for the experience type. It fills the year, title, description and organisation/location
 * text from a ProfileItem. The type must be fixed at construction because init picks the icon
 * once; the one- and two-argument constructors fall back to WORK. ExperienceTimeline calls
 * fillDataFromEntry once per row and then hides the connector lines at the ends of the timeline.
 */
package com.ixdador.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.StringUtils;

import java.util.ArrayList;

public class ExperienceTimelineEntry extends LinearLayout {

    /**
     * Default for the constructors that take no type; the type constructor overwrites it before
     * init reads it.
     */
    private ProfileItem.ExperienceType experienceType = ProfileItem.ExperienceType.WORK;
    private View lineAtTop;
    private View lineAtBottom;
    private TextView expYearText;
    private TextView expTitleText;
    private TextView orgAndLocationText;
    private TextView expListText;
    private ImageView expTypeIcon;

    public ExperienceTimelineEntry(Context context) {
        super(context);
        init();
    }

    public ExperienceTimelineEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExperienceTimelineEntry(Context context, ProfileItem.ExperienceType experienceType) {
        super(context);
        // Assigned before init runs, so the icon drawn there matches this type.
        this.experienceType = experienceType;
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated views to this layout, so the lookups
        // below find its children.
        View root = View.inflate(getContext(), R.layout.experience_timeline_entry, this);

        lineAtTop = root.findViewById(R.id.exp_top_line);
        lineAtBottom = root.findViewById(R.id.exp_bottom_line);
        expYearText = (TextView) root.findViewById(R.id.exp_year_text);
        expTitleText = (TextView) root.findViewById(R.id.exp_title_text);
        orgAndLocationText = (TextView) root.findViewById(R.id.exp_organization_text);
        expListText = (TextView) root.findViewById(R.id.exp_list_text);
        expTypeIcon = (ImageView) root.findViewById(R.id.exp_type_icon);
        expTypeIcon.setImageDrawable(getResources().getDrawable(experienceType.getIconId()));
    }


    /**
     * INVISIBLE keeps the top line's space, so the first row stays aligned with the rows below it;
     * showTopLine reverses it.
     */
    public void hideTopLine () {
        if (lineAtTop != null)
            lineAtTop.setVisibility(View.INVISIBLE);
    }


    public void showTopLine () {
        if (lineAtTop != null)
            lineAtTop.setVisibility(View.VISIBLE);
    }


    /**
     * Unlike hideTopLine, GONE also drops the space the bottom line took.
     */
    public void hideBottomLine () {
        if (lineAtBottom != null)
            lineAtBottom.setVisibility(View.GONE);
    }


    public void fillDataFromEntry(ProfileItem experienceEntry) {

        expTitleText.setText(experienceEntry.getTitleLine());
        expYearText.setText(DateUtils.formatExperienceTimeString(experienceEntry));

        // An empty or null description removes the list text entirely instead of leaving a blank
        // gap.
        if (!TextUtils.isEmpty(experienceEntry.getDescriptionLine())) {
            expListText.setVisibility(VISIBLE);
            expListText.setText(experienceEntry.getDescriptionLine());
        } else {
            expListText.setVisibility(GONE);
        }

        // The second text line is built from up to two parts: the organisation title, then a
        // location part made from city and state passed to separateItemsWith with ", ". The two
        // parts are then passed with " | ". If there is no organisation, city or state, the line
        // is hidden.
        String orgTitle = experienceEntry.getOrganizationTitleLine();
        ArrayList<CharSequence> orgAndLocString = new ArrayList<>();
        if (!TextUtils.isEmpty(orgTitle)) {
            orgAndLocString.add(orgTitle);
        }

        String city = experienceEntry.getCityLine();
        State state = experienceEntry.getStateLine();
        ArrayList <CharSequence> cityAndStateString = new ArrayList <CharSequence> ();
        if (!TextUtils.isEmpty(city)) {
            cityAndStateString.add(city);
        }
        // The state is an enum, so its display text comes from getStringValue.
        if (state != null) {
            cityAndStateString.add(state.getStringValue());
        }
        if (!cityAndStateString.isEmpty()) {
            orgAndLocString.add(StringUtils.separateItemsWith(", ", cityAndStateString));
        }

        if (!orgAndLocString.isEmpty()) {
            orgAndLocationText.setVisibility(View.VISIBLE);
            orgAndLocationText.
                    setText(StringUtils.separateItemsWith(" | ", orgAndLocString));
        } else {
            orgAndLocationText.setVisibility(View.GONE);
        }

    }

}
