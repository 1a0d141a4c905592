/*
 * Shows the landing screen that follows posting a praise or a review, and picks its content by a
 * MODE value. newInstance sets the mode, onCreate restores it from saved state after recreation,
 * and onCreateView branches on it. In praise mode, a PraiseV2 from the arguments fills a message.
 * Its buttons either embed PraisePostSubmitFragment in the FrameLayout, or save the praise with
 * updateDB, request an expedited sync and replace the screen with GoBackFragment. In review mode,
 * the host MainActivity is asked to show BrowseLocationsFragment.
 */
package com.ixdador.android.fragments.praiseandreview;

import android.content.ContentResolver;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.companies.BrowseLocationsFragment;
import com.ixdador.android.fragments.praiseandreview.praise.GoBackFragment;
import com.ixdador.android.fragments.praiseandreview.praise.PraisePostSubmitFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.ApplicationUtils;

public class PraiseAndReviewSharedPrefFragment extends BaseFragment {
    /**
     * Praise read from the "praise" argument in praise mode. The message text and the scanCode and
     * noThankyou handlers dereference it, so it must be set before setUpPraisePostLandingView
     * runs.
     */
    PraiseV2 incomingTempPraise = null;
    /**
     * Container for the child fragment that the findOnIxdador handler adds; it is emptied on each
     * view creation.
     */
    FrameLayout targetFragment;
    /**
     * Built once per instance from getPlannedBus and handed out by getBusRegistrationManager.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    private MODE loadMode;

    /**
     * loadMode is kept in a field and the saved instance state, not in the arguments bundle, so
     * only this factory sets it.
     */
    public static PraiseAndReviewSharedPrefFragment newInstance(MODE loadMode) {
        PraiseAndReviewSharedPrefFragment fragment = new PraiseAndReviewSharedPrefFragment();
        fragment.setLoadMode(loadMode);
        return fragment;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mode set through newInstance wins. Only an instance recreated without one, such as one
        // rebuilt by the framework through the no-argument constructor, takes it from the saved
        // state.
        if (loadMode == null && savedInstanceState != null) {
            loadMode = (MODE) savedInstanceState.getSerializable("loadMode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads; MODE is an enum and therefore
        // Serializable, and a null mode is stored as null.
        outState.putSerializable("loadMode", loadMode);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the root element are not applied.
        View postLanding = inflater.inflate(R.layout.fragment_praise_review_post_landing, null);
        targetFragment = (FrameLayout) postLanding.findViewById(R.id.post_target_fragment);
        targetFragment.removeAllViews();
        // loadMode must be non-null here, because a switch on a null enum throws
        // NullPointerException.
        switch (loadMode) {
            case PRAISE_POST_LANDING:
                // getArguments must hold a PraiseV2 under "praise" in this mode. A missing bundle
                // throws here, and a missing entry fails later in setUpPraisePostLandingView.
                incomingTempPraise = (PraiseV2) getArguments().getSerializable("praise");
                setUpPraisePostLandingView(postLanding);
                break;
            case REVIEW_POST_LANDING:
                postLanding.findViewById(R.id.post_review).setVisibility(View.VISIBLE);
                postLanding.findViewById(R.id.post_praise).setVisibility(View.GONE);
                Bundle passThrough = getArguments();
                Fragment reviewLocationLookup = new PraiseAndReviewSharedPrefFragment();
                reviewLocationLookup.setArguments(passThrough);
                ((MainActivity) getActivity()).swapFragment(new BrowseLocationsFragment(), false);
                break;
            default:
                break;
        }

        FontChanger.changeTypeface(getContext(), postLanding, "FontAwesome.ttf");
        setHasOptionsMenu(false);
        return postLanding;
    }

    private void setUpPraisePostLandingView(final View postLanding) {

        postLanding.findViewById(R.id.post_review).setVisibility(View.GONE);
        postLanding.findViewById(R.id.post_praise).setVisibility(View.VISIBLE);

        TextView praiseMessage = (TextView) postLanding.findViewById(R.id.praise_message);
        // The praise's full name fills the format specifier in post_praise_save_delegate_message,
        // which is read through the application context rather than this fragment's.
        praiseMessage.setText(String.format(IxdadorApplication.getAppContext().getString(R.string.post_praise_save_delegate_message), incomingTempPraise.getFull_name()));

        final Button findOnIxdador = (Button) postLanding.findViewById(R.id.find_on_ixdador);
        findOnIxdador.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_blue), PorterDuff.Mode.MULTIPLY);
        findOnIxdador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtill.hideKeyboard(getContext(), findOnIxdador);
                // Both panels are hidden so that only the child fragment shows inside
                // targetFragment.
                postLanding.findViewById(R.id.post_praise).setVisibility(View.GONE);
                postLanding.findViewById(R.id.post_review).setVisibility(View.GONE);
                targetFragment.invalidate();
                PraisePostSubmitFragment fragment = new PraisePostSubmitFragment();
                fragment.setArguments(getArguments());
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ApplicationUtils.setFragmentTransition(ft);
                // add rather than replace, so each click stacks another PraisePostSubmitFragment
                // over any already in the container. commitAllowingStateLoss lets the commit run
                // after state is saved, at the cost of the change being lost if the activity is
                // restored.
                ft.add(targetFragment.getId(), fragment);
                ft.commitAllowingStateLoss();
                targetFragment.setVisibility(View.VISIBLE);
            }
        });

        Button notifyEmail = (Button) postLanding.findViewById(R.id.notify_email);
        notifyEmail.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_blue), PorterDuff.Mode.MULTIPLY);
        notifyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button scanCode = (Button) postLanding.findViewById(R.id.scan_code);
        scanCode.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_blue), PorterDuff.Mode.MULTIPLY);
        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // affiliationType must be non-null; its string value is copied into
                // affiliationTypeValue before persisting.
                incomingTempPraise.setAffiliationTypeValue(incomingTempPraise.affiliationType.getStringValue());
                // A null return from updateDB is treated as a failed save, and then no sync is
                // requested.
                PraiseV2 confirmedSave = (PraiseV2) incomingTempPraise.updateDB(getContext(), false, true);
                if (confirmedSave != null) {
                    Log.i("Praise saved in temp", "you rock praise saved");
                    requestPraiseV2Sync();
                }
                // Runs whatever the save result, with isNonImplementedFeature true, so
                // GoBackFragment shows its coming-soon layout.
                swapInComingSoon(true, false, null);
            }
        });

        Button noThankyou = (Button) postLanding.findViewById(R.id.no_thankyou);
        noThankyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incomingTempPraise.setAffiliationTypeValue(incomingTempPraise.affiliationType.getStringValue());
                PraiseV2 confirmedSave = (PraiseV2) incomingTempPraise.updateDB(getContext(), false, true);
                if (confirmedSave != null) {
                    Log.i("Praise saved in temp", "you rock praise saved");
                    requestPraiseV2Sync();
                    // success true with the saved praise selects GoBackFragment's confirmation
                    // layout, which reads the praise's name.
                    swapInSucessFragment(false, true, confirmedSave);
                } else {
                    // success false with no praise selects the failure layout, which never reads
                    // the praise.
                    swapInSucessFragment(false, false, null);
                }
            }
        });
    }

    /**
     * Replaces the whole screen through MainActivity with a GoBackFragment whose layout the two
     * flags pick, passing addToBackStack as false.
     */
    private void swapInComingSoon(boolean isNonImplementedFeature, boolean success, PraiseV2 confirmedPraise) {
        boolean addToBackStack = false;
        GoBackFragment fragment = GoBackFragment.newInstance(isNonImplementedFeature, success, confirmedPraise);
        ((MainActivity) getActivity()).swapFragment(fragment, addToBackStack);
    }

    /**
     * Same steps as swapInComingSoon; the caller's flags alone decide the layout.
     */
    private void swapInSucessFragment(boolean isNonImplementedFeature, boolean success, PraiseV2 confirmedPraise) {
        boolean addToBackStack = false;
        GoBackFragment fragment = GoBackFragment.newInstance(isNonImplementedFeature, success, confirmedPraise);
        ((MainActivity) getActivity()).swapFragment(fragment, addToBackStack);
    }


    /**
     * Asks the sync framework to run the sync adapter for content_authority on the account from
     * AccountUtils. SYNC_EXTRAS_MANUAL lets the request run even when automatic sync is off, and
     * SYNC_EXTRAS_EXPEDITED moves it ahead of queued syncs. "_sync_target_" is passed in the
     * extras for the adapter to read.
     */
    public void requestPraiseV2Sync() {
        String authority = getString(R.string.content_authority);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putLong("_sync_target_", 65L);
        ContentResolver.requestSync(AccountUtils.getAccount(getActivity()), authority, extras);
    }

    public void setLoadMode(MODE loadMode) {
        this.loadMode = loadMode;
    }

    /**
     * Selects the branch taken in onCreateView.
     */
    public enum MODE {
        PRAISE_POST_LANDING,
        REVIEW_POST_LANDING
    }

}
