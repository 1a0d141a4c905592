package com.ixdador.android.fragments.review;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.OnBackPressedListener;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.enums.EmployeeStatus;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.ReviewTag;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.ReviewEvents;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ReviewLocationTagsFragment extends BaseReviewFragment implements OnBackPressedListener {

    private static final int TITLE_TEXT_RES_ID = R.string.review_title_rate_prompt;
    private static final int NAVIGATION_ICON_RES_ID = R.drawable.ic_close;


    private static final String STATE_REVIEW_TAGS = "review_tags";

    private static final String STATE_RATED_REVIEW_TAGS = "rated_review_tags";

    private static final String STATE_PRIMARY_TAG = "primary_review_tag";

    private static final String STATE_SECONDARY_TAG = "secondary_review_tag";

    private static final float MAX_DISPLACEMENT_RATIO_FACTOR = 0.325f;       // Fraction of card width

    private static final int MAX_SNAP_ANIMATION_DURATION = 250;
    private static final int SECONDARY_RATE_CARD_LAYOUT_POSITION = 0;

    private LocationOrganization locationOrganization;

    /**
     * The Layout inflater.
     */
    private LayoutInflater inflater;

    /**
     * Reference to the root content view.
     */
    private View rootView;

    /**
     * The rating currently assigned to the primary card tag.
     */
    private ReviewRating rating;

    /**
     * Indicates if a rating button has been clicked and animation is in progress.
     */
    private boolean ratingButtonClicked;

    /**
     * The rating button layout containing sad, neutral and happy buttons.
     */
    private View ratingButtonLayout;

    /**
     * The navigate next layout.
     */
    private View navigateNextLayout;

    /**
     * The Sad button.
     */
    private ImageButton sadButton;

    /**
     * The Sad button icon.
     */
    private ImageView sadButtonIcon;

    /**
     * The Sad button text.
     */
    private TextView sadButtonText;

    /**
     * The Neutral button.
     */
    private ImageButton neutralButton;

    /**
     * The Neutral button icon.
     */
    private ImageView neutralButtonIcon;

    /**
     * The Neutral button text.
     */
    private TextView neutralButtonText;

    /**
     * The Happy button.
     */
    private ImageButton happyButton;

    /**
     * The Happy button icon.
     */
    private ImageView happyButtonIcon;

    /**
     * The Happy button text.
     */
    private TextView happyButtonText;

    /**
     * The rate card layout.
     */
    private FrameLayout rateCardLayout;

    /**
     * The primary (top) rate card.
     */
    private View primaryRateCard;

    /**
     * The primary rate card heading view.
     */
    private FrameLayout primaryRateCardHeading;

    /**
     * The rate card sad icon.
     */
    private View rateCardSadIcon;

    /**
     * The rate card neutral icon.
     */
    private View rateCardNeutralIcon;

    /**
     * The rate card happy icon.
     */
    private View rateCardHappyIcon;

    /**
     * The secondary (under primary) rate card.
     */
    private View secondaryRateCard;

    /**
     * The primary review tag.
     */
    private ReviewTag primaryReviewTag;

    /**
     * The secondary review tag.
     */
    private ReviewTag secondaryReviewTag;

    /**
     * The previous review tag - needed while swiping anim is in progress.
     */
    private ReviewTag previousReviewTag;

    /**
     * The stack of review tags to be rated.
     */
    private Stack<ReviewTag> reviewTags;

    /**
     * The stack of rated review tags.
     */
    private Stack<ReviewTag> ratedReviewTags;

    /**
     * The card touch listener.
     */
    private View.OnTouchListener touchListener;

    /**
     * The distance tolerance of a card before dismissal is imminent.
     */
    private float maxDisplacement;

    private float offScreenDisplacementX;
    private float offScreenDisplacementY;

    private GestureDetector gestureDetector;

    private float lastTouchPositionX;
    private float lastTouchPositionY;

    private float currentDisplacementX;
    private float currentDisplacementY;

    private boolean swipeAnimationInProgress;

    private int proColor;
    private int conColor;
    private int neutColor;

    private int valenceTextColor;


    /**
     * Static factory method to create a new instance of this
     * {@link ReviewLocationTagsFragment}.
     *
     * @param reviewAdapter the review adapter
     * @param locationOrg   the location organization
     * @return the review location tags fragment
     */
    public static ReviewLocationTagsFragment newInstance(MobileReviewAdapter reviewAdapter, LocationOrganization locationOrg) {
        ReviewLocationTagsFragment fragment = new ReviewLocationTagsFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_REVIEW_ADAPTER, POJOUtils.toSerializable(reviewAdapter));
        args.putString("location_organization", POJOUtils.toSerializable(locationOrg));
        fragment.setArguments(args);
        fragment.locationOrganization = locationOrg;

        return fragment;
    }

    /**
     * Required empty constructor.
     */
    public ReviewLocationTagsFragment() {
        // Set review sub fragment indentifier to Review Location Tags Fragment
        setReviewSubFragment(ReviewSubFragment.LOCATION_TAGS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle fragmentArgs = getArguments();
        if (locationOrganization == null && fragmentArgs != null) {
            locationOrganization = POJOUtils.fromSerializable(fragmentArgs.getString("location_organization"), LocationOrganization.class);
        }

        // A fresh start reads the adapter from the arguments and loads the tag queue. A restore
        // rebuilds both stacks and the two shown tags from their serialized strings.
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            if (args != null) {
                final String serializedAdapter = args.getString(ARG_REVIEW_ADAPTER);
                setReviewAdapter(POJOUtils.fromSerializable(serializedAdapter, MobileReviewAdapter.class));
            }

            reviewTags = new Stack<>();
            updateReviewTags();
            ratedReviewTags = new Stack<>();
            primaryReviewTag = null;
            secondaryReviewTag = null;
        } else {
            reviewTags = createTagStack(deserializeTagList(savedInstanceState.getStringArrayList(STATE_REVIEW_TAGS)));
            ratedReviewTags = createTagStack(deserializeTagList(savedInstanceState.getStringArrayList(STATE_RATED_REVIEW_TAGS)));

            primaryReviewTag = POJOUtils.fromSerializable(savedInstanceState.getString(STATE_PRIMARY_TAG), ReviewTag.class);
            secondaryReviewTag = POJOUtils.fromSerializable(savedInstanceState.getString(STATE_SECONDARY_TAG), ReviewTag.class);
        }

        swipeAnimationInProgress = false;
        ratingButtonClicked = false;

        // 0.325 of the card width; for example, a 320px card gives 104px before a release counts
        // as a dismissal.
        maxDisplacement = getResources().getDimensionPixelSize(R.dimen.rate_attr_card_width) * MAX_DISPLACEMENT_RATIO_FACTOR;

        proColor = getResources().getColor(R.color.positive_valence);
        conColor = getResources().getColor(R.color.negative_valence);
        neutColor = getResources().getColor(R.color.neutral_valence);
        valenceTextColor = getResources().getColor(R.color.attrs_fragment_descriptor_text);

        // Pixel width/height of current display
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Maximum translations allowed - slightly past the physical screen boundaries
        offScreenDisplacementX = size.x * 1.25f;
        // Vertical dismissals travel the full screen height.
        offScreenDisplacementY = size.y;

        initTouchListener();
        gestureDetector = new GestureDetector(this.context, new SwipeGestureDetector());

        getFrameParameters().setTitleText(String.format(getResources().getString(TITLE_TEXT_RES_ID), getReviewAdapter().getLocationName()));
        getFrameParameters().setNavigationIcon(getResources().getDrawable(NAVIGATION_ICON_RES_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_review_company_attrs, container, false);

        this.inflater = inflater;

        // Set button click listener
        final View.OnTouchListener ratingButtonListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (view.getId()) {
                    case R.id.negative_button:
                        ReviewLocationTagsFragment.this.rating = ReviewRating.NEGATIVE;
                        break;
                    case R.id.positive_button:
                        ReviewLocationTagsFragment.this.rating = ReviewRating.POSITIVE;
                        break;
                    case R.id.neutral_button:
                    default:
                        ReviewLocationTagsFragment.this.rating = ReviewRating.NEUTRAL;
                        break;
                }

                switch (MotionEventCompat.getActionMasked(event)) {
                    // On press, the chosen button's border is shown at full opacity.
                    case MotionEvent.ACTION_DOWN:
                        ReviewLocationTagsFragment.this.setValenceButtonBorderOpacity(1.0f);
                        break;
                    // On release, the card is dismissed in the chosen button's direction.
                    case MotionEvent.ACTION_UP:
                        ReviewLocationTagsFragment.this.ratingButtonClicked = true;
                        ReviewLocationTagsFragment.this.animateSnapFromButtonPress();
                        break;
                }

                // Returning false leaves the button's own touch handling in effect.
                return false;
            }
        };

        ratingButtonLayout = rootView.findViewById(R.id.rating_button_layout);
        navigateNextLayout = rootView.findViewById(R.id.next_button_layout);

        sadButton = (ImageButton) ratingButtonLayout.findViewById(R.id.negative_button);
        sadButton.setOnTouchListener(ratingButtonListener);
        sadButtonIcon = (ImageView) ratingButtonLayout.findViewById(R.id.negative_button_icon);
        sadButtonText = (TextView) ratingButtonLayout.findViewById(R.id.negative_descriptor);

        neutralButton = (ImageButton) ratingButtonLayout.findViewById(R.id.neutral_button);
        neutralButton.setOnTouchListener(ratingButtonListener);
        neutralButtonIcon = (ImageView) ratingButtonLayout.findViewById(R.id.neutral_button_icon);
        neutralButtonText = (TextView) ratingButtonLayout.findViewById(R.id.neutral_descriptor);

        happyButton = (ImageButton) ratingButtonLayout.findViewById(R.id.positive_button);
        happyButton.setOnTouchListener(ratingButtonListener);
        happyButtonIcon = (ImageView) ratingButtonLayout.findViewById(R.id.positive_button_icon);
        happyButtonText = (TextView) ratingButtonLayout.findViewById(R.id.positive_descriptor);

        Button skipButton = (Button) rootView.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("skip") {
            @Override
            public void onClicked(View v) {
                ReviewEvents.REVIEW_ANSWER_CREATED reviewAnswerEvent = new ReviewEvents.REVIEW_ANSWER_CREATED(ReviewLocationTagsFragment.this.getClass().getName());
                reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_question_number, ""+(ReviewLocationTagsFragment.this.ratedReviewTags.size()+1));
                reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_answer_value, "SKIP");
                reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_location_key, ReviewLocationTagsFragment.this.locationOrganization.getId());
                reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_question_version, ReviewLocationTagsFragment.this.getString(R.string.review_question_version));

                // On the last card, skipping with no real rating made opens a dialog instead of
                // advancing, so the review cannot end with nothing rated.
                if (ReviewLocationTagsFragment.this.onFinalTag() && !ReviewLocationTagsFragment.this.isAtLeastOneTagRated()) {
                    NoCardsRatedDialog.launchDialog((AppCompatActivity)ReviewLocationTagsFragment.this.getActivity());
                } else {
                    // A skip dismisses the card with the default rating, which
                    // isAtLeastOneTagRated does not count as rated.
                    ReviewLocationTagsFragment.this.rating = ReviewRating.getDefaultRating();
                    ReviewLocationTagsFragment.this.ratingButtonClicked = true;
                    ReviewLocationTagsFragment.this.animateSnapFromButtonPress();
                }
            }
        });

        Button nextButton = (Button) navigateNextLayout.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("next") {
            @Override
            public void onClicked(View v) {
                ReviewLocationTagsFragment.this.getNavigationListener().overrideBaseControl(ReviewSubFragment.REVIEW_PREVIEW);
            }
        });

        FontChanger.changeTypeface(this.context, rootView, "Roboto-Regular.ttf");
        FontChanger.changeTypeface(this.context, ratingButtonLayout, "Roboto-Medium.ttf");
        FontChanger.changeTypeface(this.context, skipButton, "Roboto-Regular.ttf");
        FontChanger.changeTypeface(this.context, nextButton, "Roboto-Medium.ttf");

        initRateCardLayout();

        getToolbarHost().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCancellationListener().requestCancelReview();
            }
        });

        return rootView;
    }

    private void initRateCardLayout() {
        // Get rate card layout
        rateCardLayout = (FrameLayout) rootView.findViewById(R.id.rate_card_layout);

        boolean reviewStarted = !ratedReviewTags.isEmpty();

        if (primaryReviewTag == null && !reviewTags.isEmpty() && !reviewStarted) {
            // Create primary and secondary rate cards if we don't have a primary, it's not empty
            // and we haven't started to parse through tags (indicating that we previously reached
            // the end)
            createSecondaryRateCard();
            // With no primary card this records nothing. It promotes the secondary just created
            // and builds a new secondary under it.
            onRateCardDismissed();
        } else if (primaryReviewTag != null) {
            // Create primary and secondary (if avail) cards for current tag
            // Note: If primary stored as is, translation is not maintained
            primaryRateCard = createRateCard(primaryReviewTag, -1, true);
            setPrimaryRateCard(primaryRateCard, primaryReviewTag);

            if (secondaryReviewTag != null) {
                secondaryRateCard = createRateCard(secondaryReviewTag, SECONDARY_RATE_CARD_LAYOUT_POSITION,  false);
            }
        }

        // Once any tag is in the rated stack, this shows either the rating buttons or the next
        // button, depending on whether tags remain.
        if (reviewStarted) {
            setNavigationLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Report time spent on the screen
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Company Set Ratings");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Report time spent on the screen
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Company Set Ratings");
    }

    private void initTouchListener() {
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Ignore if animation in progress
                if (swipeAnimationInProgress) {
                    // While a snap runs, events are consumed so the card cannot be dragged
                    // mid-animation.
                    return true;
                }

                // This runs before the switch so that a fling starts its animation before
                // ACTION_UP is handled; the snap from ACTION_UP is then dropped by the in-progress
                // guard.
                gestureDetector.onTouchEvent(event);

                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        // Subtracting the card's existing translation lets a card that is already
                        // offset keep its position under the finger instead of jumping.
                        lastTouchPositionX = event.getRawX() - primaryRateCard.getTranslationX();
                        lastTouchPositionY = event.getRawY() - primaryRateCard.getTranslationY();
                        currentDisplacementX = primaryRateCard.getTranslationX();
                        currentDisplacementY = primaryRateCard.getTranslationY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Auto-slide if displaced past 'valid range'
                        animateSnap(currentDisplacementX, currentDisplacementY, maxDisplacement);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentDisplacementX = event.getRawX() - lastTouchPositionX;
                        currentDisplacementY = event.getRawY() - lastTouchPositionY;
                        translateRateCard(currentDisplacementX, currentDisplacementY);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * The queue is replaced only when the employee status is known; otherwise it is left
     * unchanged.
     */
    private void updateReviewTags() {
        // Only load review tags if we have the employee status
        if (getReviewAdapter().getEmployeeStatus() != null) {
            this.reviewTags.clear();
            this.reviewTags.addAll(getReviewAdapter().getAssortedReviewTags(true));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList(STATE_REVIEW_TAGS, serializeTagList(reviewTags));
        outState.putStringArrayList(STATE_RATED_REVIEW_TAGS, serializeTagList(ratedReviewTags));

        outState.putString(STATE_PRIMARY_TAG, POJOUtils.toSerializable(primaryReviewTag));
        outState.putString(STATE_SECONDARY_TAG, POJOUtils.toSerializable(secondaryReviewTag));
    }

    private ArrayList<String> serializeTagList(List<ReviewTag> tags) {
        ArrayList<String> serializedTags = new ArrayList<>();

        for (ReviewTag tag : tags) {
            serializedTags.add(POJOUtils.toSerializable(tag));
        }

        return serializedTags;
    }

    private List<ReviewTag> deserializeTagList(ArrayList<String> serializedTags) {
        List<ReviewTag> tags = new ArrayList<>();

        for (String serializedTag: serializedTags) {
            tags.add(POJOUtils.fromSerializable(serializedTag, ReviewTag.class));
        }

        return tags;
    }

    /**
     * Pushing in list order pairs with serializeTagList walking the Stack from bottom to top.
     * Together they keep the queue order across save and restore, so pop returns the same next
     * tag.
     */
    private Stack<ReviewTag> createTagStack(List<ReviewTag> tags) {
        Stack<ReviewTag> tagStack = new Stack<>();

        for (ReviewTag tag : tags) {
            tagStack.push(tag);
        }

        return tagStack;
    }

    /**
     * Runs at the end of a dismissing snap and once during setup. It does nothing while an
     * animation is running.
     */
    private void onRateCardDismissed() {
        // Return if swiping animation is in progress
        if (swipeAnimationInProgress) {
            return;
        }

        ratingButtonClicked = false;
        setValenceButtonBorderOpacity(0.0f);
        setValenceButtonIconOpacity(1.0f);
        setValenceButtonTextOpacity(255);

        if (primaryRateCard != null) {
            ReviewEvents.REVIEW_ANSWER_CREATED reviewAnswerEvent = new ReviewEvents.REVIEW_ANSWER_CREATED(this.getClass().getName());

            reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_location_key, locationOrganization.getId());
            reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_question_version, this.getString(R.string.review_question_version));
            reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_question_number, "" + (this.ratedReviewTags.size() + 1));

            // Set tag rating for push to stack
            this.primaryReviewTag.setRating(this.rating);

            // Set primary tag's translation to be retrieved later, if needed
            this.primaryReviewTag.setRateCardTranslation(new Pair<>(this.primaryRateCard.getTranslationX(), this.primaryRateCard.getTranslationY()));

            // Add primary tag to rated tags stack
            this.ratedReviewTags.push(this.primaryReviewTag);

            String analyticsLabel = null;
            switch (rating) {
                case POSITIVE:
                    analyticsLabel = "rate_good";
                    reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_answer_value, "GOOD");
                    break;
                case NEUTRAL:
                    analyticsLabel = "rate_okay";
                    reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_answer_value, "OKAY");
                    break;
                case NEGATIVE:
                    analyticsLabel = "rate_poor";
                    reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_answer_value, "POOR");
                    break;
            }

            if (!TextUtils.isEmpty(analyticsLabel)) {
                Analytics.getInstance().logButtonPress(analyticsLabel);
            }

            reviewAnswerEvent.publishEvent();
        }

        // The secondary card becomes the primary. If there was none, the tags are used up and the
        // next-button layout is shown.
        if (setPrimaryRateCard(secondaryRateCard, secondaryReviewTag)) {
            // Create secondary (card) if primary (card) exists
            createSecondaryRateCard();
        } else {
            // Display proper navigation layout when cards are exhausted
            setNavigationLayout();
        }
    }

    /**
     * Returns false when nothing has been rated, so the back press is not consumed. Returns true
     * during an animation to consume it without doing anything.
     */
    private boolean reinstatePreviousRateCard() {
        // Return if the stack is empty
        if (ratedReviewTags.isEmpty()) {
            return false;
        }

        // Return if swiping animation is in progress
        if (swipeAnimationInProgress) {
            return true;
        }

        // Set up snap animation duration
        long animDuration = MAX_SNAP_ANIMATION_DURATION;

        // Re-purpose secondary rate card should it exist
        if (secondaryRateCard != null) {
            // The card underneath is removed and its tag goes back onto the queue, so it is popped
            // next again.
            rateCardLayout.removeView(secondaryRateCard);
            reviewTags.push(secondaryReviewTag);
        }

        // Re-purpose primary rate card and review tag
        secondaryRateCard = primaryRateCard;
        secondaryReviewTag = primaryReviewTag;
        primaryReviewTag = null;

        // Grab latest rated card
        previousReviewTag = ratedReviewTags.pop();

        // If the previous review tag was unrated, animation time is 0
        if (previousReviewTag.getRating() == ReviewRating.UNRATED) {
            // Skipped tags come back instantly instead of sliding in.
            animDuration = 0;
        }

        // Reset displayed rating
        previousReviewTag.setRating(ReviewRating.getDefaultRating());

        // createRateCard reapplies the translation saved at dismissal, so the card starts where it
        // left the screen. The snap below moves it by the negated offset back to the origin
        // without dismissing it.
        View previousCard = createRateCard(previousReviewTag, -1, true);
        setPrimaryRateCard(previousCard, previousReviewTag);
        previousReviewTag = null;

        setNavigationLayout();

        // Set current displacement for animation start point
        currentDisplacementX = primaryRateCard.getTranslationX();
        currentDisplacementY = primaryRateCard.getTranslationY();

        // Animate to origin
        animateSnap(-1 * currentDisplacementX, -1 * currentDisplacementY, animDuration, false);

        return true;
    }

    /**
     * Sets the primary rate card.
     *
     * @param card      the card
     * @param reviewTag the review tag
     * @return true, if card successfully set
     */
    private boolean setPrimaryRateCard(View card, ReviewTag reviewTag) {
        boolean hasCard;

        primaryRateCard = card;

        if (primaryRateCard == null) {
            primaryReviewTag = null;
            hasCard = false;
        } else {
            primaryRateCard.setOnTouchListener(touchListener);
            primaryReviewTag = reviewTag;
            primaryRateCardHeading = (FrameLayout) primaryRateCard.findViewById(R.id.heading);
            rateCardSadIcon = primaryRateCard.findViewById(R.id.rate_card_sad_icon);
            rateCardNeutralIcon = primaryRateCard.findViewById(R.id.rate_card_neutral_icon);
            rateCardHappyIcon = primaryRateCard.findViewById(R.id.rate_card_happy_icon);

            ReviewEvents.REVIEW_ANSWER_VIEWED event = new ReviewEvents.REVIEW_ANSWER_VIEWED(this.getClass().getName());
            event.addEventValue(CustomEventTrackerCallback.key_question_number, ""+getProgressIdx(true));
            event.addEventValue(CustomEventTrackerCallback.key_question_tag, reviewTag.getTag().getStringValue());
            event.addEventValue(CustomEventTrackerCallback.key_location_key, locationOrganization.getId());
            event.addEventValue(CustomEventTrackerCallback.key_question_version, getContext().getString(R.string.review_question_version));
            event.publishEvent();
            hasCard = true;
        }

        return hasCard;
    }

    /**
     * Create secondary rate card.
     */
    private void createSecondaryRateCard() {
        // Create card based on primary card existence
        if (reviewTags.size() > 0) {
            secondaryReviewTag = reviewTags.pop();
            // During startup primaryReviewTag is null, so this card is numbered as the primary,
            // because onRateCardDismissed promotes it right away.
            secondaryRateCard = createRateCard(secondaryReviewTag, SECONDARY_RATE_CARD_LAYOUT_POSITION, primaryReviewTag == null);
        } else {
            secondaryRateCard = null;
            secondaryReviewTag = null;
        }
    }

    /**
     * Create rate card.
     *
     * @param tag       the tag
     * @param position  the z position
     * @param isPrimary primary card flag
     * @return the view
     */
    private View createRateCard(ReviewTag tag, int position, boolean isPrimary) {
        // The layout is passed only for layout params; the card is attached explicitly below. In a
        // FrameLayout later children draw on top, so -1 appends the card above the others and
        // index 0 puts it beneath them all.
        View rateCard = inflater.inflate(R.layout.review_rate_attr_card, rateCardLayout, false);

        // Add view at specified index
        if (position >= 0) {
            rateCardLayout.addView(rateCard, position);
        } else {
            // Add view at end of layout
            rateCardLayout.addView(rateCard);
        }

        // Set card text
        setRateCardText(rateCard, tag, isPrimary);

        // Set translation for cards that do not reference current card
        Pair<Float, Float> translation = tag.getRateCardTranslation();
        // The saved translation is applied once and then cleared, so a later card for the same tag
        // starts at the origin.
        if (translation != null) {
            rateCard.setTranslationX(translation.first);
            rateCard.setTranslationY(translation.second);
            tag.setRateCardTranslation(null);
        }

        return rateCard;
    }

    /**
     * Sets rate card text.
     *
     * @param card      the card
     * @param tag       the tag
     * @param isPrimary primary card flag
     */
    private void setRateCardText(View card, ReviewTag tag, boolean isPrimary) {
        TextView promptText = (TextView) card.findViewById(R.id.prompt);
        FontChanger.changeTypeface(context, promptText, "Roboto-Regular.ttf");
        String formattedString = String.format(getResources().getString(R.string.review_company_attrs_prompt), tag.getTag().getStringValue(), getReviewAdapter().getLocationName());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(formattedString);
        // The bold span starts at an index held in a resource, so that value must match where the
        // format string places the tag text. The span covers the tag text's length.
        int locationIndex = getResources().getInteger(R.integer.rate_attr_card_prompt_location_index);
        stringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), locationIndex, locationIndex + tag.getTag().getStringValue().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        promptText.setText(stringBuilder);

        TextView addressText = (TextView) card.findViewById(R.id.address);
        FontChanger.changeTypeface(context, addressText, "Roboto-Regular.ttf");
        addressText.setText(getReviewAdapter().getLocationAddress());

        TextView progressText = (TextView) card.findViewById(R.id.progress);
        FontChanger.changeTypeface(context, progressText, "Roboto-Medium.ttf");
        progressText.setText(String.format(getResources().getString(R.string.review_rate_attr_card_progress_count), getProgressIdx(isPrimary), getTotalTagCount()));
    }

    /**
     * The primary card shows rated + 1 and the secondary shows rated + 2. With 3 tags rated, they
     * read 4 and 5.
     */
    private int getProgressIdx(boolean isPrimary) {
        // Index of the next tag after those already rated
        int idx = ratedReviewTags.size() + 1;

        // Consider the existence of a primary card for proper indexing
        idx += isPrimary ? 0 : 1;

        return idx;
    }

    private int getTotalTagCount() {
        // Count of queued and rated tags
        int total = reviewTags.size() + ratedReviewTags.size();

        // Consider the possibility of existent cards for proper counting
        total += primaryReviewTag != null ? 1 : 0;
        total += secondaryReviewTag != null ? 1 : 0;

        // previousReviewTag is counted because reinstatePreviousRateCard pops it off
        // ratedReviewTags and builds its card while primaryReviewTag is null. Without this, that
        // card's total would be one short.
        return total + (previousReviewTag == null ? 0 : 1);
    }

    private boolean hasRemainingTags() {
        // If the number of tags rated reaches the total tag count, there are no more
        // available tags
        return ratedReviewTags.size() < getTotalTagCount();
    }

    private boolean onFinalTag() {
        // Exactly one tag remains unrated
        return ratedReviewTags.size() == getTotalTagCount() - 1;
    }

    private boolean isAtLeastOneTagRated() {
        boolean hasRated = false;

        // Only return true if at least one rating has been made
        for (ReviewTag tag : ratedReviewTags) {
            if (tag.getRating() != ReviewRating.getDefaultRating()) {
                hasRated = true;
                break;
            }
        }

        return hasRated;
    }

    private void translateRateCard(float dx, float dy) {
        // Return if no rate card assigned
        if (primaryRateCard == null) {
            return;
        }

        primaryRateCard.setTranslationX(dx);
        primaryRateCard.setTranslationY(dy);

        configureValenceIndicatorViews(dx, dy);
    }

    /**
     * Button-driven dismissals start from the origin: right for positive, left for negative, up
     * for neutral. UNRATED also goes right but with zero duration, so the card disappears at once.
     */
    private void animateSnapFromButtonPress() {
        // Set default displacement
        currentDisplacementX = 0;
        currentDisplacementY = 0;

        float targetDisplacementX = 0;
        float targetDisplacementY = 0;
        long animDuration = MAX_SNAP_ANIMATION_DURATION;

        // Use button press valence for target translation
        switch (rating) {
            case POSITIVE:
                targetDisplacementX = offScreenDisplacementX;
                break;
            case NEUTRAL:
                targetDisplacementY = -1 * offScreenDisplacementY;
                break;
            case NEGATIVE:
                targetDisplacementX = -1 * offScreenDisplacementX;
                break;
            case UNRATED:
                targetDisplacementX = offScreenDisplacementX;
                animDuration = 0;
            default:
                break;
        }

        // Animate to target with dismissal
        animateSnap(targetDisplacementX, targetDisplacementY, animDuration, true);
    }

    /**
     * Turns a released drag or a fling into a snap. By default the target is the negation of dx
     * and dy, which after a touch release moves the card back to its origin. If the dominant axis
     * goes past maxDisplacement, the card is sent past the screen edge along the same slope and
     * counts as dismissed. The results are deltas added to the current displacement, not absolute
     * positions. For example, with offScreenDisplacementX 1350 and a release at (150, 30), X moves
     * by 1350 - 150 = 1200, the slope is 0.2, and Y moves by 1200 * 0.2 - 30 = 210, so the card
     * ends at (1350, 240).
     */
    private void animateSnap(float dx, float dy, float maxDisplacement) {
        float targetDisplacementX = -1 * dx;
        float targetDisplacementY = -1 * dy;

        boolean dismissed = false;

        float pathSlope;

        // Animate to populated targets if either is outside the 'valid' range
        if (Math.abs(dy) > Math.abs(dx)) {
            if (Math.abs(dy) > maxDisplacement) {
                // When dx is 0 this float division gives infinity, so the horizontal target below
                // works out to 0 instead of throwing.
                pathSlope = dy/dx;

                // The off-screen direction comes from the sign of the current displacement, not
                // from dx or dy, so the reversed sign a fling passes in does not change where the
                // card goes.
                if (currentDisplacementY > 0) {
                    targetDisplacementY = offScreenDisplacementY - currentDisplacementY;
                } else {
                    targetDisplacementY = (-1 * offScreenDisplacementY) + Math.abs(currentDisplacementY);
                }

                targetDisplacementX = Math.abs(targetDisplacementY / pathSlope);

                if (currentDisplacementX > 0) {
                    targetDisplacementX -= currentDisplacementX;
                } else {
                    targetDisplacementX = (-1 * targetDisplacementX) + Math.abs(currentDisplacementX);
                }

                dismissed = true;
            }
        } else {
            if (Math.abs(dx) > maxDisplacement) {
                pathSlope = dy/dx;

                if (currentDisplacementX > 0) {
                    targetDisplacementX = offScreenDisplacementX - currentDisplacementX;
                } else {
                    targetDisplacementX = (-1 * offScreenDisplacementX) + Math.abs(currentDisplacementX);
                }

                targetDisplacementY = Math.abs(targetDisplacementX * pathSlope);

                if (currentDisplacementY > 0) {
                    targetDisplacementY -= currentDisplacementY;
                } else {
                    targetDisplacementY = (-1 * targetDisplacementY) + Math.abs(currentDisplacementY);
                }

                dismissed = true;
            }
        }

        animateSnap(targetDisplacementX, targetDisplacementY, MAX_SNAP_ANIMATION_DURATION, dismissed);
    }

    /**
     * Only one animation runs at a time, and calls made while it runs are dropped. This is how the
     * ACTION_UP snap that follows a fling gets ignored. The duration is capped at
     * MAX_SNAP_ANIMATION_DURATION.
     */
    private void animateSnap(final float displacementX,
                             final float displacementY,
                             long suggestedDuration,
                             final boolean dismissed) {

        // Set up animation in progress and dismissal flags
        if (!swipeAnimationInProgress) {
            swipeAnimationInProgress = true;

            long duration = suggestedDuration <= MAX_SNAP_ANIMATION_DURATION ?
                            suggestedDuration : MAX_SNAP_ANIMATION_DURATION;

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(duration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float progress = (Float) animation.getAnimatedValue();
                    // Progress runs from 0 to 1, so the card moves in a straight line from the
                    // current displacement to current plus delta.
                    translateRateCard(currentDisplacementX + (progress * displacementX), currentDisplacementY + (progress * displacementY));
                }
            });
            valueAnimator.start();
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This must be cleared before onRateCardDismissed, which does nothing while
                    // the flag is set.
                    swipeAnimationInProgress = false;

                    // Action on card dismissal (if applicable)
                    if (dismissed) {
                        onRateCardDismissed();
                    }

                    // Cleared only after dismissal has stored it on the tag. This also hides all
                    // of the card's valence icons.
                    rating = null;
                    setRateCardValenceIconVisibility();
                }
            });
        }
    }

    /**
     * A drag sets the rating from its dominant axis. Any vertical drag, up or down, is NEUTRAL; a
     * horizontal drag left is NEGATIVE and right is POSITIVE. Nothing changes while the rating is
     * UNRATED.
     */
    private void configureValenceIndicatorViews(float dx, float dy) {
        // Return if no valence detected
        if (rating == ReviewRating.UNRATED) {
            return;
        }

        int baseColor;
        float displacement;

        // Update Rating and determine color & rate based on dominant axial change
        if (Math.abs(dy) > Math.abs(dx)) {
            displacement =  dy;
            baseColor = neutColor;
            rating = ReviewRating.NEUTRAL;
        } else {
            displacement = dx;

            if ( dx < 0 ) {
                baseColor = conColor;
                rating = ReviewRating.NEGATIVE;
            } else {
                baseColor = proColor;
                rating = ReviewRating.POSITIVE;
            }
        }

        // Track transparency of view based on dominant axial change
        int alpha = (int) Math.ceil(Math.abs(displacement/maxDisplacement) * 255);

        setRateCardValenceIconVisibility();

        // After a button press, the buttons keep the look they were given at the press.
        if (!ratingButtonClicked) {
            setValenceButtonBorderOpacity(Math.abs(displacement / maxDisplacement));
            setValenceButtonIconOpacity(1 - Math.abs(displacement / maxDisplacement));
            setValenceButtonTextOpacity(255 - alpha);
        }

        primaryRateCardHeading.setBackgroundColor(getAlphaAdjustedColor(baseColor, alpha));
    }

    private void setRateCardValenceIconVisibility() {
        rateCardSadIcon.setVisibility(rating == ReviewRating.NEGATIVE ? View.VISIBLE : View.GONE);
        rateCardNeutralIcon.setVisibility(rating == ReviewRating.NEUTRAL ? View.VISIBLE : View.GONE);
        rateCardHappyIcon.setVisibility(rating == ReviewRating.POSITIVE ? View.VISIBLE : View.GONE);
    }

    private void setValenceButtonBorderOpacity(float alpha) {
        // Only the button matching the current rating shows a border.
        sadButton.setAlpha(rating == ReviewRating.NEGATIVE ? alpha : 0.0f);
        neutralButton.setAlpha(rating == ReviewRating.NEUTRAL ? alpha : 0.0f);
        happyButton.setAlpha(rating == ReviewRating.POSITIVE ? alpha : 0.0f);
    }

    private void setValenceButtonIconOpacity(float alpha) {
        // Colorized icon opacity should not go below 50% (alpha = 0.5f)
        alpha = alpha > 0.5f ? alpha : 0.5f;

        sadButtonIcon.setAlpha(rating == ReviewRating.NEGATIVE ? 1.0f : alpha);
        neutralButtonIcon.setAlpha(rating == ReviewRating.NEUTRAL ? 1.0f : alpha);
        happyButtonIcon.setAlpha(rating == ReviewRating.POSITIVE ? 1.0f : alpha);
    }

    private void setValenceButtonTextOpacity(int alpha) {
        // Text opacity shouldn't go under 50%
        alpha = alpha <= 128 ? 128 : alpha;

        int adjustedTextColor = getAlphaAdjustedColor(valenceTextColor, alpha);

        sadButtonText.setTextColor(rating == ReviewRating.NEGATIVE
                                   ? valenceTextColor
                                   : adjustedTextColor);
        neutralButtonText.setTextColor(rating == ReviewRating.NEUTRAL
                                       ? valenceTextColor
                                       : adjustedTextColor);
        happyButtonText.setTextColor(rating == ReviewRating.POSITIVE
                                     ? valenceTextColor
                                     : adjustedTextColor);
    }

    private int getAlphaAdjustedColor(int color, int alpha) {
        // Clamp alpha to the maximum channel value (255)
        alpha = alpha > 255 ? 255 : alpha;

        // Replace the alpha channel of the RGB value with the given alpha (32 bit ARGB mapping)
        return (color & 0xffffff) ^ (alpha << 24);
    }

    private void setNavigationLayout() {
        // The rating buttons show while any tag is unrated; otherwise the next button shows.
        boolean remainingTags = hasRemainingTags();
        ratingButtonLayout.setVisibility(remainingTags ? View.VISIBLE : View.GONE);
        navigateNextLayout.setVisibility(remainingTags ? View.GONE : View.VISIBLE);
    }

    /**
     * Appends the shown cards and the queued tags after the rated ones, so the adapter receives
     * every tag, rated or not.
     */
    private void flushUnratedReviewTags() {
        // Add any previously displayed but unrated review tags back to the stack
        if (primaryRateCard != null) {
            ratedReviewTags.add(primaryReviewTag);
        }

        if (secondaryRateCard != null) {
            ratedReviewTags.add(secondaryReviewTag);
        }

        for (ReviewTag reviewTag : reviewTags) {
            ratedReviewTags.add(reviewTag);
        }
    }

    /**
     * Sets employee status.
     *
     * @param employeeStatus the employee status
     */
    public void setEmployeeStatus(EmployeeStatus employeeStatus) {
        // Set employee status
        getReviewAdapter().setEmployeeStatus(employeeStatus);

        // Retrieve review tags using new employee status
        updateReviewTags();

        // Set up remaining rate card layout based on updated review tags
        initRateCardLayout();
    }

    /**
     * Sets job title.
     *
     * @param jobTitle the job title
     */
    public void setJobTitle(String jobTitle) {
        // Set job title
        getReviewAdapter().setJobTitle(jobTitle);
    }

    @Override
    public MobileReviewAdapter provideAmendedContent() {
        // Add currently displayed and remaining unrated tags back to rated tags stack
        flushUnratedReviewTags();

        // Update adapter list with rating state
        getReviewAdapter().updateReviewTagRatings(ratedReviewTags);

        // Return modified adapter
        return super.provideAmendedContent();
    }

    @Override
    public boolean onBackPressed() {
        // Reinstate the previous rated rate card
        return reinstatePreviousRateCard();
    }

    /**
     * The Swipe gesture detector.
     */
    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // These are start minus end, the opposite sign of the card's movement. Passing 0 as
            // maxDisplacement means any fling with movement dismisses the card.
            float dx = e1.getRawX() - e2.getRawX();
            float dy = e1.getRawY() - e2.getRawY();

            // Animate with push to outer reaches if threshold met
            animateSnap(dx, dy, 0);

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
