/*
 * Shows a full-screen transparent dialog that redraws one profile row at its on-screen position,
 * dims the space above and below it with grey spacers, and places a motion indicator and an
 * explanatory text block relative to that row. newInstance stores the row's offset and item in
 * arguments; onCreate reads them back and subtracts the status bar height, and onCreateView then
 * uses that offset for the spacer height, indicator margin and text margin. onStart stretches the
 * window and clears its background so only the spacers dim the screen. The got-it button dismisses
 * the dialog, and dismissal posts an OnboardingDismissedEvent to the application bus.
 */
package com.ixdador.android.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.utils.DateUtils;
import com.squareup.picasso.Picasso;

public class OnboardingDialogFragment extends DialogFragment {
    private static final String ARG_VERTICAL_OFFSET = "vertical_offset";
    private static final String ARG_PROFILE_ITEM = "profile_item";
    /**
     * After onCreate this holds the row's top in pixels measured below the status bar; the spacer,
     * motion indicator and text placement all read it.
     */
    private int verticalOffset = 0;
    private ProfileItem profileItem;

    /**
     * verticalOffset is the row's top in screen pixels. It and profileItem are kept in the
     * fragment's arguments, so a dialog recreated by the system shows the same row.
     */
    public static OnboardingDialogFragment newInstance(int verticalOffset, ProfileItem
            profileItem) {
        final OnboardingDialogFragment dialogFragment = new OnboardingDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_VERTICAL_OFFSET, verticalOffset);
        args.putSerializable(ARG_PROFILE_ITEM, profileItem);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVerticalOffset(getArguments().getInt(ARG_VERTICAL_OFFSET));
        setProfileItem((ProfileItem) getArguments().getSerializable(ARG_PROFILE_ITEM));

        // Example: a row at 500 screen pixels with a 75 pixel status bar gives 425. The offset is
        // read from the arguments again first, so a recreated fragment does not subtract the
        // status bar twice.
        verticalOffset -= getStatusBarHeight();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        final View view = getView();
        if (view != null) {
            final ViewParent parent = view.getParent();
            if (parent != null) {
                throw new IllegalStateException(
                        "DialogFragment can not be attached to a container view");
            }

            // The title feature must be requested before super.onActivityCreated, where
            // DialogFragment sets the view as the dialog's content; requesting it later throws.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();

        // Remove the default android title dialog divider under the dialog title
        final int dividerId = dialog.getContext().getResources().getIdentifier
                ("android:id/titleDivider", null, null);
        final View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }

        if (dialog != null) {
            // Filling the screen lets offsets measured from the window's top line up with the row
            // underneath.
            final int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            final int height = RelativeLayout.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

        // Transparent so that only the grey spacers dim what lies behind the dialog and the
        // redrawn row stands out.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
    Bundle savedInstanceState) {
        final View dialogView = inflater.inflate(R.layout.fragment_dialog_onboarding, container,
                false);

        final Button gotItButton = (Button) dialogView.findViewById(R.id.dialog_got_it_button);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id
                .dialog_linear_layout);

        final RelativeLayout relativeLayout = (RelativeLayout) dialogView
                .findViewById(R.id.dialog_root);

