/*
 * Shows the onboarding section list for a profile and connects it to two event buses. The profile
 * and a standalone flag travel as fragment arguments. onCreate restores them and, when the
 * experience onboarding preference is already off, publishes a profile-edit event with experience
 * counts. setListItems builds a new adapter and registers it on the wizard's internal bus, which
 * also carries the list tap events. onStart posts a UI event that sets the wizard title and
 * buttons, and onResume may install a scroll listener that shows a one-time onboarding dialog over
 * the first experience row once it is visible.
 */
package com.ixdador.android.fragments.onboarding.subfragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.ProfileEvents;
import com.ixdador.android.fragments.BaseListFragment;
import com.ixdador.android.fragments.dialogs.OnboardingDialogFragment;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItem;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.onboarding.events.OnboardingItemTappedEvent;
import com.ixdador.android.fragments.onboarding.events.OnboardingSubfragmentUpdateEvent;
import com.ixdador.android.fragments.onboarding.events.OnboardingWizardUiChangedEvent;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.List;

public class OnboardingSectionListFragment extends BaseListFragment {

    private static final String KEY_PROFILE = "profile";
    private static final String STANDALONE = "standalone";
    /**
     * Adapter positions where the onboarding dialog is anchored; getFirstProfileItem maps each one
     * back to the first entry of positions, educations or volunteer experiences.
     */
    private static final int WORK_ITEM_INDEX = 2;
    private static final int EDU_ITEM_INDEX = 3;
    private static final int VOLUNTEER_ITEM_INDEX = 4;

    private Profile profile;
    private boolean standaloneMode;
    private OnboardingSectionListAdapter adapter;
    /**
     * applicationBusRegistrationManager is created with the fragment, for the bus from
     * getPlannedBus; adapterBusRegistrationManager stays null until setListItems.
     */
    BusRegistrationManager adapterBusRegistrationManager, applicationBusRegistrationManager =
            new BusRegistrationManager(getPlannedBus(), this);
    /**
     * Starts from the stored preference and is cleared in memory once the dialog has shown, so
     * this instance shows it at most once.
     */
    private boolean onboardingFlag;

    public static OnboardingSectionListFragment newInstance(Profile profile) {
        return newInstance(profile, false);
    }

    public static OnboardingSectionListFragment newInstance(Profile profile, boolean standaloneMode) {
        OnboardingSectionListFragment fragment = new OnboardingSectionListFragment();
        Bundle args = new Bundle();
        // The profile is stored as a serialised string so it survives fragment recreation along
        // with the other arguments.
        args.putString(KEY_PROFILE, POJOUtils.toSerializable(profile));
        args.putBoolean(STANDALONE, standaloneMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            profile = POJOUtils.fromSerializable(args.getString(KEY_PROFILE), Profile.class);
            standaloneMode = args.getBoolean(STANDALONE, false);
        }

        // The preference defaults to true, so onboarding counts as pending when nothing is stored.
        onboardingFlag = Preferences.getPreference(R.string.experience_onboarding_flag, true);

        if (!onboardingFlag) {
            ProfileEvents.PROFILE_EDIT_CLICKED event = new ProfileEvents.PROFILE_EDIT_CLICKED(getClass().getName());
            int eduCount, workCount, volCount;
            // Without a profile argument, the counts come from the user's own profile; a null list
            // counts as 0.
            Profile tempForEventRecording = profile == null ? Profile.myProfile(getContext()) : profile;

            eduCount = tempForEventRecording.getEducations() == null ? 0 : tempForEventRecording.getEducations().size();
            volCount = tempForEventRecording.getVolunteerExperiences() == null ? 0 : tempForEventRecording.getVolunteerExperiences().size();
            workCount = tempForEventRecording.getPositions() == null ? 0 : tempForEventRecording.getPositions().size();

            event.addEventValue(CustomEventTrackerCallback.key_work_experience_count, workCount + "");
            event.addEventValue(CustomEventTrackerCallback.key_key_education_count, eduCount + "");
            event.addEventValue(CustomEventTrackerCallback.key_volunteer_count, volCount + "");
            event.publishEvent();
        }
    }

    public void setListItems(List<OnboardingFragmentItem> items) {
        // Must run after the list view exists, because it calls getListView. The old adapter
        // leaves the internal bus first, so only the current adapter gets its events.
        if (adapter != null) {
            adapterBusRegistrationManager.unregisterForEventBus();
        }
        adapter = new OnboardingSectionListAdapter(getActivity(), items);
        setListAdapter(adapter);
        adapterBusRegistrationManager =
                new BusRegistrationManager(ProfileOnboardingWizardFragment.internalBus, adapter);
        adapterBusRegistrationManager.registerForEventBus();
        adapter.setListView(getListView());
    }

    @Subscribe
    public void reloadData(OnboardingSubfragmentUpdateEvent event) {
        // The event can arrive before setListItems has created an adapter.
        if (adapter != null) {
            adapter.reloadData();
        }
    }

