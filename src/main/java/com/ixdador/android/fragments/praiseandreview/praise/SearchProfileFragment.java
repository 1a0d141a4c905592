/*
 * Abstract base fragment that lets the user search for a profile matching an incoming praise. It
 * prefills keyword and location fields from the praise, handles keyboard actions and a search
 * button, and hands the actual query to subclasses through startNewSearchQuery and cancelQuery.
 * The lifecycle order matters: onCreate reads the praise from the arguments, onViewCreated builds
 * a OneShot, and onActivityCreated runs it once. That run does base setup, then subclass setup,
 * then launch parameters, then a search, and onStart refuses to continue if it has not happened.
 * The field text is written both to the saved state and to the arguments bundle, and the fresher
 * of the two is restored.
 */
package com.ixdador.android.fragments.praiseandreview.praise;

import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.OneShot;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorToastEvent;
import com.ixdador.android.data.models.changemanagers.SearchQueryChangeManager;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.fragments.praiseandreview.UIUtill;
import com.ixdador.android.location.IxdadorLocationManager;
import com.ixdador.android.location.ReverseGeocodingCallback;
import com.ixdador.android.location.ReverseGeocodingTask;
import com.ixdador.android.location.events.LocationUpdatedEvent;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.EditTextTabHostTouchFocusPatch;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.ixdador.android.views.PaginatedListView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings({"UnusedParameters", "unused"})
public abstract class SearchProfileFragment<T,A> extends Fragment implements SearchActivity.LaunchParameterizable, PaginatedListView.Paginated {
    // String resource id shown as a toast when a keyboard "go" action fires while the keyword
    // field is empty.
    private static final int INVALID_KEYWORD_ERROR_MESSAGE = R.string.search_invalid_keyword_error;

    // Keys are prefixed with the canonical class name because the same keys are written into both
    // the saved-state bundle and the shared arguments bundle.
    private static final String KEYWORDS_SAVE_KEY = SearchProfileFragment.class.getCanonicalName() + ".keywords";
    private static final String LOCATIONS_SAVE_KEY = SearchProfileFragment.class.getCanonicalName() + ".locations";
    private static final String LIST_VALUES_SAVE_KEY = SearchProfileFragment.class.getCanonicalName() + ".list";
    // Stored only when adapterResults is non-null and at least one field had text;
    // onViewStateRestored uses it to decide whether to rerun the search.
    private static final String LIST_VALUES_HAD_RESULTS = SearchProfileFragment.class.getCanonicalName() + ".hadresults";

    protected TextView searchResultListViewCount;
    protected TextView noResultsView;

    // Registered in onResume and unregistered in onPause, so the @Subscribe handler below only
    // receives events while the fragment is resumed.
    private final BusRegistrationManager applicationBus;
    protected SearchActivity.Parameters launchParameters;

    protected String scrollAnaltyicsLabel;
    // Set only by performLaunchParameters, for an auto-submit with no starting text that should
    // wait for location. getTriggerQuery returns it and clears it, and the geocoding task reads it
    // that way.
    private boolean triggerQueryNext;

    protected RelativeLayout queryLayout;
    protected EditText keywordsEditText;
    protected EditText locationEditText;
    protected Button extraSearchButton;

    // Filled in onCreate from the "praise" argument; initializeBaseComponents dereferences it
    // without a null check.
    protected PraiseV2 incomingPraise = null;

    private TextView.OnEditorActionListener editTextEditorActionListener;
    private View.OnFocusChangeListener editTextFocusChangeListener;

    protected PaginatedListView searchResultsListView;
    protected List<T> adapterResults;
    protected A adapter;

    protected SearchQueryChangeManager changeManager;

    // Created in onViewCreated, run in onActivityCreated and set back to null in onDestroyView, so
    // each new view gets a fresh initialization run.
    private OneShot<View> initializedComponentsCalled;

    private T prototype;

