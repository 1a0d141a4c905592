/*
 * Provides the shared search screen for result fragments: a keywords field, a location field, a
 * current-location button and a paginated result list. Once the view exists and the activity is
 * created, initializeBaseComponents wires the shared views, then the subclass's
 * initializeComponents runs, and launch parameters may prefill the fields and auto-submit.
 * Searches pass through startSearchQueryIfNecessary, which calls the subclass's
 * startNewSearchQuery only when the keyword is non-empty and the change manager reports a
 * different query. The location button resolves the device location, reverse-geocodes it on a
 * background task and writes "locality, region" into the location field. Field text is saved into
 * the arguments on pause and into the saved state, and restored in onViewStateRestored.
 */
package com.ixdador.android.fragments.search;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.OneShot;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorToastEvent;
import com.ixdador.android.data.models.changemanagers.SearchQueryChangeManager;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.dialogs.StandardDialogFragment;
import com.ixdador.android.location.IxdadorLocationManager;
import com.ixdador.android.location.LocationUtils;
import com.ixdador.android.location.ReverseGeocodingCallback;
import com.ixdador.android.location.ReverseGeocodingTask;
import com.ixdador.android.location.events.LocationUpdatedEvent;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.EditTextTabHostTouchFocusPatch;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.views.PaginatedListView;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * T is the result item type and A the adapter type a subclass builds. Subclasses supply
 * startNewSearchQuery, cancelQuery, initializeComponents and reloadData, and the result list calls
 * back through PaginatedListView.Paginated.
 */
@SuppressWarnings("FieldCanBeLocal")
public abstract class SearchBaseFragment<T, A> extends BaseFragment implements SearchActivity.LaunchParameterizable, PaginatedListView.Paginated {
    private static final int INVALID_KEYWORD_ERROR_MESSAGE = R.string.search_invalid_keyword_error;

    /**
     * Keys carry the canonical class name as a prefix so they don't collide with other entries in
     * the same arguments bundle.
     */
    private static final String KEYWORDS_SAVE_KEY = SearchBaseFragment.class.getCanonicalName() + ".keywords";
    private static final String LOCATIONS_SAVE_KEY = SearchBaseFragment.class.getCanonicalName() + ".locations";
    private static final String LIST_VALUES_SAVE_KEY = SearchBaseFragment.class.getCanonicalName() + ".list";
    /**
     * True only when results had been loaded and at least one field had text; onViewStateRestored
     * re-runs the search only in that case.
     */
    private static final String LIST_VALUES_HAD_RESULTS = SearchBaseFragment.class.getCanonicalName() + ".hadresults";

    private final BusRegistrationManager applicationBus;
    private T prototype;

    @SuppressWarnings("FieldCanBeLocal")
    protected View queryLayout;
    protected FloatingActionButton floatingActionButton;

    /**
     * Needs its value before initializeBaseComponents runs, because it is copied into the list
     * view only at that point.
     */
    protected String scrollAnaltyicsLabel;

    protected AnalyticsEditText keywordsEditText;

    protected AnalyticsEditText locationEditText;

    protected ImageButton locationImageButton;

    protected Button extraSearchButton;

    /**
     * Snapshot of the last searched query; startSearchQueryIfNecessary replaces it after each
     * search so that later edits can be detected.
     */
    protected SearchQueryChangeManager changeManager;

    protected PaginatedListView searchResultsListView;

    protected TextView noResultsView;

    /**
     * Set through setLaunchParameters before the view initializes and read once, in
     * performLaunchParameters.
     */
    protected SearchActivity.Parameters launchParameters;
    private View.OnFocusChangeListener editTextFocusChangeListener;
    private TextView.OnEditorActionListener editTextEditorActionListener;

    private StandardDialogFragment dialogFragment;

    private ReverseGeocodingTask geocoderTask;

    /**
     * Built in onViewCreated, run in onActivityCreated, checked in onStart and set to null in
     * onDestroyView, so each new view gets its own instance.
     */
    private OneShot<View> initializedComponentsCalled;

    /**
     * Gate for getAddress: set by getLatestLocation and cleared on first use, so one location
     * request starts at most one geocoding task even when bus location updates also arrive.
     */
    private boolean allowGetAddressToRun;

    protected A adapter;
    protected List<T> adapterResults;

    /**
     * Set when an auto-submitted, location-sensitive launch has no text and must search once the
     * address is known; getTriggerQuery consumes it when the geocoding task is built.
     */
    private boolean triggerQueryNext;

