/*
 * Shows the praise tab: a paged list of praise the logged-in user received and sent, with buttons
 * to praise someone or ask for praise. Each onResume calls resetPraiseFragment, which installs a
 * fresh adapter and scroll listener. It then requests page one or, when the arguments hold a
 * Profile under "profile_key", embeds PraiseLandingFragment in fragment_container. loadNextPage
 * forwards replies to callbackPraisesList only while the adapter they were requested for is
 * current. That callback appends rows and toggles the button panel, the empty message and the
 * spinner. onPause clears the profile so that the next resume shows the list.
 */
package com.ixdador.android.fragments.praiseandreview.praise;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.AllPraiseAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.collections.Praises;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.PraiseEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.fragments.praise.revised.AskForPraiseTypeSelection;
import com.ixdador.android.fragments.praise.revised.PraiseLandingFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.ui.FontChanger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PraiseLandingChildFragment extends BaseFragment implements FragmentHeader {


    /**
     * Marker annotation with no elements; applying it to mode_screen does not limit the values the
     * field can take.
     */
    private @interface SCREEN_MODE {
    }

    /**
     * Values for mode_screen: RESET on each view creation, PRAISE after the praise-someone click.
     */
    private static final int RESET = 0;
    private static final int PRAISE = 1;
    View view;
    View buttonPanel;
    View fragmentContainer;
    ListView praiseList;
    /**
     * Paging metadata from the last successful reply; it is null until one arrives and again after
     * each reset.
     */
    Meta praiseMeta;
    AllPraiseAdapter adapter;
    final int pageSize = 20;
    /**
     * Page numbers start at 1. The next page is reset to 1 whenever a new empty adapter is installed.
     */
    int nextPageToFetch = 1;
    /**
     * Shared reply handler; loadNextPage calls it only through a wrapper that first checks that
     * the adapter is still current.
     */
    Callback<Praises> callbackPraisesList = new Callback<Praises>() {
        @Override
        public void preExecute() {
        }

        @Override
        public void success(Praises list, Response response) {
            // The metadata is replaced on every successful reply, so getPages in loadNextPage
            // reflects the latest response.
            praiseMeta = list.getMeta();
            praiseMeta.sync(list.getMeta());
            // A null or empty page shows no_praise_content, and this holds for later pages as well
            // as the first.
            if (list.getPraises() != null && !list.getPraises().isEmpty()) {
                // Rows go straight into the adapter's list. The redraw, and showing choice_buttons
                // again after initializeEmptyRecordScreen hid them, are posted to the main looper
                // so that they run on the UI thread.
                adapter.getAllPraises().addAll(list.getPraises());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.choice_buttons).setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.no_praise_content).setVisibility(View.VISIBLE);
                    }
                });
            }
            // Turns off the spinner that loadNextPage turned on, whether or not rows arrived.
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
            // A failed request also ends with the spinner hidden and the empty message shown.
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.findViewById(R.id.no_praise_content).setVisibility(View.VISIBLE);
                }
            });
        }
    };

    @SCREEN_MODE
    private int mode_screen = RESET;
    PraiseLandingFragment praiseFragment = null;

    /**
     * Shared by the ask-for-praise row and button. It logs an ASK_FOR_PRAISE event with the user's
     * own profile id, then shows AskForPraiseTypeSelection as a dialog through the activity's
     * fragment manager.
     */
    View.OnClickListener askingPraiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PraiseEvents.ASK_FOR_PRAISE event = new PraiseEvents.ASK_FOR_PRAISE(PraiseLandingChildFragment.class.getSimpleName());
            event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getActivity()).getId());
            event.publishEvent();
            AskForPraiseTypeSelection askForPraiseTypeSelection = new AskForPraiseTypeSelection();
            FragmentTransaction transaction = PraiseLandingChildFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
            askForPraiseTypeSelection.show(transaction, "AskForPraiseTypeSelection");
        }
    };
    private final BusRegistrationManager busRegistrationManager;

    /**
     * Creates the bus manager that getBusRegistrationManager returns.
     */
    public PraiseLandingChildFragment() {
        super();
        this.busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentLoadEventCallback(new PraiseEvents.PRAISE_LANDING_VIEW(getClass().getSimpleName()));
    }

    @Override
    public void fixHeader(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts in RESET; resetPraiseFragment configures the view later, from
        // onResume.
        mode_screen = RESET;
        view = inflater.inflate(R.layout.fragment_people_landing_praise, null);
        return view;
    }


    /**
     * Runs on every resume, which follows every view creation. Each run installs a new empty
     * adapter, then either loads the first page or opens the praise flow.
     */
    public void resetPraiseFragment() {
        // Starting at page 1 with no metadata lets the first loadNextPage call pass its page-count
        // guard.
        nextPageToFetch = 1;
        praiseMeta = null;
        view.findViewById(R.id.no_praise_content).setVisibility(View.GONE);
        FontChanger.changeTypeface(getContext(), view, "FontAwesome.ttf");
        // These fields must be set before initializeEmptyRecordScreen below reads them.
        buttonPanel = view.findViewById(R.id.choice_buttons);
        fragmentContainer = view.findViewById(R.id.fragment_container);
        praiseList = (ListView) view.findViewById(R.id.praiselist);
        praiseList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads only when scrolling stops at the bottom. Example: with 20 rows, no header
                // or footer and last visible position 19, 19 - 0 - 0 >= 19 triggers the next page;
                // at position 18 it does not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (praiseList.getLastVisiblePosition() - praiseList.getHeaderViewsCount() -
                            praiseList.getFooterViewsCount() >= (adapter.getCount() - 1)) {
                        // Now your listview has hit the bottom
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // A fresh, empty adapter on each reset; replacing it makes any reply to a request made for
        // the old adapter stale.
        adapter = new AllPraiseAdapter(getContext());
        praiseList.setAdapter(adapter);

        View.OnClickListener praiseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseEvents.PRAISE_SOMEONE_VIEW event = new PraiseEvents.PRAISE_SOMEONE_VIEW(PraiseLandingChildFragment.class.getSimpleName());
                event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getActivity()).getId());
                event.publishEvent();
                // Hides the choice buttons and embeds the praise flow in place of the list.
                mode_screen = PRAISE;
                view.findViewById(R.id.choice_buttons).setVisibility(View.GONE);
                startRestorePraiseSomeOne(view);
            }
        };

        // Hides both the button panel and the fragment container until a reply with rows shows the
        // buttons again.
        initializeEmptyRecordScreen(view, true);
        LinearLayout praiseSomeoneLL = (LinearLayout) view.findViewById(R.id.button_praise_someone);
        praiseSomeoneLL.setOnClickListener(praiseListener);
        LinearLayout askforPraiseLL = (LinearLayout) view.findViewById(R.id.button_ask_for_praise);
        askforPraiseLL.setOnClickListener(askingPraiseListener);
        Button askForPraise = (Button) view.findViewById(R.id.ask_praise);
        Button praiseSomeone = (Button) view.findViewById(R.id.praise_someone);
        // MULTIPLY with white leaves the background drawable's own colors unchanged.
        askForPraise.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        praiseSomeone.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        askForPraise.setOnClickListener(askingPraiseListener);
        praiseSomeone.setOnClickListener(praiseListener);

        // getArguments must be non-null. A Profile under "profile_key" sends the screen straight
        // to the praise flow and skips the list request; onPause clears it.
        Profile profileToBePraised = (Profile) getArguments().getSerializable("profile_key");
        if (profileToBePraised == null) {
            loadNextPage();
        } else {
            startRestorePraiseSomeOne(view);
        }
    }

    public void loadNextPage() {
        // Stops once every page has been fetched. Example: getPages returns 3; after page 3 is
        // requested nextPageToFetch is 4, and since 4 > 3 the empty message shows without a
        // request.
        if (praiseMeta != null && nextPageToFetch > praiseMeta.getPages()) {
            view.findViewById(R.id.no_praise_content).setVisibility(View.VISIBLE);
            return;
        }
        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        // Responses are only passed on while the adapter they were requested for is still installed.
        final AllPraiseAdapter requestAdapter = adapter;
        IxdadorServiceManager.getPraisesReceivedAndSentForLoggedInUser(nextPageToFetch, pageSize, new Callback<Praises>() {
            @Override
            public void preExecute() {
                callbackPraisesList.preExecute();
            }

            @Override
            public void success(Praises list, Response response) {
                // Example: a resume installs adapter A and requests page 1, then a second resume
                // installs B before the reply comes. requestAdapter is A, not B, so the reply is
                // dropped and only the spinner is cleared.
                if (requestAdapter == adapter) {
                    callbackPraisesList.success(list, response);
                } else {
                    IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (requestAdapter == adapter) {
                    callbackPraisesList.failure(error);
                } else {
                    IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
                }
            }
        });
        // Advanced as soon as the request is sent, so a further call made before the reply asks
        // for the following page.
        nextPageToFetch++;
    }

    /**
     * isEmpty true hides both the button panel and the container, and false shows both;
     * buttonPanel and fragmentContainer must already be set.
     */
    private synchronized void initializeEmptyRecordScreen(View root, boolean isEmpty) {

        buttonPanel.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        fragmentContainer.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces whatever fragment_container holds with a new PraiseLandingFragment that gets this
     * fragment's arguments, including any "profile_key". The transaction goes through the
     * activity's fragment manager with commitAllowingStateLoss, so it still commits after state is
     * saved.
     */
    public void startRestorePraiseSomeOne(View rootView) {
        rootView.findViewById(R.id.no_praise_content).setVisibility(View.GONE);
        this.fragmentContainer.setVisibility(View.VISIBLE);
        this.praiseFragment = PraiseLandingFragment.newInstance();
        this.praiseFragment.setArguments(getArguments());
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, this.praiseFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();

    }

    /**
     * Every resume rebuilds the screen, either reloading the list from page 1 or reopening the
     * praise flow.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetPraiseFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the profile so that a later resume loads the list instead of reopening the praise
        // flow.
        this.getArguments().putSerializable("profile_key", null);
    }


}