    protected SearchProfileFragment(T prototype) {
        // Starts with an empty arguments bundle; it later holds the praise and the field state
        // that onPause writes.
        setArguments(new Bundle());

        //establish the application bus registration manager
        this.prototype = prototype;
        // The manager is built with this fragment as the subscriber, so onLocationChanged is what
        // the bus delivers to.
        applicationBus = new BusRegistrationManager(IxdadorApplication.getBus(), this);
    }

    // Expects incomingPraise to be non-null and the layout to contain every looked-up id. It must
    // run before initializeComponents and performLaunchParameters, because both rely on the fields
    // set here.
    private void initializeBaseComponents(View v){
        TextView praiseMessageLookup = (TextView) v.findViewById(R.id.praise_profilelookup_message);
        praiseMessageLookup.setText(String.format(IxdadorApplication.getAppContext().getString(R.string.post_praise_save_delegate_message), incomingPraise.getFull_name()));
        FontChanger.changeTypeface(getActivity(), v, "Roboto-Regular.ttf");

        //grab our fields
        keywordsEditText = (EditText) v.findViewById(R.id.search_entry_keywords);
        keywordsEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Keyword text is formatted from the full name plus the company name; a null or empty
        // company is passed as "".
        keywordsEditText.setText(FormattingUtils.getFormattedString(getContext(), incomingPraise.getFull_name(),
                incomingPraise.getCompany_name() == null || incomingPraise.getCompany_name().isEmpty()?"":incomingPraise.getCompany_name()));
        locationEditText = (EditText) v.findViewById(R.id.search_entry_location);
        locationEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        locationEditText.setText(incomingPraise.getLocation());

        //set up our list view
        searchResultsListView = (PaginatedListView) v.findViewById(R.id.search_result_list_view);
        searchResultsListView.setAnalyticsScrollLabel(scrollAnaltyicsLabel);

        searchResultListViewCount = (TextView) v.findViewById(R.id.post_praise_find_on_ixdador_result_count);
        noResultsView = (TextView) v.findViewById(R.id.search_no_results);
        // Must come after both the count and noResultsView are looked up, since showEmptyView
        // touches both.
        showEmptyView(false);

        // The list view shows noResultsView itself whenever its adapter is empty.
        searchResultsListView.setEmptyView(noResultsView);

        FontChanger.changeTypeface(getActivity(), noResultsView, "Roboto-Medium.ttf");

        //init the change manager
        changeManager = new SearchQueryChangeManager(keywordsEditText, locationEditText);

        //init our components
        editTextFocusChangeListener = new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {}
        };

        editTextEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                boolean startSearch = false;
                boolean hideKeyboard = false;
                // NEXT and PREVIOUS count as "go" actions, so moving between fields with the soft
                // keyboard also launches a search. An empty keyword shows a toast and returns
                // true, which swallows the action without searching or hiding the keyboard.
                if(isAGo(actionId)) {
                    //check if we can go, if not, just break out
                    if(!checkValidKeyword()) {
                        IxdadorApplication.getBus().post(new IxdadorToastEvent(INVALID_KEYWORD_ERROR_MESSAGE, null));
                        return true;
                    }
                    hideKeyboard = true;
                    startSearch = hideKeyboard;
                    consumed = hideKeyboard;
                } else if(event != null) {
                    switch(event.getKeyCode()) {
                        case KeyEvent.KEYCODE_TAB:
                            startSearch = true;
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            hideKeyboard = true;
                            startSearch = hideKeyboard;
                            consumed = hideKeyboard;
                            break;
                    }
                }

                //check if we need to hide the keyboard
                if(hideKeyboard) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                //actually start the search, if necessary
                if(startSearch) {
                    startSearchQueryIfNecessary(v);
                }

