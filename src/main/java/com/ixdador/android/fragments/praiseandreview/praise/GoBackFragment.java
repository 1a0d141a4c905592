/*
 * Ends a praise flow with a closing screen and a back button. newInstance packs two flags and an
 * optional praise, onCreate copies them into fields, and onCreateView inflates the matching
 * layout. On the confirmation path, onCreateView also publishes a PRAISE_CREATED tracking event.
 * The back button pops the back stack, then asks MainActivity to show the community screen.
 */
package com.ixdador.android.fragments.praiseandreview.praise;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.PraiseEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.ui.FontChanger;

/**
 * Final screen of a praise flow. The flags chosen in newInstance pick one of three layouts. The
 * flags and the praise are kept in the fragment's arguments, so a recreated screen shows the same
 * layout.
 */
public class GoBackFragment extends BaseFragment {
    private static final String ARG_NON_IMPLEMENTED_FEATURE = "is_non_implemented_feature";
    private static final String ARG_SUCCESS = "success";
    private static final String ARG_PRAISE = "praise";

    private PraiseV2 confirmedPraise = null;

    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    private boolean isNonImplementedFeature;
    private boolean success;


    public static GoBackFragment newInstance(boolean isNonImplementedFeature, boolean success, PraiseV2 praiseV2) {
        GoBackFragment fragment = new GoBackFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_NON_IMPLEMENTED_FEATURE, isNonImplementedFeature);
        args.putBoolean(ARG_SUCCESS, success);
        // praiseV2 may be null; only the confirmation layout reads it.
        args.putSerializable(ARG_PRAISE, praiseV2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for instances built through newInstance, so build this
        // fragment no other way.
        isNonImplementedFeature = getArguments().getBoolean(ARG_NON_IMPLEMENTED_FEATURE);
        success = getArguments().getBoolean(ARG_SUCCESS);
        confirmedPraise = (PraiseV2) getArguments().getSerializable(ARG_PRAISE);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View content = null;
        // isNonImplementedFeature is checked first and wins over success. Example: (true, false)
        // from scanCode gives coming soon, (false, true) gives the confirmation and (false, false)
        // the failure layout. These cover every case, so content is never null below.
        if (this.isNonImplementedFeature) {
            content = inflater.inflate(R.layout.fragment_praise_landing_coming_soon, null);
        } else if (!this.isNonImplementedFeature && this.success) {
            content = inflater.inflate(R.layout.fragment_praise_landing_you_rock, null);
            TextView heading = (TextView) content.findViewById(R.id.heading);
            // confirmedPraise must be non-null on this path; its full name fills the
            // praise_success_praise_confirmation format.
            heading.setText(String.format(IxdadorApplication.getAppContext().getString(R.string.praise_success_praise_confirmation), confirmedPraise.getFull_name()));
            // Published on every view creation in this branch, so a recreated view reports it
            // again.
            PraiseEvents.PRAISE_CREATED event = new PraiseEvents.PRAISE_CREATED(this.getClass().getName());
            event.addEventValue(CustomEventTrackerCallback.key_profile_key, confirmedPraise.getThisUserprofile());
            // A null author id is reported as the literal "Not selected".
            event.addEventValue(CustomEventTrackerCallback.key_recipient_profile_key, confirmedPraise.getAuthorId() == null ? "Not selected" : confirmedPraise.getAuthorId());
            event.publishEvent();
        } else if (!this.isNonImplementedFeature && !this.success) {
            content = inflater.inflate(R.layout.fragment_praise_landing_you_rock, null);
            // INVISIBLE rather than GONE, so the hidden views keep their space and the layout
            // keeps its shape.
            content.findViewById(R.id.image).setVisibility(View.INVISIBLE);
            content.findViewById(R.id.rock).setVisibility(View.INVISIBLE);
            content.findViewById(R.id.heading).setVisibility(View.INVISIBLE);
        }

        setHasOptionsMenu(false);

        FontChanger.changeTypeface(getContext(), content, "FontAwesome.ttf");
        // Both inflated layouts must contain R.id.back.
        Button back = (Button) content.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop completes before goCommunity is called; the cast requires MainActivity
                // as host.
                getFragmentManager().popBackStackImmediate();
                ((MainActivity) getActivity()).goCommunity();
            }
        });
        return content;
    }


}
