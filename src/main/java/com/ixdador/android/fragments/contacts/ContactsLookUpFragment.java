/*
 * Lets the user search and pick several phone contacts, then posts the selection on the
 * application bus as an invitation event. The contacts are read on a background thread that
 * reports progress through updateProgressCount. When the read finishes, the adapter is built and a
 * task on the main thread attaches it and wires up the search box. Selection changes come back
 * through updateCount, which enables the next button and reveals a toggle between loading mode,
 * where the search box is shown, and review mode, which is adapter mode 1 on a dark background.
 * Back returns from review mode to loading mode.
 */
package com.ixdador.android.fragments.contacts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.ContactsAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.callbacks.ContactSelectionCallback;
import com.ixdador.android.callbacks.ProgressCallback;
import com.ixdador.android.data.models.contacts.ContactInfo;
import com.ixdador.android.data.utils.ContactsUtil;
import com.ixdador.android.events.InviteToPraiseEventMultipleContacts;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.HeaderLoader;

import java.util.List;

public class ContactsLookUpFragment extends BaseFragment implements FragmentHeader, ProgressCallback, ContactSelectionCallback {
    ListView list;
    ContactsAdapter cAdapter;
    TextView contactsSelected;
    Button next;
    LinearLayout progressPanel;
    TextView progressTextView;
    EditText searchQuerry;

    /**
     * Color resource ids, resolved with ContextCompat.getColor and multiplied over the next
     * button's background to mark it enabled or disabled.
     */
    final int NEXT_ACTIVE = R.color.faces_orange;
    final int NEXT_INACTIVE = R.color.gray_3;

