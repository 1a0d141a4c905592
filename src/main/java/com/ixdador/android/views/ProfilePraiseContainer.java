/*
 * Shows a horizontal row of praise entries on a profile: a circular avatar for each praising
 * profile, an inflated rating view for the entry whose profile id is "UBER", an optional
 * add-praise button and an optional "be the first" note. fillWithPraises reconciles the row
 * against a new collection. Avatars already present are found by the Profile stored in their tag
 * and refreshed in place, and missing ones are added. retainViews then removes every child not
 * touched in that pass. The button and the note live in fields so they survive emptyContainer; the
 * button is also kept across fills, while a non-empty fill drops the note until addBeTheFirstText
 * re-adds it.
 */
package com.ixdador.android.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.Profile;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProfilePraiseContainer extends LinearLayout {
    /**
     * Receives the Profile stored in the clicked avatar's tag at the moment of the click.
     */
    public interface PraiseClickListener {
        public void onPraiseClicked(Profile praise);
    }

    private ImageView floatingActionButton;
    private PraiseClickListener praiseClickListener;
    private TextView beTheFirst;

    public ProfilePraiseContainer(Context context) {
        super(context);
        init();
    }

    public ProfilePraiseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Starts with one blank avatar that has no tag, image or click listener, so
        // findPraiseImage never matches it and the next fill removes it.
        addSinglePraise(null);
    }


    public void fillWithPraises(Collection<Praise> praiseList) {
        fillWithPraises(praiseList, null);
    }

    public void fillWithPraises(Collection<Praise> praiseList, Praise myPraise) {
        // Null and empty input are handled alike: everything but the button and the note is
        // removed, and when there is no button a fresh blank avatar keeps the row from being
        // empty.
        if (praiseList == null || praiseList.isEmpty()) {
            emptyContainer();
            if (floatingActionButton == null) {
                addSinglePraise(null);
            }
        } else {
            List<View> touchedPraiseViews = new ArrayList<>();
            for (Praise praise : praiseList) {
                Profile profile = praise.getFullProfile();
                ImageView praiseView;
                // Rating entries are matched on this exact id and never get a Profile tag, so a
                // new rating view is inflated on each fill and the previous one is dropped by
                // retainViews.
                if (praise.getProfileId().equals("UBER")) {
                    if (praise.getFullProfile().getUber_rating() != null) {
                        View uberView = View.inflate(getContext(),
                                R.layout.praise_uber_view, null);
                        TextView uberRating =
                                (TextView)uberView.findViewById(R.id.uber_rating);
                        uberRating.setText(praise.getFullProfile().getUber_rating());
                        RatingBar uberStar =
                                (RatingBar)uberView.findViewById(R.id.uber_star);
                        // The cast truncates, so a rating string of "4.8" shows 4 stars while the
                        // text keeps "4.8"; a string that is not a number makes parseDouble throw.
                        uberStar.setRating(
                                (int)Double.parseDouble(praise.getFullProfile().getUber_rating()));
                        DrawableCompat.setTint(uberStar.getProgressDrawable(),
                                Color.BLACK);
                        addView(uberView, 0);
                        touchedPraiseViews.add(uberView);
                    }
                    // An entry without a rating adds nothing and is not counted among the touched
                    // views.
                    continue;
                } else {
                    // Reusing the avatar whose tag has the same profile id keeps its position in
                    // the row; only its image, listener and tag are refreshed.
                    if ((praiseView = findPraiseImage(profile)) != null) {
                        modifySinglePraise(praiseView, profile);
                    } else {
                        // The caller's own praise is inserted at the front and others are appended
                        // in iteration order; this placement applies only to new avatars, not
                        // reused ones.
                        if (myPraise != null
                                && myPraise.getProfileId().equals(profile.getId())) {
                            praiseView = addSinglePraise(profile, 0);
                        } else {
                            praiseView = addSinglePraise(profile);
                        }
                    }
                    touchedPraiseViews.add(praiseView);
                }
            }
            // When the only entry is the rating entry and there is no button, a blank avatar is
            // added after the rating view, as an empty fill would show.
            if (praiseList.size() == 1) {
                Object tmp[] = praiseList.toArray();
                Praise uberPraise = (Praise) tmp[0];
                if (floatingActionButton == null
                        && uberPraise.getProfileId().equals("UBER")) {
                    ImageView iv = addSinglePraise(null);
                    touchedPraiseViews.add(iv);
                }
            }
            // The button is only protected from removal here, never re-added; the note is not
            // listed, so any non-empty fill removes it.
            if (floatingActionButton != null) {
                touchedPraiseViews.add(floatingActionButton);
            }
            retainViews(touchedPraiseViews);
        }
    }

    /**
     * Removes every child except the button and the note, including blank avatars and any rating
     * view.
     */
    public void emptyContainer() {
        List<View> viewsToRetain = new ArrayList<>();
        if (floatingActionButton != null)
            viewsToRetain.add(floatingActionButton);
        if (beTheFirst != null)
            viewsToRetain.add(beTheFirst);
        retainViews(viewsToRetain);
    }

    public ImageView addSinglePraise(Profile praise) {
        return addSinglePraise(praise, -1);
    }

    /**
     * A negative index appends; otherwise the view is inserted at that position. With a null
     * profile the avatar gets the praise size and margins but no image, tag or listener.
     */
    public ImageView addSinglePraise(Profile praise, int index) {
        Context context = getContext();
        CircularImageView praiseImage = new CircularImageView(context);
        int praiseDiameter = getResources().getDimensionPixelSize(R.dimen.profile_praise_diameter);
        LayoutParams layoutParams = new LayoutParams(praiseDiameter, praiseDiameter);
        int margins = getResources().getDimensionPixelOffset(R.dimen.profile_praise_left_right_margin);
        layoutParams.setMargins(margins, 0, margins, 0);
        praiseImage.setLayoutParams(layoutParams);
        if (praise != null) {
            modifySinglePraise(praiseImage, praise);
        }
        if (index < 0) {
            addView(praiseImage);
        } else {
            addView(praiseImage, index);
        }
        return praiseImage;
    }

    /**
     * Linear scan comparing only children tagged with a Profile, by id, so the blank avatar,
     * button, note and rating view are skipped.
     */
    private ImageView findPraiseImage(Profile praise) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            Profile profile = null;
            if (child.getTag() instanceof Profile) {
                profile = (Profile) child.getTag();
            }
            if (profile != null && profile.getId().equals(praise.getId())) {
                return (ImageView) child;
            }
        }
        return null;
    }

    private void modifySinglePraise(ImageView praiseImage, Profile praise) {
        String pictureUrl = praise.getAvatarUrl();
        // Picasso shows ic_no_photo while loading and on failure, scaled with fit and centerCrop;
        // without a URL the same drawable is set directly.
        if (pictureUrl != null) {
            Picasso.with(getContext()).load(pictureUrl)
                    .error(R.drawable.ic_no_photo)
                    .placeholder(R.drawable.ic_no_photo).fit().centerCrop().into(praiseImage);
        } else {
            praiseImage.setImageResource(R.drawable.ic_no_photo);
        }
        // The listener reads the view's tag when clicked instead of capturing praise, so the
        // setTag below also governs what a reused avatar reports.
        praiseImage.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_user") {
            @Override
            public void onClicked(View v) {
                if (praiseClickListener != null) {
                    praiseClickListener.onPraiseClicked((Profile) v.getTag());
                }
            }
        });
        // This tag is what findPraiseImage matches on in later fills.
        praiseImage.setTag(praise);
    }


    private void retainViews(List<View> viewsToRetain) {
        // Removal waits for a second loop because removing inside the index loop would shift later
        // children down and skip some. contains uses equals, which View does not override, so
        // membership is by identity.
        List<View> childrenToRemove = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (!viewsToRetain.contains(child)) {
                childrenToRemove.add(child);
            }
        }
        for (View child : childrenToRemove) {
            removeView(child);
        }
    }

    public void setPraiseClickListener(PraiseClickListener praiseClickListener) {
        this.praiseClickListener = praiseClickListener;
    }

    /**
     * Built once; later calls change the name in the text and add the note back if it was removed.
     */
    public void addBeTheFirstText(String firstName) {
        if (beTheFirst == null) {
            beTheFirst = new TextView(getContext());
            beTheFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            beTheFirst.setTextColor(getResources().getColor(R.color.gray_3));
            beTheFirst.setText(getContext().getString(R.string.praise_be_the_first, firstName));

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(getResources().getDimensionPixelOffset(R.dimen.be_the_first_margin_left), 0, 0, 0);
            beTheFirst.setLayoutParams(params);

            addView(beTheFirst);
        } else {
            beTheFirst.setText(getContext().getString(R.string.praise_be_the_first, firstName));
            // A non-empty fillWithPraises detaches the note while this field still holds it, so a
            // detached note is appended again at the end.
            if (beTheFirst.getParent() == null) {
                addView(beTheFirst);
            }
        }
    }

    public void insertAddPraiseButton(View.OnClickListener listener) {
        // Created once and inserted at the front; later calls only replace the click listener.
        if (floatingActionButton == null) {
            floatingActionButton = new ImageView(getContext());
            int praiseDiameter = getResources().getDimensionPixelSize(R.dimen.profile_praise_diameter);
            LayoutParams layoutParams = new LayoutParams(praiseDiameter, praiseDiameter);
            int margins = getResources().getDimensionPixelOffset(R.dimen.profile_praise_left_right_margin);
            layoutParams.setMargins(margins, 0, margins, 0);
            floatingActionButton.setLayoutParams(layoutParams);
            floatingActionButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_praise));
            addView(floatingActionButton, 0);
        }
        floatingActionButton.setOnClickListener(listener);
    }

    public void removeAddPraiseButton() {
        // Clearing the field matters because fillWithPraises and emptyContainer test it to decide
        // whether to keep the button and whether to add a blank avatar.
        if (floatingActionButton != null) {
            floatingActionButton.setOnClickListener(null);
            removeView(floatingActionButton);
            floatingActionButton = null;
        }
    }
}
