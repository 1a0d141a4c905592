/*
 * Landing screen shown after a praise is written; it reads the praise from the "praise" argument
 * and offers ways to finish it. Finding the person hands the same arguments to a
 * PraisePreSubmitFragment placed in container R.id.four. The remaining buttons save the praise
 * with updateDB, request a sync if the save returned a praise, and replace the screen with a
 * GoBackFragment through MainActivity. When autoSubmit is set before the view is created, the
 * search screen opens at once.
 */
package com.ixdador.android.fragments.praise.revised;

import android.content.ContentResolver;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.ixdador.android.fragments.praiseandreview.UIUtill;
import com.ixdador.android.fragments.praiseandreview.praise.GoBackFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.ApplicationUtils;

/**
 * Landing screen shown after a praise is written. From here the user can find the person on
 * Ixdador, or save the praise without choosing a person.
 */
public class PraiseSharedPrefFragment extends BaseFragment {

    /**
     * Container inside the landing layout; it is cleared when the view is built and made visible
     * once the search screen is committed.
     */
    FrameLayout targetFragment;
    /**
     * Praise read from the "praise" argument in onCreateView; the button handlers update and save
     * this object.
     */
    PraiseV2 incomingTempPraise = null;
    /**
     * Read only in onCreateView, so setAutoSubmit must be called before the view is created for it
     * to take effect.
     */
    private boolean autoSubmit = false;


    /**
     * Sets no arguments, so the caller must supply a bundle holding a PraiseV2 under "praise"
     * before the view is created, or onCreateView fails reading it.
     */
    public static PraiseSharedPrefFragment newInstance() {
        PraiseSharedPrefFragment plf = new PraiseSharedPrefFragment();
        return plf;
    }

    /**
     * Built from getPlannedBus() during construction and returned unchanged to the base class
     * through getBusRegistrationManager.
     */
    private final BusRegistrationManager busRegistrationManager =
            new BusRegistrationManager(getPlannedBus(), this);

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View postLanding = inflater.inflate(R.layout.fragment_praise_review_post_landing, null);

        targetFragment = (FrameLayout)postLanding.findViewById(R.id.post_target_fragment);
        // Removes any views left from an earlier creation before the landing content is used.
        targetFragment.removeAllViews();

        incomingTempPraise = (PraiseV2) getArguments().getSerializable("praise");

        setUpPraisePostLandingView(postLanding);
        FontChanger.changeTypeface(getContext(), postLanding, "FontAwesome.ttf");
        setHasOptionsMenu(false);

        if(isAutoSubmit()){
            searchOnIxdador();
        }
        return postLanding;
    }

    private void setUpPraisePostLandingView(final View postLanding){
        // The layout holds both review and praise panels; only the praise panel is shown here.
        postLanding.findViewById(R.id.post_review).setVisibility(View.GONE);
        postLanding.findViewById(R.id.post_praise).setVisibility(View.VISIBLE);

        TextView praiseMessage = (TextView) postLanding.findViewById(R.id.praise_message);
        // The message is formatted with the praise's full name, so the praise must be loaded
        // before this method runs.
        praiseMessage.setText(String.format(IxdadorApplication.getAppContext()
                        .getString(R.string.post_praise_save_delegate_message),
                incomingTempPraise.getFull_name())
        );

        final Button findOnIxdador = (Button) postLanding.findViewById(R.id.find_on_ixdador);
        findOnIxdador.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_blue), PorterDuff.Mode.MULTIPLY);
        findOnIxdador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and both panels before the search screen replaces the
                // content.
                UIUtill.hideKeyboard(getContext(), findOnIxdador);
                postLanding.findViewById(R.id.post_praise).setVisibility(View.GONE);
                postLanding.findViewById(R.id.post_review).setVisibility(View.GONE);
                targetFragment.invalidate();
                searchOnIxdador();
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
                // Saves the praise without a profile and requests a sync only if the save returned
                // a praise. It then shows the GoBackFragment flagged as non-implemented with
                // success false, whatever the save returned.
                incomingTempPraise.setAffiliationTypeValue(incomingTempPraise.affiliationType.getStringValue());
                final PraiseV2 confirmedSave = (PraiseV2) incomingTempPraise.updateDB(getContext(), false, true);
                if(confirmedSave != null){
                    Log.i("Praise saved in temp", "you rock praise saved");
                    requestPraiseV2Sync();
                }
                swapInComingSoon(true, false, null);
            }
        });
        Button noThankyou = (Button) postLanding.findViewById(R.id.no_thankyou);
        noThankyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the praise without choosing a person; success shows the saved praise on
                // the result screen, a null save shows the failure variant.
                incomingTempPraise.setAffiliationTypeValue(incomingTempPraise.affiliationType.getStringValue());
                final PraiseV2 confirmedSave = (PraiseV2) incomingTempPraise.updateDB(getContext(), false, true);
                if(confirmedSave != null){
                    Log.i("Praise saved in temp", "you rock praise saved");
                    requestPraiseV2Sync();
                    swapInSucessFragment(false, true, confirmedSave);
                }else {
                    swapInSucessFragment(false, false, null);
                }
            }
        });

    }

    /**
     * Passes this fragment's own argument bundle, with the praise in it, to the search screen,
     * then reveals the target container. The transaction is committed allowing state loss, so it
     * can run even after the activity has saved its state.
     */
    public void searchOnIxdador(){
        PraisePreSubmitFragment targetTarget = new PraisePreSubmitFragment();
        targetTarget.setArguments(getArguments());
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ApplicationUtils.setFragmentTransition(ft);
        ft.replace(R.id.four, targetTarget);
        ft.commitAllowingStateLoss();
        targetFragment.setVisibility(View.VISIBLE);
    }

    /**
     * Both swap helpers cast the host to MainActivity, so this fragment must live inside that
     * activity or the cast throws.
     */
    private void swapInComingSoon(boolean isNonImplementedFeature, boolean success, PraiseV2 confirmedPraise){
        GoBackFragment fragment = GoBackFragment.newInstance(isNonImplementedFeature, success, confirmedPraise);
        ((MainActivity)(getActivity())).swapFragment(fragment, false);
    }

    private void swapInSucessFragment(boolean isNonImplementedFeature, boolean success, PraiseV2 confirmedPraise){
        GoBackFragment fragment = GoBackFragment.newInstance(isNonImplementedFeature, success, confirmedPraise);
        ((MainActivity)(getActivity())).swapFragment(fragment, false);
    }

    /**
     * Requests a manual, expedited sync for the app account on the authority from resources,
     * passing "_sync_target_" as 65; called only after a save returned a praise.
     */
    public void requestPraiseV2Sync(){

        String authority = getString(R.string.content_authority);
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putLong("_sync_target_", 65L);
        ContentResolver.requestSync(AccountUtils.getAccount(getActivity()), authority ,settingsBundle);
    }
    public boolean isAutoSubmit() {
        return autoSubmit;
    }

    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
    }
}
