/*
 * Hosts two tabs, a conversations list and a groups landing, inside a tab host built in code, and
 * keeps the selected tab in step with loadMode, which is saved and restored as an enum ordinal
 * under one key. Each tab change posts a FAB menu event, logs a button press and reports the
 * community location to the hosting activity. While the fragment is resumed, a global layout
 * listener on the activity's main content compares heights to guess whether the soft keyboard is
 * open, then posts events to hide or show the FAB. Results from the conversation screen are passed
 * on to the conversations tab's fragment when its data changed.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.ConversationActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.activities.SearchActivity.Mode;
import com.ixdador.android.activities.SearchActivity.Parameters;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.data.utils.uri.UriPathData;
import com.ixdador.android.data.utils.uri.UriPathDataIdentifiable;
import com.ixdador.android.events.FabVisibilityEvent;
import com.ixdador.android.fragments.NavDrawerFragment.Destination;
import com.ixdador.android.fragments.NavDrawerFragment.NavigationListener;
import com.ixdador.android.fragments.conversations.ConversationsListFragment;
import com.ixdador.android.fragments.fab.FabMenuEvent;
import com.ixdador.android.fragments.fab.FabMenuType;
import com.ixdador.android.fragments.groups.GroupsLandingFragment;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.utils.TabUtils;
import com.ixdador.android.utils.UIUtils;

public class CommunityLandingFragment extends BaseFragment implements FragmentHeader {

    /**
     * Created in the constructor for this instance and handed out by getBusRegistrationManager.
     */
    private final BusRegistrationManager busRegistrationManager;

    /**
     * Tab tags; FragmentTabHost also uses a tab's tag as its child fragment's tag, which
     * setConversationDataModified relies on to find the conversations fragment.
     */
    private static final String CONVERSATIONS_TAB = "conversationsTab";
    private static final String PEOPLE_TAB = "infoTab";
    private static final String GROUP_TAB = "group";

    /**
     * Built in onCreateView and null before that, which setLoadMode checks.
     */
    private FragmentTabHost mTabHost;
    /**
     * Defaults to conversations; later overwritten from arguments, from saved state and by tab
     * changes.
     */
    private LoadMode loadMode = LoadMode.CONVERSATIONS;
    /**
     * Created in onCreateView when there is no saved state; each tab change writes the current
     * mode into it through onSaveInstanceState.
     */
    Bundle initialState;
    /**
     * Makes attachKeyboardListeners add the listener once per resume; onPause clears it again.
     */
    private boolean keyboardListenersAttached = false;
    /**
     * The activity's main content view, looked up on the first attach; the keyboard listener
     * measures it.
     */
    private ViewGroup rootLayout;

    /**
     * Guesses the keyboard state from how much shorter the content is than the whole window, and
     * posts the matching FAB event.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            // The listener removes itself before measuring; the two calls are the newer and older
            // names of the same removal on ViewTreeObserver.
            if (Build.VERSION.SDK_INT > 16) {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            } else {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            }
            // How many pixels the content is short of the root view; with the keyboard open this
            // grows by roughly the keyboard's height.
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            // Threshold of 200dp in pixels: at density 2.0 it is 400px, so a root of 1920px and
            // content of 1100px give a difference of 820 and count as shown.
            int contentViewTop = (int) UIUtils.dpToPx(getContext(), 200);

            if (heightDiff <= contentViewTop) {
                Log.d("Keyboard", "hidden");
                CommunityLandingFragment.this.onHideKeyboard();
            } else {
                Log.d("Keyboard", "shown");
                CommunityLandingFragment.this.onShowKeyboard();
            }
            // Re-adds the listener on a later pass of the message loop instead of from inside this
            // callback.
            rootLayout.post(reattachKeyboardListener);
        }
    };

    /**
     * Posted by the layout listener; onPause removes it so a pending re-add cannot run after the
     * listener was detached.
     */
    private final Runnable reattachKeyboardListener = new Runnable() {
        @Override
        public void run() {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
    };

    /**
     * Index of the selected tab; with the instance retained it survives rotation and is applied
     * again in onCreateView.
     */
    int currentTab = 0;

    /**
     * Ordinals are stored in bundles and passed to setCurrentTab, so CONVERSATIONS=0 and GROUP=1
     * must match the order in which tabs are added.
     */
    public enum LoadMode {
        CONVERSATIONS, GROUP;

        /**
         * Maps GROUP to CONVERSATIONS and any other value, CONVERSATIONS included, to GROUP.
         */
        public static LoadMode opposite(LoadMode current) {
            LoadMode mode;

            switch (current) {
                case GROUP:
                    mode = CONVERSATIONS;
                    break;
                default:
                    mode = GROUP;
            }
            return mode;
        }
    }


    public static CommunityLandingFragment newInstance(LoadMode loadMode) {
        CommunityLandingFragment fragment = new CommunityLandingFragment();
        Bundle args = new Bundle();
        // Stores the mode as its ordinal under LOADMODEKEY, which onCreate reads back.
        args.putInt("LOADMODEKEY", loadMode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void processUri(IxdadorUri dataUri) {
        // Acts on a deep link at most once; it is marked consumed before it is inspected, so a URI
        // with no components or a non-identifiable first component is still consumed and nothing
        // happens. Otherwise the first identifier opens that conversation.
        if (!dataUri.hasBeenConsumed()){
            dataUri.consume();
            if (dataUri.getActionComponents().size() >= 1){
                UriPathData firstComponent = dataUri.getActionComponents().get(0);
                if (firstComponent instanceof UriPathDataIdentifiable){
                    String identifier = ((UriPathDataIdentifiable) firstComponent).getFirstIdentifier();
                    ConversationActivity.launch(getActivity(),identifier);
                }
            }
        }
    }


    /**
     * Building the bus registration manager at construction gives every instance one, including
     * instances the framework recreates.
     */
    public CommunityLandingFragment() {
        // Required empty public constructor
        busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments set the mode first and saved state, read second, wins when present; a missing
        // key reads as 0, which is CONVERSATIONS.
        Bundle args = getArguments();
        if (args != null) {
            loadMode = LoadMode.values()[args.getInt("LOADMODEKEY")];
        }

        if (savedInstanceState != null) {
            loadMode = LoadMode.values()[savedInstanceState.getInt("LOADMODEKEY")];
        }
        // The instance is retained across configuration changes, so fields such as currentTab and
        // initialState keep their values.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    protected void onShowKeyboard() {
        // Sent when the layout listener decides the keyboard is open, so subscribers hide the FAB;
        // onHideKeyboard sends the reverse.
        FabVisibilityEvent fabEvent = new FabVisibilityEvent();
        fabEvent.setShowFab(false);
        IxdadorApplication.getBus().post(fabEvent);
    }

    protected void onHideKeyboard() {
        FabVisibilityEvent fabEvent = new FabVisibilityEvent();
        fabEvent.setShowFab(true);
        IxdadorApplication.getBus().post(fabEvent);
    }

    protected void attachKeyboardListeners() {
        // Needs the activity's layout to contain main_content; the flag keeps a second call from
        // adding the listener twice.
        if (!keyboardListenersAttached) {
            rootLayout = (ViewGroup) getActivity().findViewById(R.id.main_content);
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardListenersAttached = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopTrackingScreen in onStop under the same screen name.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Community");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Community");
    }

    public void onSaveInstanceState(Bundle state) {
        // Writes the mode's ordinal; onPause and tab changes also call this directly with bundles
        // of their own.
        state.putInt("LOADMODEKEY", loadMode.ordinal());
        super.onSaveInstanceState(state);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies saved state again once the activity exists, using the same key and ordinal
        // decoding as onCreate.
        if (savedInstanceState != null) {
            loadMode = LoadMode.values()[savedInstanceState.getInt("LOADMODEKEY")];
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onSaveInstanceState(new Bundle());

        if (keyboardListenersAttached) {
            // Drops any pending re-add first so the listener is not put back after it is removed
            // here.
            rootLayout.removeCallbacks(reattachKeyboardListener);
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            // Turns the flag back to false so the next onResume attaches again.
            keyboardListenersAttached = !keyboardListenersAttached;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here because the activity's views must exist; onPause undoes it.
        attachKeyboardListeners();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Parameters parameters = new Parameters.Builder().setAutoSubmit(true).setMode(Mode.PEOPLE_ONLY).parameters();
        Bundle args = new Bundle();
        args.putParcelable("PARAMS", parameters);
        args.putString("SCROLL_KEY","Community");
        // Only the conversations tab receives arguments; the groups tab gets none.
        Bundle convoArgs = new Bundle();
        convoArgs.putString("SCROLL_KEY","Community");

        View v = inflater.inflate(R.layout.fragment_community_landing, container, false);
        // The tab host is made in code and set up with the child fragment manager, so tab
        // fragments are nested in this fragment; it is added to the layout's tab container at the
        // end.
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.community_fragment_container);

        TextView tvConversation = new TextView(getActivity());
        // Width 0 with weight 0.5 makes the two indicator views split the tab bar equally.
        LinearLayout.LayoutParams tvConversationLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,0.5f);
        tvConversationLP.gravity = Gravity.CENTER_HORIZONTAL;
        tvConversation.setLayoutParams(tvConversationLP);
        tvConversation.setAllCaps(true);
        tvConversation.setGravity(Gravity.CENTER);
        tvConversation.setText(R.string.conversations);
        mTabHost.addTab(mTabHost.newTabSpec(CONVERSATIONS_TAB).setIndicator(tvConversation), ConversationsListFragment.class, convoArgs);

        String groupScript = getString(R.string.group);
        TextView tvGroups = new TextView(getActivity());
        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,0.5f);
        tvLP.gravity = Gravity.CENTER_HORIZONTAL;
        tvGroups.setLayoutParams(tvLP);
        tvGroups.setGravity(Gravity.CENTER);
        // The group label is parsed as HTML, so its string resource may carry markup.
        tvGroups.setText(Html.fromHtml(groupScript));
        mTabHost.addTab(mTabHost.newTabSpec(GROUP_TAB).setIndicator(tvGroups), GroupsLandingFragment.class, null);


        // On a fresh creation initialState is made once; later views of the retained instance
        // reuse it.
        if (savedInstanceState != null) {
            loadMode = LoadMode.values()[savedInstanceState.getInt("LOADMODEKEY")];
        } else if (initialState == null) {
            initialState = new Bundle();
        }

        // Set before the change listener is attached, so restoring the tab posts no events and
        // logs no analytics.
        mTabHost.setCurrentTab(currentTab);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                currentTab = mTabHost.getCurrentTab();
                // Stays null if the tab id matches neither tag, and null is still passed to the
                // activity.
                Destination destination = null;

                if (GROUP_TAB.equals(tabId)) {
                    IxdadorApplication.getBus().post(new FabMenuEvent(FabMenuType.GROUP));
                    destination = Destination.COMMUNITY;
                    loadMode = LoadMode.GROUP;
                    Analytics.getInstance().logButtonPress("show_groups");
                } else if (CONVERSATIONS_TAB.equals(tabId)) {
                    IxdadorApplication.getBus().post(new FabMenuEvent(FabMenuType.COMMUNITY));
                    destination = Destination.COMMUNITY;
                    loadMode = LoadMode.CONVERSATIONS;
                    Analytics.getInstance().logButtonPress("show_conversations");
                }
                ((NavigationListener) getActivity()).setCurrentAppLocation(destination);

                // Records the new mode in initialState through onSaveInstanceState, which writes
                // the same key again.
                if (initialState != null) {
                    initialState.putInt("LOADMODEKEY", loadMode.ordinal());
                    onSaveInstanceState(initialState);
                }
            }
        });

        TabUtils.formatTabs(context,mTabHost.getTabWidget());
        FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.community_tab_container);
        frameLayout.addView(mTabHost);
        return v;
    }

    private void launchSearch(Mode mode) {
        // Opens search with only the mode set; the people search parameters in onCreateView also
        // turn on auto-submit.
        Parameters parameters = new SearchActivity.Parameters.Builder().setMode(mode).parameters();
        SearchActivity.launchSearchActivity(getActivity(), parameters);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(LoadMode loadMode) {
        // Uses the ordinal as the tab index, so enum order must match tab order. Before the view
        // exists only the field changes, and onCreateView then shows currentTab, not this mode.
        this.loadMode = loadMode;
        if (mTabHost != null) {
            mTabHost.setCurrentTab(loadMode.ordinal());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips cancelled results and those without data; only conversation-details results are
        // acted on, and a missing extra counts as unmodified.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case IxdadorConstants.REQUEST_VIEW_CONVERSATION_DETAILS:
                    setConversationDataModified(data.getBooleanExtra(ConversationActivity.EXTRA_DATA_MODIFIED, false));
                    break;
                default:
                    break;
            }

        }
    }

    public void setConversationDataModified(boolean dataModified) {
        if (dataModified) {
            // Finds the conversations fragment by its tab tag; it is null if that tab has not been
            // created yet, and it must implement ContentModifiedListener for the cast.
            ContentModifiedListener listener = (ContentModifiedListener) getChildFragmentManager().findFragmentByTag(CONVERSATIONS_TAB);
            if (listener != null) {
                listener.contentModified();
            }
        }
    }

    @Override
    public void fixHeader(View view) {
        // Fills the toolbar inside the given view with the community title and the profile image,
        // using the conversation search mode.
        HeaderLoader.addTitle(getContext(),
                view.findViewById(R.id.toolbar),
                getString(R.string.toolbar_title_community));
        HeaderLoader.fillProfileImage(getContext(),
                view.findViewById(R.id.toolbar),
                false,
                HeaderLoader.SEARCH_MODE.CONVERSATION
        );
    }

    /**
     * Makes a new CommunityLandingFragment for each page: index 1 gives CONVERSATIONS and any
     * other index GROUP; the page count is the number of tab names passed in.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        String[] tabs;

        public ViewPagerAdapter(FragmentManager fm, String[] tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int i) {
            return CommunityLandingFragment.newInstance(i == 1 ? LoadMode.CONVERSATIONS : LoadMode.GROUP);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

    }
}