    /**
     * An empty arguments bundle is installed up front because onPause writes the field state into
     * getArguments().
     */
    protected SearchBaseFragment(T prototype) {
        setArguments(new Bundle());

        this.prototype = prototype;

        this.applicationBus = new BusRegistrationManager(
                IxdadorApplication.getBus(), this
        );
    }

    /**
     * Every lookup except the floating action button is dereferenced without a null check, so the
     * layout must contain all of those ids. Launch parameters are applied last.
     */
    protected void initializeBaseComponents(View view) {
        FontChanger.changeTypeface(getActivity(), view, "Roboto-Regular.ttf");

        keywordsEditText = (AnalyticsEditText) view.findViewById(R.id.search_entry_keywords);
        keywordsEditText.setAnalyticsTag("term");

        locationEditText = (AnalyticsEditText) view.findViewById(R.id.search_entry_location);
        locationEditText.setAnalyticsTag("location");

        searchResultsListView = (PaginatedListView) view.findViewById(R.id.search_result_list_view);

        searchResultsListView.setAnalyticsScrollLabel(scrollAnaltyicsLabel);

        noResultsView = (TextView) view.findViewById(R.id.search_no_results);
        // Blanking the text before setEmptyView keeps the no-results message hidden until a search
        // has actually run.
        showEmptyView(false);
        searchResultsListView.setEmptyView(noResultsView);

        FontChanger.changeTypeface(getActivity(), noResultsView, "Roboto-Medium.ttf");

        locationImageButton = (ImageButton) view.findViewById(R.id.search_entry_location_button);

        // Takes the initial field contents as the baseline query.
        changeManager = new SearchQueryChangeManager(keywordsEditText, locationEditText);

        locationImageButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("use_current_location") {
            @Override
            public void onClicked(View v) {
                locationButtonPressed(v);
            }
        });

        editTextFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };

        // Shared by both fields. Go-style IME actions and Enter hide the keyboard, search and
        // consume the action; Tab searches but leaves the event unconsumed.
        editTextEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                boolean searchNow = false;
                boolean hideKeyboard = false;

                // We must check this first, since we need to invalidate the input `return` early if
                // the value is no good for searching with (to inform the user that their keyword string
                // is not valid or useful).
                if (isAGo(actionId)) {
                    // An empty keyword posts a toast and returns true; the action is consumed, the
                    // keyboard stays open and no search runs.
                    if (!checkValidKeyword()) {
                        IxdadorApplication.getBus().post(new IxdadorToastEvent(INVALID_KEYWORD_ERROR_MESSAGE, null));
                        return true;
                    }

                    hideKeyboard = true;
                    searchNow = hideKeyboard;
                    handled = hideKeyboard;
                } else {
                    // If you tapped a button other than the Go button, we'll extract the keycode

                    if (event == null)
                        return handled;

                    // Key codes other than Enter and Tab leave all three flags false, so the event
                    // passes through unhandled.
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            hideKeyboard = true;
                            searchNow = hideKeyboard;
                            handled = hideKeyboard;
                            break;
                        case KeyEvent.KEYCODE_TAB:
                            // Tab searches without hiding the keyboard, and handled stays false so
                            // the system can still process the key.
                            searchNow = true;
                            break;
                    }
                }

                // In the off chance the keyboard doesn't hide, we manually go in and close the
                // IME if necessary.
                if (hideKeyboard) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // If the text view triggered a search of any kind
                if (searchNow) {
                    // startSearchQueryIfNecessary checks the keyword again, so Tab with an empty
                    // keyword only switches the screen to the results view.
                    startSearchQueryIfNecessary(v);
                }

                return handled;
            }

            // Next and Previous count as submits too, so moving between the two fields from the
            // keyboard also runs a search.
            boolean isAGo(int actionId) {
                return actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_PREVIOUS ||
                        actionId == EditorInfo.IME_ACTION_SEND;
            }
        };

        queryLayout = view.findViewById(R.id.people_search_inputs);

        extraSearchButton = (Button) view.findViewById(R.id.extraneous_search_button);
        extraSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through the keywords field's editor action, so it gets the same
                // keyword check, keyboard hiding and search as the IME Search key.
                keywordsEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        });

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);
        // The floating button is optional in the layout; when present it starts hidden and is
        // shown once a search switches to the results view.
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(View.GONE);

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns from the results list to the query inputs and tells the subclass to
                    // stop its current query.
                    queryLayout.setVisibility(View.VISIBLE);
                    searchResultsListView.setVisibility(View.GONE);
                    floatingActionButton.setVisibility(View.GONE);

                    cancelQuery();
                }
            });
        }

        setFieldOptions(keywordsEditText);
        setFieldOptions(locationEditText);

        // Runs last because it may start a search, which needs every view and the change manager
        // set up above.
        performLaunchParameters();
    }

    /**
     * Sets only the empty view's text; the list's empty-view mechanism decides when the view is
     * visible.
     */
    protected void showEmptyView(boolean show) {
        noResultsView.setText(show ? getString(R.string.search_no_results) : "");
    }

    /**
     * With auto-submit set and both texts empty, it either waits for the device location
     * (location-sensitive launch) or calls startNewSearchQuery directly, skipping the keyword
     * check. If either text is present it uses startSearchQueryIfNecessary, which still requires a
     * keyword.
     */
    private void performLaunchParameters() {
        IxdadorLocationManager.statusToLog(IxdadorApplication.getLocationManager());

        if (launchParameters == null)
            return;

        String keyword = null;
        String location = null;

        if (launchParameters.hasStartingKeyword()) {
            keyword = launchParameters.getStartingKeyword();
            keywordsEditText.setText(keyword);
        }
        if (launchParameters.hasStartingLocation()) {
            location = launchParameters.getStartingLocation();
            locationEditText.setText(location);
        }

        if (!launchParameters.willAutoSubmit())
            return;

        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(location)) {
            if (launchParameters.shouldStartLocationSensitive()) {
                // getTriggerQuery reads this when the geocoding task is created, so the search
                // starts after the address fills the location field.
                triggerQueryNext = true;

                getLatestLocation();
            } else {
                startNewSearchQuery(this);
            }
        } else {
            startSearchQueryIfNecessary(this);
        }


    }

    /**
     * Installs the shared listeners, so it must run after both listeners have been created in
     * initializeBaseComponents.
     */
    private void setFieldOptions(EditText editText) {
        // Define the field as single line so that the keyboard can show the
        // IME key (Go, Search, Done, Next).
        editText.setSingleLine(true);

        // Per device issues with editText not focusing on touch inside a tab host.
        EditTextTabHostTouchFocusPatch.apply(editText);

        // Define the focus and editor action listener.
        editText.setOnEditorActionListener(editTextEditorActionListener);
        editText.setOnFocusChangeListener(editTextFocusChangeListener);
    }

    protected void locationButtonPressed(View v) {
        Log.d(getClass().getSimpleName(), "locationButtonPressed");

        getLatestLocation();
    }

    /**
     * Passes two runnables to LocationUtils.getCurrentLocation: the first reverse-geocodes the
     * current location or shows an unavailable-location dialog when there is none, and the second
     * only logs.
     */
    private void getLatestLocation() {
        Log.d(getClass().getSimpleName(), "getLatestLocation(), trigger" + triggerQueryNext);
        final IxdadorLocationManager manager = IxdadorApplication.getLocationManager();

        // Opens the gate first, so either this request's callback or a bus location update can
        // start a single geocoding task.
        allowGetAddressToRun = true;
        LocationUtils.getCurrentLocation(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Log.d(getClass().getSimpleName(), "manager.isStarted()");
                        Location location = manager.getCurrentLocation();
                        if (location != null) {
                            getAddress(manager.getCurrentLocation());
                        } else {
                            // Kept in a field and shown in the child fragment manager under the
                            // tag BAD_LOCATION.
                            dialogFragment = StandardDialogFragment.newSingleButtonInstance(
                                    getString(R.string.nearby_dialog_location_enter_unavailable_title),
                                    getString(R.string.nearby_dialog_location_enter_unavailable_message));

                            dialogFragment.show(getChildFragmentManager(), "BAD_LOCATION");
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Log.d("NO", "NOT STARTED => " + manager);
                    }
                }
        );

    }

    /**
     * The check and clear of the flag run under the fragment's lock, so only the first of several
     * callers for one request starts a task.
     */
    protected synchronized void getAddress(Location location) {
        if (allowGetAddressToRun) {
            allowGetAddressToRun = false;
            // Kick off location fetch
            geocoderTask = new SearchFragmentReverseGeocodingTask(getActivity(), this);
            geocoderTask.execute(location);
        }
    }

    /**
     * Skipped when the fragment is being torn down. Builds "locality, region" and falls back to
     * whichever part exists: locality Springfield with admin area Illinois gives "Springfield,
     * Illinois", while only Illinois gives "Illinois". When both are empty it shows a toast
     * instead.
     */
    void onGeocodingResult(ReverseGeocodingCallback.Result result, Location location, Address address, Object context, boolean triggerQuery) {

        if (!DroidUtils.isBeingTornDown(SearchBaseFragment.this)) {

            String locality = address == null ? null : address.getLocality();
            String region = address == null ? null : address.getAdminArea();

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(locality)) {
                sb.append(locality);
                if (!TextUtils.isEmpty(region)) {
                    sb.append(", ").append(region);
                }
            } else if (!TextUtils.isEmpty(region)) {
                sb.append(region);
            }

            if (sb.length() > 0) {
                locationEditText.setText(sb.toString());
                // With triggerQuery set, a non-empty keyword goes through the usual change check,
                // and an empty keyword still forces a search by location alone through
                // startNewSearchQuery.
                if (triggerQuery) {
                    startSearchQueryIfNecessary(SearchBaseFragment.this);
                    if (!checkValidKeyword()) {
                        startNewSearchQuery(SearchBaseFragment.this);
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Unable to use device's location", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Holds the fragment through a WeakReference so a pending geocode does not keep a discarded
     * fragment reachable. The trigger flag is captured once, at construction.
     */
    private static final class SearchFragmentReverseGeocodingTask extends ReverseGeocodingTask implements ReverseGeocodingCallback {
        protected final WeakReference<SearchBaseFragment> fragment;
        protected final boolean triggerQuery;
        protected boolean calledHidden;

        public SearchFragmentReverseGeocodingTask(@NonNull Context context, SearchBaseFragment searchFragment) {
            super(context);

            this.fragment = new WeakReference<>(searchFragment);
            this.triggerQuery = searchFragment.getTriggerQuery();

            setCallback(this);
        }

        /**
         * Hides the toolbar spinner at most once, because the post-execute override and both
         * cancel overrides all call this method.
         */
        private void hideDialog() {
            if (!calledHidden) {
                ProgressDialogManager.hideToolBarSpinner();
                calledHidden = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ProgressDialogManager.showToolBarSpinner();
        }

        @Override
        protected void onPostExecute(Address address) {
            hideDialog();
            super.onPostExecute(address);
            setCallback(null);
        }

        @Override
        protected void onCancelled(Address address) {
            hideDialog();
            super.onCancelled(address);
            setCallback(null);
        }

        @Override
        protected void onCancelled() {
            hideDialog();
            super.onCancelled();
            setCallback(null);
        }

        /**
         * Forwards the result only while the fragment is still reachable; otherwise the result is
         * dropped.
         */
        @Override
        public void onGeocodingResult(Result result, Location location, Address address, Object context) {
            SearchBaseFragment searchFragment = fragment.get();

            if (searchFragment != null) {
                searchFragment.onGeocodingResult(result, location, address, context, triggerQuery);
            }
        }
    }

    /**
     * Always shows the results view and the floating button, even when no new search starts. A
     * search runs only for a non-empty keyword whose query the change manager reports as changed,
     * so pressing Search twice with identical text runs only the first search.
     */
    protected final synchronized void startSearchQueryIfNecessary(Object sender) {
        if (floatingActionButton != null)
            floatingActionButton.setVisibility(View.VISIBLE);

        searchResultsListView.setVisibility(View.VISIBLE);
        queryLayout.setVisibility(View.GONE);

        changeManager.updateValues(keywordsEditText, locationEditText);

        // Only search again when the keyword is valid and the query has changed.
        if (checkValidKeyword() && changeManager.hasChanged()) {
            // Reset the change manager to the current query.
            changeManager = (SearchQueryChangeManager) changeManager.generateManagerWithCurrentData();
            startNewSearchQuery(sender);
        }
    }

    /**
     * True when the keywords field exists and holds at least one character; whitespace-only text
     * counts as valid.
     */
    private boolean checkValidKeyword() {
        return keywordsEditText != null &&
                !TextUtils.isEmpty(keywordsEditText.getText());
    }

    /**
     * sender is the view or fragment that triggered the search and may be null.
     */
    protected abstract void startNewSearchQuery(Object sender);

    /**
     * Called when the floating button returns to the inputs and on every onPause.
     */
    protected abstract void cancelQuery();

    protected abstract void initializeComponents(@NonNull View view);

    protected abstract void reloadData();

    /**
     * initializeBaseComponents runs before the subclass's initializeComponents, so subclasses can
     * use the base fields. The instance is built only if none exists, and onDestroyView clears it.
     */
    private void generateInitializeComponentsOneShot() {
        if (initializedComponentsCalled == null) {
            initializedComponentsCalled = new OneShot<View>(new OneShot.Runnable<View>() {
                @Override
                public void performMethod(View object) {
                    initializeBaseComponents(object);
                    initializeComponents(object);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view == null)
            throw new RuntimeException("The content view must be set before calling this function.");

        // Depends on onViewCreated having built the one-shot.
        initializedComponentsCalled.run(view);
    }

    @Override
    public void setLaunchParameters(SearchActivity.Parameters parameters) {
        this.launchParameters = parameters;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        generateInitializeComponentsOneShot();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // freshestBundle chooses between the system-saved state and the arguments bundle, both of
        // which storeInstanceData fills.
        Bundle receivedBundle = getStoredInstanceState(savedInstanceState);
        if (receivedBundle == null || receivedBundle.isEmpty())
            return;

        String keywords = receivedBundle.getString(KEYWORDS_SAVE_KEY, "");
        String location = receivedBundle.getString(LOCATIONS_SAVE_KEY, "");

        keywordsEditText.setText(keywords);
        locationEditText.setText(location);

        // Resets the baseline to the restored text, so an identical follow-up search is not
        // repeated.
        changeManager = new SearchQueryChangeManager(keywordsEditText, locationEditText);

        // Re-runs the search only if results had existed and some text was restored.
        if (receivedBundle.getBoolean(LIST_VALUES_HAD_RESULTS, false) && (!TextUtils.isEmpty(keywords) || !TextUtils.isEmpty(location))) {
            startNewSearchQuery(this);
        }
    }

    public final Bundle getStoredInstanceState(Bundle savedInstanceState) {
        return DroidUtils.CarbonDating.freshestBundle(savedInstanceState, getArguments());
    }

    /**
     * Keys for empty fields are removed so stale values don't survive. For example, an empty
     * keyword with location "Boston" and loaded results stores only the location, and the
     * had-results flag is true.
     */
    public void storeInstanceData(Bundle bundle) {
        if (bundle == null)
            return;

        boolean hadASearchQuery = false;

        String text = DroidUtils.getSafeTextViewData(keywordsEditText, null);
        if (!TextUtils.isEmpty(text)) {
            bundle.putString(KEYWORDS_SAVE_KEY, text);
            hadASearchQuery = true;
        } else {
            bundle.remove(KEYWORDS_SAVE_KEY);
        }
        text = DroidUtils.getSafeTextViewData(locationEditText, null);
        if (!TextUtils.isEmpty(text)) {
            bundle.putString(LOCATIONS_SAVE_KEY, text);
            hadASearchQuery = true;
        } else {
            bundle.remove(LOCATIONS_SAVE_KEY);
        }

        bundle.putBoolean(LIST_VALUES_HAD_RESULTS, adapterResults != null && hadASearchQuery);

        // stampDate marks this bundle; getStoredInstanceState later passes both bundles to
        // freshestBundle.
        DroidUtils.CarbonDating.stampDate(bundle);
    }

    /**
     * final, so a subclass cannot skip storeInstanceData on the system save path.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        storeInstanceData(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set to null so the next onViewCreated builds a fresh one-shot for the new view.
        initializedComponentsCalled = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Just a defensive check.
        if (!initializedComponentsCalled.hasRun()) {
            throw new IllegalStateException("The fragment ('" + getClass().getCanonicalName() + "') cannot start until after initializeComponents(...) has been called.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applicationBus.registerForEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        applicationBus.unregisterForEventBus();

        cancelQuery();

        // Writing into the arguments keeps the field state even when onSaveInstanceState is not
        // called.
        storeInstanceData(getArguments());
    }

    @Subscribe
    @SuppressWarnings("unused")
    protected void onLocationChanged(LocationUpdatedEvent locationUpdatedEvent) {
        Log.d("SearchBaseFragment", "onLocationChanged(...) => " + locationUpdatedEvent);

        if (locationUpdatedEvent.getNewLocation() == null)
            return;

        getAddress(locationUpdatedEvent.getNewLocation());
    }

    /**
     * Read-and-reset, so only the first geocoding task built after a location-sensitive launch
     * starts a search.
     */
    public boolean getTriggerQuery() {
        Log.d("SearchBaseFragment", "getTriggerQuery(...) => " + triggerQueryNext);
        boolean query = triggerQueryNext;
        triggerQueryNext = false;
        return query;
    }
}