    TextView viewSelected;
    /**
     * Values kept in viewSelected's tag to record the toggle's mode: loading means a click enters
     * review mode, and review means a click returns to loading mode.
     */
    private static final String TAG_LOADING = "loading";
    private static final String TAG_REVIEW = "review";
    View root;
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_load_contacts, container,
                false);

        list = (ListView) root.findViewById(R.id.listView1);
        progressPanel = (LinearLayout) root.findViewById(R.id.progress_panel);
        progressTextView = (TextView) root.findViewById(R.id.progress_count);

        ProgressBar bar = (ProgressBar) root.findViewById(R.id.list_progress);

        // The progress panel stays visible until fetchContacts finishes and hides it on the main
        // thread.
        progressPanel.setVisibility(View.VISIBLE);

        searchQuerry = (EditText) root.findViewById(R.id.searchquerry);
        contactsSelected = (TextView) root.findViewById(R.id.contact_selected);
        contactsSelected.setText(getString(R.string.ask_to_praise_selected_count, 0));
        viewSelected = (TextView) root.findViewById(R.id.view_selected);
        // Stays hidden until updateCount reports at least one selected contact.
        viewSelected.setVisibility(View.GONE);
        viewSelected.setTag(TAG_LOADING);
        viewSelected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed before switching modes, using the window token of the
                // activity's currently focused view.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                if (viewSelected.getTag().toString().equals(TAG_LOADING)) {


                    switchToReviewMode();

                } else {

                    switchToLoadingMode();
                }

            }
        });


        next = (Button) root.findViewById(R.id.next_button);
        // The button starts grayed; updateCount(0) below also leaves it disabled until something
        // is selected.
        next.getBackground().setColorFilter(ContextCompat.getColor(getContext(), NEXT_INACTIVE), PorterDuff.Mode.MULTIPLY);

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IxdadorApplication.getBus().post(new InviteToPraiseEventMultipleContacts(cAdapter.getSelectedList()));
            }
        });

        // The activity is captured here on the main thread and passed to the worker, which reads
        // contacts and builds the adapter with it.
        final Context fetchContext = getActivity();
        new Thread() {
            public void run() {
                fetchContacts(fetchContext, ContactsLookUpFragment.this);
            }
        }.start();

        updateCount(0);

        FontChanger.changeTypeface(getContext(), root, "Roboto-Regular.ttf");
        fixHeader(root);
        return root;
    }


    /**
     * Adapter mode 0 with a white 2sp divider and no padding, with the search box shown; at a
     * scaled density of 3 the divider is 6px.
     */
    public void switchToLoadingMode() {
        searchQuerry.setVisibility(View.VISIBLE);
        viewSelected.setTag(TAG_LOADING);
        root.findViewById(R.id.rl).setBackgroundColor(Color.WHITE);
        viewSelected.setText(R.string.ask_to_praise_view_selected);
        cAdapter.switchAdapterMode(0);
        // A gradient of three equal colors draws a plain white divider.
        list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.WHITE, Color.WHITE, Color.WHITE}));
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0f, getResources().getDisplayMetrics());
        list.setDividerHeight(px);
        list.setPadding(0, 0, 0, 0);
    }

    /**
     * Adapter mode 1 with a dark gray 10sp divider and 10dp top and bottom padding, with the
     * search box hidden. The divider is in sp, so it grows with the user's font scale, while the
     * padding is in dp.
     */
    public void switchToReviewMode() {
        searchQuerry.setVisibility(View.GONE);
        viewSelected.setTag(TAG_REVIEW);
        root.findViewById(R.id.rl).setBackgroundColor(Color.DKGRAY);
        viewSelected.setText(R.string.ask_to_praise_view_selected_restore);

        cAdapter.switchAdapterMode(1);
        list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.DKGRAY, Color.DKGRAY, Color.DKGRAY}));
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0f, getResources().getDisplayMetrics());
        list.setDividerHeight(px);
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        list.setPadding(0, px, 0, px);

    }

    /**
     * Runs on the worker thread. fetchAllContacts reports progress through the callback while it
     * reads, then the adapter is built here, and every view change is posted to the main looper
     * because views may only be touched there. cAdapter stays null until this point, so code that
     * uses it before the contacts arrive sees null.
     */
    public void fetchContacts(Context context, ProgressCallback thread) {
        //Fetch all contacts
        final List<ContactInfo> contactList = ContactsUtil.fetchAllContacts(context, thread);

        cAdapter = new ContactsAdapter(context, R.layout.list_item_contact, contactList, this);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        //Do UI work
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                progressPanel.setVisibility(View.GONE);
                list.setAdapter(cAdapter);
                cAdapter.notifyDataSetChanged(); // Populate listview UI with contact

                // The watcher below filters as the text changes; the editor listener also filters
                // when the keyboard sends a search or unspecified action.
                searchQuerry.setImeOptions(EditorInfo.IME_ACTION_DONE);
                searchQuerry.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                            cAdapter.getFilter().filter(v.getText());
                            handled = true;
                        }
                        return handled;
                    }
                });

                searchQuerry.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        // Filters on every edit, including the empty text left after the clear
                        // icon resets the field.
                        cAdapter.getFilter().filter(s);
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });

                searchQuerry.setOnTouchListener(new View.OnTouchListener() {

                    final int DRAWABLE_LEFT = 0;
                    final int DRAWABLE_TOP = 1;
                    final int DRAWABLE_RIGHT = 2;
                    final int DRAWABLE_BOTTOM = 3;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Works out where the clear icon starts: the field's right edge minus
                            // the width of the right compound drawable, then minus two dimension
                            // resources for padding. With a right edge of 1000, a 48px icon and
                            // paddings of 16 and 8, the edge is 928, so a release at raw x 930
                            // clears the text.
                            int leftEdgeOfRightDrawable = searchQuerry.getRight()
                                    - searchQuerry.getCompoundDrawables()[DRAWABLE_RIGHT]
                                    .getBounds().width(); // clearIt listener

                            // exclude the horizontal and intrinsic padding around the clear icon
                            leftEdgeOfRightDrawable = (int) ((int) (leftEdgeOfRightDrawable
                                    - getResources().getDimension(R.dimen.ask_praise_search_query_horizantal))
                                    - getResources().getDimension(R.dimen.ask_praise_search_query_interensic_padding));

                            if (event.getRawX() >= leftEdgeOfRightDrawable) {
                                // clicked on clear icon handle action here
                                searchQuerry.setText("");
                                // The release is consumed so the field does not also handle it.
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public  void updateProgressCount(final int number) {
        // Called from the worker thread during the contact read, so the text change is posted to
        // the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        //Do UI work
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                progressTextView.setText("" + number);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void setMaxProgress(final int max) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        //Do UI work
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        mainHandler.post(myRunnable);
    }


    @Override
    public void updateCount(final int countSelectedContacts) {

        // This handler is bound to the calling thread's looper, unlike the others that use the
        // main looper, so updateCount must be called from a thread that has a looper; onCreateView
        // calls it on the main thread.
        Handler mainHandler = new Handler();

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // A count of 0 disables next, tints it with NEXT_INACTIVE and hides the review
                // toggle; a count of 3 enables it, tints it with NEXT_ACTIVE, shows the toggle and
                // puts 3 into the selected-count text.
                next.setEnabled(countSelectedContacts > 0);
                if (next.isEnabled()) {
                    next.getBackground().setColorFilter(ContextCompat.getColor(getContext(), NEXT_ACTIVE), PorterDuff.Mode.MULTIPLY);
                    viewSelected.setVisibility(View.VISIBLE);

                } else {
                    next.getBackground().setColorFilter(ContextCompat.getColor(getContext(), NEXT_INACTIVE), PorterDuff.Mode.MULTIPLY);
                    viewSelected.setVisibility(View.GONE);

                }
                contactsSelected.setText(getString(R.string.ask_to_praise_selected_count, countSelectedContacts));
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void fixHeader(View view) {
        view.findViewById(R.id.custom_layout).setVisibility(View.INVISIBLE);
        HeaderLoader.disableSearchAction(view);
        HeaderLoader.addTitle(getContext(), view, getString(R.string.title_ask_praise));
    }

    /**
     * Returns true only when back is pressed in review mode, which is then left for loading mode;
     * otherwise false lets the default back handling go ahead. The cAdapter check covers a back
     * press before the contacts have loaded.
     */
    public boolean onBackPressed(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && cAdapter != null && cAdapter.getCurrentMode() == 1) {
            switchToLoadingMode();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setFocusableInTouchMode(true);
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return onBackPressed(keyCode);
            }
        });
    }
}