        // Its height equals verticalOffset, so it covers everything above the row; inserting it at
        // index 0 puts it before the children already in the layout.
        final View topSpacer = new View(getActivity());
        final LinearLayout.LayoutParams topSpacerParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, this.verticalOffset);
        // Black at alpha 100 of 255, about 39 percent, dims without hiding the screen.
        final int greyColor = Color.argb(100, 0, 0, 0);

        topSpacer.setLayoutParams(topSpacerParams);
        topSpacer.setBackgroundColor(greyColor);

        linearLayout.addView(topSpacer, 0);

        final View experienceView = View.inflate(getActivity(),
                R.layout.list_item_onboarding_experience_over, null);
        fillInProfileItem(experienceView);


        linearLayout.addView(experienceView);

        final View bottomSpacer = new View(getActivity());
        final LinearLayout.LayoutParams bottomSpacerParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Zero height with weight 1 makes this spacer take all the height left below the row.
        bottomSpacerParams.weight = 1;

        bottomSpacer.setLayoutParams(bottomSpacerParams);
        bottomSpacer.setBackgroundColor(greyColor);

        linearLayout.addView(bottomSpacer);

        // Both alignment steps rely on verticalOffset, which onCreate has already adjusted before
        // the view is created.
        alignMotionIndicator(dialogView);

        alignText(dialogView);

        return dialogView;
    }

    private void fillInProfileItem(View view) {
        final TextView titleView = (TextView) view.findViewById(R.id.titleTextView);
        final TextView subTitleView = (TextView) view.findViewById(R.id.subtitleTextView);
        final TextView timeTitleView = (TextView) view.findViewById(R.id.timeTitleTextView);
        final ImageView imageView = (ImageView) view.findViewById(R.id.addExperienceImageView);

        // profileItem comes from the arguments, so this assumes newInstance was given a non-null
        // item.
        timeTitleView.setText(DateUtils.formatExperienceTimeString(profileItem));
        titleView.setText(profileItem.getOrganizationTitleLine());
        subTitleView.setText(profileItem.getCityLine());
        // Loads a drawable resource id; fit waits until the ImageView has a measured size before
        // scaling.
        Picasso.with(getActivity()).load(profileItem.getExperienceTypeEnum().getOnboardingIconId())
                .fit()
                .centerInside()
                .into(imageView);
    }

    /*
     * Determines if onboarding text is reversed
     */
    private boolean shouldReverseText() {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();

        display.getSize(size);

        // Example: a 1920 pixel tall display gives 960, so an offset of 1000 puts the text above
        // the row. The offset already excludes the status bar while the display size does not.
        final int halfHeight = size.y / 2;
        // if vertical offset is more then half of screen height
        // then we should reverse text positions
        return verticalOffset > halfHeight;
    }

    /**
     * Moves the first child to the end; with two children this swaps their order, so the text sits
     * on the other side when it is placed above the row.
     */
    private void reverseText(LinearLayout linearLayout) {
        final View firstChild = linearLayout.getChildAt(0);
        linearLayout.removeViewAt(0);
        linearLayout.addView(firstChild);
    }

    private void alignText(final View dialogView) {
        // The size of the text view isn't known at this point,
        // so fixed dimensions are used instead

        final RelativeLayout.LayoutParams layoutParams;
        // Example: offset 425 with a 16 pixel margin and a 72 pixel row puts the text at 513, just
        // below the row; when reversed, a 120 pixel text height gives 425 + 16 - 120 = 321, above
        // it.
        int marginTop = this.verticalOffset; // Offset from top of the screen
        marginTop += getResources()
                .getDimensionPixelOffset(R.dimen.onboarding_text_margin_top);

        final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id
                .dialog_text_linear_layout);

        if (shouldReverseText()) {
            reverseText(linearLayout);
            final int newHeight = getResources()
                    .getDimensionPixelOffset(R.dimen.onboarding_text_height);
            marginTop -= newHeight;

        } else {
            marginTop += getResources()
                    .getDimensionPixelSize(R.dimen.onboarding_experience_list_item_height);

        }

        layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // The existing params object is changed in place; the view has not been laid out yet, so
        // the margin applies at the first layout.
        layoutParams.setMargins(0, marginTop, 0, 0);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The event is posted before super.onDismiss runs.
        IxdadorApplication.getBus().post(new OnboardingDismissedEvent());
        super.onDismiss(dialog);
    }

    private void alignMotionIndicator(final View dialogView) {
        final ImageView motionIndicator = (ImageView) dialogView.findViewById(R.id
                .dialog_motion_indicator);

        final int motionIndicatorOffset = calculateMotionIndicatorOffset();
        final int marginRight = getResources()
                .getDimensionPixelOffset(R.dimen.onboarding_motion_indicator_margin_right);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                motionIndicator
                .getLayoutParams();
        // Example: an offset of 425 plus an inner offset of 16 gives a top margin of 441, which
        // centres the indicator vertically in the row.
        layoutParams.setMargins(0, this.verticalOffset + motionIndicatorOffset, marginRight, 0);
    }

    /**
     * Offset of motion indicator calculates by the following rule:
     * paddingTop          = (cellHeight - motionIndicatorHeight) / 2
     * motionIndicatorTop  =  verticalOffset + paddingTop
     */
    private int calculateMotionIndicatorOffset() {
        final int cellHeight = getResources()
                .getDimensionPixelOffset(R.dimen.onboarding_experience_list_item_height);
        final int motionIndicatorHeight = getResources()
                .getDimensionPixelOffset(R.dimen.onboarding_motion_indicator_height);

        // Integer division truncates: a 72 pixel cell and a 40 pixel indicator give 16, and a
        // difference of 33 also gives 16.
        final int motionIndicatorOffset = (cellHeight - motionIndicatorHeight) / 2;

        return motionIndicatorOffset;
    }


    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if it is not found the result stays 0 and
        // onCreate subtracts nothing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void setProfileItem(ProfileItem profileItem) {
        this.profileItem = profileItem;
    }

    /**
     * Carries no fields; receivers learn only that the onboarding dialog closed.
     */
    public static class OnboardingDismissedEvent {

    }
}
