/*
 * Screen where the user rates each tag of a review location as negative, neutral or positive. The
 * review adapter comes from the arguments on first creation or from saved state through the base
 * class. Its tags are fetched once in onCreate and shown as cards, each with three toggle buttons
 * that behave as a single choice. A click writes the rating onto the ReviewTag in the list, and
 * flushEdits pushes the whole list back into the review adapter before state is saved and whenever
 * the host asks for the amended content.
 */
package com.ixdador.android.fragments.review;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.ReviewTag;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;

import java.util.ArrayList;

public class EditLocationTagRatingsFragment extends BaseReviewFragment {

    private static final int TITLE_TEXT_RES_ID = R.string.review_edit_ratings;
    private static final int NAVIGATION_TEXT_RES_ID = R.string.save_button;

    private ArrayList<ReviewTag> tags;
    private EditableLocationTagsAdapter editableLocationTagsAdapter;

    public EditLocationTagRatingsFragment() {
        super();
        // Identifies this screen to the navigation listener when BaseReviewFragment.onStart runs.
        setReviewSubFragment(ReviewSubFragment.EDIT_RATINGS);
    }

    public static EditLocationTagRatingsFragment newInstance(MobileReviewAdapter reviewAdapter) {
        EditLocationTagRatingsFragment fragment = new EditLocationTagRatingsFragment();
        Bundle args = new Bundle();
        // Serialized into the arguments so a system-recreated fragment rebuilds the same review;
        // onCreate reads it back under the same key.
        args.putString(ARG_REVIEW_ADAPTER, POJOUtils.toSerializable(reviewAdapter));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the base onCreate has already loaded the saved adapter, which holds flushed
        // edits, so the original arguments must not overwrite it.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                String serializedAdapter = args.getString(ARG_REVIEW_ADAPTER);
                setReviewAdapter(POJOUtils.fromSerializable(serializedAdapter, MobileReviewAdapter.class));
            }
        }
        // Throws NullPointerException if neither the arguments nor saved state supplied an
        // adapter.
        this.tags = getReviewAdapter().getAssortedReviewTags(true);
        this.editableLocationTagsAdapter = new EditableLocationTagsAdapter();

        // Safe to use because onAttach, which builds the frame parameters, runs before onCreate.
        getFrameParameters().setTitleText(getResources().getString(TITLE_TEXT_RES_ID));
        getFrameParameters().setNavigationItemText(getResources().getString(NAVIGATION_TEXT_RES_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_company_attr_ratings, container, false);
        ListView editRatingsListView = (ListView) rootView.findViewById(R.id.ratings_list_view);
        editRatingsListView.setAdapter(this.editableLocationTagsAdapter);
        editRatingsListView.setOnScrollListener(new AnalyticsObserver.DummyListScrollListener("Company Ratings Review"));
        // Replaces whatever navigation listener the shared host toolbar had, so its back icon acts
        // as a back press while this view is shown.
        getToolbarHost().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same label as onStop so the start and stop calls pair up.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Company Ratings Review");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Company Ratings Review");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Flushes before the base class serializes the adapter; reversing the order would save
        // ratings from before this visit.
        flushEdits();
        super.onSaveInstanceState(outState);
    }

    private void flushEdits() {
        getReviewAdapter().updateReviewTagRatings(tags);
    }

    /* SubFragmentContentProvider */

    @Override
    public MobileReviewAdapter provideAmendedContent() {
        // Flushed first, so the host receives the ratings the user picked rather than the
        // originals.
        flushEdits();
        return super.provideAmendedContent();
    }

    /* Inner classes */

    private class EditableLocationTagsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay tied to a tag if the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReviewTag reviewTag = tags.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.edit_review_attr_rating_card, parent, false);
                FontChanger.changeTypeface(context, convertView, "Roboto-Regular.ttf");
                // The holder is kept in the view's tag, so recycled cards skip the lookups and
                // keep their click listeners. Those listeners read the holder's reviewTag, which
                // configureViews replaces on every bind, so a recycled card writes to the tag it
                // now shows.
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.configureViews(reviewTag);
            return convertView;
        }

        private void setPromptText(TextView promptTextView, String tag) {
            String formattedString = String.format(getResources().getString(R.string.review_company_attrs_prompt), tag, getReviewAdapter().getLocationName());
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(formattedString);
            // The bold span starts at this resource index and runs for the tag's length, so the
            // index must match where the format string places the tag. Example: index 10 and tag
            // "Pay" bold characters 10 to 13; an end past the text length makes setSpan throw
            // IndexOutOfBoundsException.
            int locationIndex = getResources().getInteger(R.integer.rate_attr_card_prompt_location_index);
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), locationIndex, locationIndex + tag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            promptTextView.setText(stringBuilder);
        }

        private class ViewHolder {

            private TextView promptTextView;
            private TextView addressTextView;
            private ToggleButton negativeButton;
            private ToggleButton neutralButton;
            private ToggleButton positiveButton;

            private ReviewTag reviewTag;

            public ViewHolder(View convertView) {
                this.promptTextView = (TextView) convertView.findViewById(R.id.prompt);
                this.addressTextView = (TextView) convertView.findViewById(R.id.address);
                this.negativeButton = (ToggleButton) convertView.findViewById(R.id.negative_button);
                // Each button carries its ReviewRating as a tag, which setInitialSelection and
                // getRatingSelection read back.
                this.negativeButton.setTag(ReviewRating.NEGATIVE);
                this.neutralButton = (ToggleButton) convertView.findViewById(R.id.neutral_button);
                this.neutralButton.setTag(ReviewRating.NEUTRAL);
                this.positiveButton = (ToggleButton) convertView.findViewById(R.id.positive_button);
                this.positiveButton.setTag(ReviewRating.POSITIVE);

                View.OnClickListener valenceButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton button = (ToggleButton) v;
                        ReviewRating reviewRating = getRatingSelection(button);
                        String analyticsLabel = null;
                        switch (reviewRating) {
                            case POSITIVE:
                                analyticsLabel = "rate_good";
                                break;
                            case NEGATIVE:
                                analyticsLabel = "rate_poor";
                                break;
                            case NEUTRAL:
                                analyticsLabel = "rate_okay";
                                break;
                            default:
                                break;
                        }
                        if (!TextUtils.isEmpty(analyticsLabel)) {
                            Analytics.getInstance().logButtonPress(analyticsLabel);
                        }
                        // Changes only the ReviewTag in the list; the review adapter sees it at
                        // the next flushEdits.
                        reviewTag.setRating(reviewRating);
                    }
                };

                this.negativeButton.setOnClickListener(valenceButtonListener);
                this.neutralButton.setOnClickListener(valenceButtonListener);
                this.positiveButton.setOnClickListener(valenceButtonListener);
            }

            public void configureViews(ReviewTag reviewTag) {
                this.reviewTag = reviewTag;
                setPromptText(this.promptTextView, reviewTag.getTag().getStringValue());
                this.addressTextView.setText(getReviewAdapter().getLocationAddress());
                // A rating that matches no button's tag, such as null, leaves all three unchecked.
                setInitialSelection(reviewTag.getRating());
            }

            private void setInitialSelection(ReviewRating rating) {
                this.negativeButton.setChecked(this.negativeButton.getTag() == rating);
                this.neutralButton.setChecked(this.neutralButton.getTag() == rating);
                this.positiveButton.setChecked(this.positiveButton.getTag() == rating);
            }

            /**
             * The ToggleButton has already flipped its checked state when onClick runs. If it is
             * now checked, its rating is returned and the other two are unchecked by comparing
             * view ids. If the tap unchecked it, the default rating is returned and all three stay
             * off. Example: with positive checked, tapping neutral gives NEUTRAL with only neutral
             * checked; tapping neutral again gives getDefaultRating().
             */
            private ReviewRating getRatingSelection(ToggleButton button) {
                ReviewRating rating = ReviewRating.getDefaultRating();
                if (button.isChecked()) {
                    rating = (ReviewRating) button.getTag();
                    int checkedId = button.getId();
                    this.negativeButton.setChecked(this.negativeButton.getId() == checkedId);
                    this.neutralButton.setChecked(this.neutralButton.getId() == checkedId);
                    this.positiveButton.setChecked(this.positiveButton.getId() == checkedId);
                }
                return rating;
            }
        }
    }
}