                // Returning false lets the system apply its default handling for the action.
                return consumed;
            }

            boolean isAGo(int action) {
                return action == EditorInfo.IME_ACTION_SEARCH ||
                        action == EditorInfo.IME_ACTION_DONE ||
                        action == EditorInfo.IME_ACTION_GO ||
                        action == EditorInfo.IME_ACTION_SEND ||
                        action == EditorInfo.IME_ACTION_NEXT ||
                        action == EditorInfo.IME_ACTION_PREVIOUS;
            }
        };

        queryLayout = (RelativeLayout) v.findViewById(R.id.people_search_inputs);
        extraSearchButton = (Button) v.findViewById(R.id.extraneous_search_button);
        // The MULTIPLY filter tints the button's existing background with the orange color rather
        // than replacing it.
        extraSearchButton.getBackground().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.faces_orange), PorterDuff.Mode.MULTIPLY);
        extraSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button path hides the keyboard and searches without checking that the
                // keyword is non-empty.
                UIUtill.hideKeyboard(getContext(),extraSearchButton);
                startSearchQueryIfNecessary(v);
            }
        });

        //patch them to prevent the annoying no focus bar when first started
        setFieldOptions(keywordsEditText);
        setFieldOptions(locationEditText);
    }

    // true hides the count and shows the "no results" text; false shows the count and blanks the
    // text.
    protected void showEmptyView(boolean flag){
        searchResultListViewCount.setVisibility(flag?View.GONE:View.VISIBLE);
        noResultsView.setText(flag?getString(R.string.search_no_results):"");
    }

    // Runs after initializeBaseComponents and initializeComponents, so the edit texts exist. Launch values
    // overwrite the text derived from the praise.
    private void performLaunchParameters() {
        //always log location at this point...
        IxdadorLocationManager.statusToLog(IxdadorApplication.getLocationManager());

        //check if we neeed to bother doing this
        if(launchParameters == null) return;

        //do the launch parameters, which assumes proper fields have already been initialized
        String startingLocation = null;
        String startingKeyword = null;

        //set the data
        if(launchParameters.hasStartingKeyword()) {
            startingKeyword = launchParameters.getStartingKeyword();
            keywordsEditText.setText(startingKeyword);
        }
        if(launchParameters.hasStartingLocation()) {
            startingLocation = launchParameters.getStartingLocation();
            locationEditText.setText(startingLocation);
        }

        //do the auto search, if it's the case
        if(launchParameters.willAutoSubmit()) {
            // Only text from the launch parameters counts here, not the praise prefill. With no
            // starting text and a location-sensitive launch, only the trigger flag is set. With no
            // starting text otherwise, the subclass query runs directly, without the visibility
            // switch or change-manager update. Any starting text goes through
            // startSearchQueryIfNecessary.
            if(TextUtils.isEmpty(startingKeyword) && TextUtils.isEmpty(startingLocation)) {
                //determine if location is handled dynamically
                if(launchParameters.shouldStartLocationSensitive()) {
                    triggerQueryNext = true;
                } else {
                    startNewSearchQuery(this);
                }
            } else {
                startSearchQueryIfNecessary(this);
            }
        }
    }

    // Applied to both fields so they share one single-line setup, the tab-host focus patch and the
    // same listeners.
    private void setFieldOptions(EditText editText) {
        editText.setSingleLine(true);
        EditTextTabHostTouchFocusPatch.apply(editText);
        editText.setOnEditorActionListener(editTextEditorActionListener);
        editText.setOnFocusChangeListener(editTextFocusChangeListener);
    }

    //gets called when the delegate wants to get data from the user and presumably
    //start the startSearchQueryIfNecessary:
    @Override public void setLaunchParameters(SearchActivity.Parameters launchParameters) {
        // Only stored here; it takes effect when the OneShot runs performLaunchParameters. Setting
        // it after onActivityCreated therefore does not affect the current view.
        this.launchParameters = launchParameters;
    }

    // Switches the screen from the input layout to the results list and refreshes the change
    // manager from the current field text before asking the subclass to query. The sender is
    // passed through unchanged.
    protected final synchronized void startSearchQueryIfNecessary(Object sender) {

        searchResultsListView.setVisibility(View.VISIBLE);
        queryLayout.setVisibility(View.GONE);

        //update the change manager's values
        changeManager.updateValues(keywordsEditText, locationEditText);
        // The cast assumes generateManagerWithCurrentData returns a SearchQueryChangeManager; any
        // other type would throw ClassCastException.
        changeManager = (SearchQueryChangeManager)changeManager.generateManagerWithCurrentData();

        //actually start the search query

        startNewSearchQuery(sender);

    }

    private boolean checkValidKeyword() {
        // Only the length is checked, so a keyword made of spaces counts as valid.
        return keywordsEditText != null && !TextUtils.isEmpty(keywordsEditText.getText());
    }

    private void generateInitializeComponentsOneShot() {
        // if it's already initialized, don't worry about rerunning the initlization
        if(initializedComponentsCalled != null) return;
        initializedComponentsCalled = new OneShot<View>(new OneShot.Runnable<View>() {
            @Override
            public void performMethod(View object) {
                // Base setup creates the fields, listeners and change manager that
                // initializeComponents, performLaunchParameters and the search all use.
                initializeBaseComponents(object);
                initializeComponents(object);
                performLaunchParameters();
                startSearchQueryIfNecessary(object);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        if(v == null) {
            // If onViewCreated was skipped, initializedComponentsCalled is null and the run below
            // throws NullPointerException instead.
            throw new RuntimeException("The content view must be set before calling this function.");
        }

        //run the one shot, which will handle it
        initializedComponentsCalled.run(v);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //generate the void to be run onActivityCreated
        generateInitializeComponentsOneShot();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the "praise" argument holds another serializable type.
        incomingPraise =  (PraiseV2)getArguments().getSerializable("praise");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // This runs after onActivityCreated, so the fields exist, and restored text overwrites
        // both the praise prefill and any launch-parameter text. Example: a saved keyword "nurse",
        // an empty location and the had-results flag rerun the query; two empty fields never rerun
        // it, even with the flag set.
        super.onViewStateRestored(savedInstanceState);

        //1. get the freshest piece of data
        Bundle stateBundle = getStoredInstanceState(savedInstanceState);

        //see if we have anything supplied from that
        if(stateBundle != null && !stateBundle.isEmpty()) {
            //regrab our saved data and update our items accordingly
            String keywords = stateBundle.getString(KEYWORDS_SAVE_KEY, "");
            String location = stateBundle.getString(LOCATIONS_SAVE_KEY, "");
            keywordsEditText.setText(keywords);
            locationEditText.setText(location);
            changeManager = new SearchQueryChangeManager(keywordsEditText, locationEditText);

            //check if a search was performed on that
            if (stateBundle.getBoolean(LIST_VALUES_HAD_RESULTS, false) && (!TextUtils.isEmpty(keywords) || !TextUtils.isEmpty(location))) {
                startNewSearchQuery(this);
            }
        }
    }

    public final Bundle getStoredInstanceState(Bundle savedInstanceState) {
        // Picks between the saved state and the arguments bundle; storeInstanceData stamps every
        // bundle it writes.
        return DroidUtils.CarbonDating.freshestBundle(savedInstanceState, getArguments());
    }

    //stores instance data
    public void storeInstanceData(Bundle outState) {
        if(outState != null) {
            boolean hadASearchQuery = false;

            //update the bundle properly
            String dat = DroidUtils.getSafeTextViewData(keywordsEditText, null);
            if(!TextUtils.isEmpty(dat)) {
                outState.putString(KEYWORDS_SAVE_KEY, dat);
                hadASearchQuery = true;
            } else {
                outState.remove(KEYWORDS_SAVE_KEY);
            }
            dat = DroidUtils.getSafeTextViewData(locationEditText, null);
            if(!TextUtils.isEmpty(dat)) {
                outState.putString(LOCATIONS_SAVE_KEY, dat);
                hadASearchQuery = true;
            } else {
                outState.remove(LOCATIONS_SAVE_KEY);
            }
            if(adapterResults != null && hadASearchQuery) {
                outState.putBoolean(LIST_VALUES_HAD_RESULTS, true);
            } else {
                outState.remove(LIST_VALUES_HAD_RESULTS);
            }

            //stamp the date
            DroidUtils.CarbonDating.stampDate(outState);
        }
    }

    // Final so a subclass cannot bypass storing the field state into the outgoing bundle.
    @Override public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        storeInstanceData(outState);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        //reset the call on the one shot
        initializedComponentsCalled = null;
    }

    @Override public void onStart() {
        super.onStart();

        // Throws NullPointerException rather than this message if no OneShot was ever generated.
        if(!initializedComponentsCalled.hasRun()) {
            throw new IllegalStateException("The fragment ('" + getClass().getCanonicalName() + "') cannot start until after initializeComponents(...) has been called.");
        }
    }

    @Override public void onResume() {
        super.onResume();
        applicationBus.registerForEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        applicationBus.unregisterForEventBus();
        // Any running query is cancelled before the state is written, and the fields are then
        // stored into the arguments. The arguments stay with the fragment after its view is
        // destroyed, so onViewStateRestored can read them back.
        cancelQuery();

        //always store instance data
        storeInstanceData(getArguments());
    }

    protected abstract void initializeComponents(View v);

    protected abstract void startNewSearchQuery(Object sender);

    protected abstract void cancelQuery();

    @Subscribe
    protected void onLocationChanged(LocationUpdatedEvent event) {
        // Only logs the event; no search is started from it.
        Log.d("SearchBaseFragment", "onLocationChanged(...) => " + event);
    }

    public boolean getTriggerQuery() {
        Log.d("SearchBaseFragment", "getTriggerQuery(...) => " + triggerQueryNext);
        // Read-and-clear: after one call returns true, later calls return false until the flag is
        // set again.
        boolean value = triggerQueryNext;
        triggerQueryNext = false;
        return value;
    }

    protected abstract void reloadData();

    // Keeps only a weak reference to the fragment, so a running task does not keep a destroyed
    // fragment alive.
    private static final class SearchFragmentReverseGeocodingTask extends ReverseGeocodingTask implements ReverseGeocodingCallback{

        protected boolean calledHidden;

        protected final WeakReference<SearchProfileFragment> fragment;
        protected final boolean triggerQuery;

        public SearchFragmentReverseGeocodingTask(@NonNull Context context, SearchProfileFragment fragment) {
            super(context);
            this.fragment = new WeakReference<SearchProfileFragment>(fragment);
            // Consumes the fragment's trigger flag at construction, so only the first task built
            // after it was set sees true.
            this.triggerQuery = fragment.getTriggerQuery();

            //set us to be the callback
            setCallback(this);
        }

        private void hideDialog(){
            // calledHidden lets the spinner be hidden only once, even if both a finish handler and
            // a cancel handler run.
            if(!calledHidden) {
                ProgressDialogManager.hideToolBarSpinner();
                calledHidden = true;
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogManager.showToolBarSpinner();
        }

        @Override protected void onPostExecute(Address address) {
            hideDialog();
            super.onPostExecute(address);
            // The callback is cleared only after the superclass handler has run, so that handler
            // still sees it.
            setCallback(null);
        }

        @Override protected void onCancelled(Address address) {
            hideDialog();
            super.onCancelled(address);
            setCallback(null);
        }

        @Override protected void onCancelled() {
            hideDialog();
            super.onCancelled();
            setCallback(null);
        }

        /**
         * Receives the geocoding result but takes no action on it.
         */
        @Override public void onGeocodingResult(ReverseGeocodingCallback.Result result, Location location, Address address, Object tag) {

        }
    }
}