    @Override
    public void onDestroyView() {
        // Null when setListItems never ran; otherwise the adapter leaves the internal bus as the
        // view is torn down.
        if (adapterBusRegistrationManager != null) {
            adapterBusRegistrationManager.unregisterForEventBus();
        }
        super.onDestroyView();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Standalone mode uses the edit title and hides the paging indicator; wizard mode uses the
        // create title and shows the indicator on page 2.
        String title = getActivity().getString(standaloneMode ? R.string.edit_your_profile : R.string.onboarding_title_create_profile);
        getBusRegistrationManager().getBus().post(new OnboardingWizardUiChangedEvent.OnboardingWizardUiChangedEventBuilder(
                title).setPositiveButtonTitle(
                OnboardingWizardUiChangedEvent.ButtonName.COMPLETED).setShouldShowPagingIndicator(
                !standaloneMode).setNegativeButtonTitle(
                OnboardingWizardUiChangedEvent.ButtonName.CANCEL).setOrientation(
                OnboardingWizardUiChangedEvent.ButtonOrientation.Stack).setPage(2).setHideButtons(
                false).event());
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Add Experience");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Add Experience");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The list view may have been recreated since setListItems, so the adapter gets the
            // current one for new swipeable rows.
            adapter.setListView(getListView());
        }

        final int index = getIndexOfFirstSwipeableView();
        // Null when index is -1; for any other index the matching list is known to be non-empty.
        final ProfileItem profileItem = getFirstProfileItem(index);

        // The onboarding listener goes in only while onboarding is pending and the profile has an
        // experience; otherwise the analytics scroll listener is used.
        if (onboardingFlag && index >= 0) {
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // the row at index must exist among the visible children
                    if (onboardingFlag && index >= firstVisibleItem && index < firstVisibleItem + visibleItemCount) {
                        displayOnBoarding(index, profileItem);
                        // Clearing the flag makes later scroll callbacks skip this branch, so the
                        // dialog shows once.
                        onboardingFlag = false;
                    }
                }
            });
        } else {
            getListView().setOnScrollListener(new AnalyticsObserver.DummyListScrollListener("Add Experience"));
        }
    }

    /**
     * Relies on getIndexOfFirstSwipeableView having checked that the list for this index is
     * non-null and non-empty; any other index yields null.
     */
    private ProfileItem getFirstProfileItem(int index) {
        ProfileItem item;
        switch (index) {
            case WORK_ITEM_INDEX:
                item = profile.getPositions().get(0);
                break;
            case EDU_ITEM_INDEX:
                item = profile.getEducations().get(0);
                break;
            case VOLUNTEER_ITEM_INDEX:
                item = profile.getVolunteerExperiences().get(0);
                break;
            default:
                item = null;
                break;
        }

        return item;
    }

    /**
     * Takes the first non-empty list in the order positions, educations, volunteer experiences;
     * returns -1 when the profile is null or all three lists are null or empty.
     */
    private int getIndexOfFirstSwipeableView() {
        int index = -1;
        if (profile != null) {
            if (profile.getPositions() != null && profile.getPositions().size() > 0) {
                index = WORK_ITEM_INDEX;
            } else if (profile.getEducations() != null && profile.getEducations().size() > 0) {
                index = EDU_ITEM_INDEX;
            } else if (profile.getVolunteerExperiences() != null && profile.getVolunteerExperiences().size() > 0) {
                index = VOLUNTEER_ITEM_INDEX;
            }
        }

        return index;
    }

    private void displayOnBoarding(int index, ProfileItem profileItem) {
        // getChildAt counts visible children, so the adapter position is offset by the first
        // visible position. location[1] is the row's y in the window and is used to place the
        // dialog.
        View v = getListView().getChildAt(index - getListView().getFirstVisiblePosition());
        int[] location = new int[2];
        v.getLocationInWindow(location);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ApplicationUtils.setFragmentTransition(ft);
        OnboardingDialogFragment.newInstance(location[1], profileItem).show(ft, "onboarding");

        //set onboarding flag to false so that it won't be displayed again
        Preferences.getShared().edit().putBoolean(getString(R.string.experience_onboarding_flag), false).apply();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Adapter type 1 is its HEADING type, so a heading tap is posted as a fragment tap and any
        // other enabled row as an experience item tap; the root row at 0 is disabled.
        OnboardingItemTappedEvent.ItemType type = adapter.getItemViewType(position) == 1 ? OnboardingItemTappedEvent.ItemType.ITEM_TYPE_FRAGMENT : OnboardingItemTappedEvent.ItemType.ITEM_TYPE_EXPERIENCE_ITEM;
        // Posts on the internal bus held by adapterBusRegistrationManager, so setListItems must
        // have run first.
        adapterBusRegistrationManager.getBus().post(new OnboardingItemTappedEvent(type, adapter.getItemUnwrapped(position)));
    }

    public BusRegistrationManager getBusRegistrationManager() {
        // onStart posts its UI event through this manager's bus.
        return applicationBusRegistrationManager;
    }

    public void registerForEventBus() {
        applicationBusRegistrationManager.registerForEventBus();
    }

    public void unregisterForEventBus() {
        applicationBusRegistrationManager.unregisterForEventBus();
    }

    @Subscribe
    public void onOnboardingDismiss(OnboardingDialogFragment.OnboardingDismissedEvent event) {
        // The event can arrive when there is no view, where getListView would fail. With a view,
        // the onboarding listener is replaced by the analytics scroll listener.
        if (getView() != null) {
            getListView().setOnScrollListener(new AnalyticsObserver.DummyListScrollListener("Add Experience"));
        }
    }
}
