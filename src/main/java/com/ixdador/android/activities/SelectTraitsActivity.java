/*
 * Lets the user choose traits from a list fetched from the server, pre-checking the ones already
 * on their stored profile, then saves the choice to the profile and requests an expedited manual
 * sync. onStart registers on the event bus and requests the list; the success callback passes it
 * to displayTraits, which builds the adapter on the UI thread and refreshes a countdown prompt on
 * each toggle. Save runs commitChanges, which raises a flag so that a later ProfileSyncedEvent
 * from the bus finishes the screen, while cancel finishes it at once. onStop undoes the bus
 * registration and screen tracking begun in onStart.
 */
package com.ixdador.android.activities;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.adapters.IxdadorFlowLayoutAdapter;
import com.ixdador.android.adapters.SelectableItemsLayoutAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.collections.TraitsList;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.views.PageableFlowLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectTraitsActivity extends BaseActivity {
    private PageableFlowLayout selectableTraitsLayout;
    private TextView promptText, cancelButton, doneButton;
    private ArrayList<String> selectableTraits;
    /**
     * The set drops duplicates and keeps insertion order, so a trait repeated in the profile shows
     * as checked only once; the adapter receives this set, but commitChanges reads the selection
     * back from the adapter.
     */
    private LinkedHashSet<String> selectedTraits;
    private SelectableItemsLayoutAdapter selectableItemsLayoutAdapter;
    private Profile profile;
    /**
     * Becomes true only once a sync has actually been requested, so sync events that arrive before
     * Save is pressed do not close the screen.
     */
    private boolean destroyOnSyncEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_traits);

        selectableTraits = new ArrayList<String>();
        selectedTraits = new LinkedHashSet<String>();
        selectableTraitsLayout = (PageableFlowLayout) findViewById(R.id.traits_flow_layout);
        promptText = (TextView) findViewById(R.id.prompt);

        doneButton = (TextView) findViewById(R.id.saveButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("skip") {
            public void onClicked(View source) {
                finish();
            }
        });
        doneButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("save") {
            public void onClicked(View source) {
                commitChanges();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; while registered, the bus can deliver
        // ProfileSyncedEvent to onSyncedEvent.
        IxdadorApplication.getBus().register(this);

        AnalyticsTimeTracker.getInstance().startTrackingScreen("Trait Tag Selection");

        ProgressDialogManager.onStart(this);

        // Loaded before the request is issued because the success path in displayTraits and the
        // later commitChanges both read this field.
        profile = Profile.myProfile(this);

        IxdadorServiceManager.getListOfTraits(new IxdadorCallback<TraitsList>
                (IxdadorCallback.ToggleProgress.NON_BLOCKING,
                        IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {
            public void onPreExecute() {
            }

            public void onSuccess(TraitsList traitsList, Response response) {
                displayTraits(traitsList.getTraits());
            }

            // Failure is silent: no traits are shown, the adapter stays null and the Save button
            // does nothing.
            public void onFailure(RetrofitError error) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        IxdadorApplication.getBus().unregister(this);

        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Trait Tag Selection");

        ProgressDialogManager.onStop(this);
    }

    private void setRemainingTraitsPrompt() {
        // At most 5 traits can be selected
        int remainingTraitsCount = 5 - selectedTraits.size(), resId;
        Object[] formatArgs = null;
        String remainingTraitsPrompt;

        if (remainingTraitsCount > 0) {
            resId = R.plurals.select_traits_prompt;
            formatArgs = new Object[]{remainingTraitsCount};
            remainingTraitsPrompt = getResources().getQuantityString(resId, remainingTraitsCount, formatArgs);
        } else {
            remainingTraitsPrompt = getResources().getString(R.string.max_number_traits_selected);
        }

        promptText.setText(remainingTraitsPrompt);
    }

    private void displayTraits(final List<String> traits) {
        // Routed through runOnUiThread so the views are changed on the main thread whichever
        // thread delivers the network callback.
        runOnUiThread(
                new Runnable() {

                    public void run() {
                        // Populate our array of data with all the traits passed to us
                        selectableTraits.clear();
                        // Clearing first keeps the list from doubling when onStart fetches again;
                        // selectedTraits is not cleared, but as a set it ignores traits re-added
                        // from the profile.
                        selectableTraits.addAll(traits);

                        List<String> profileTraits = profile.getTraits();
                        if (profileTraits != null && !profileTraits.isEmpty()) {
                            selectedTraits.addAll(profileTraits);
                        }

                        // Setup our top prompt with the amount of traits that still need to be selected by
                        // the user
                        setRemainingTraitsPrompt();

                        // Setup the layout and display it
                        selectableItemsLayoutAdapter = new SelectableItemsLayoutAdapter(SelectTraitsActivity.this,
                                selectableTraits, selectedTraits);
                        // The prompt is recomputed after every toggle, and analytics records only
                        // checks, not unchecks.
                        selectableItemsLayoutAdapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {
                            @Override
                            public void selectionChanged(View view) {
                                // If the checkbox was just checked, log the selection
                                if (((Checkable) view).isChecked()) {
                                    Analytics.getInstance().logButtonPress("select_trait_characteristic");
                                }

                                setRemainingTraitsPrompt();
                            }
                        });
                        selectableTraitsLayout.setAdapter(selectableItemsLayoutAdapter);

                        // Setup fonts based on Roboto
                        FontChanger.changeTypeface(SelectTraitsActivity.this,
                                SelectTraitsActivity.this.promptText, "Roboto-Regular.ttf");
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_traits, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void commitChanges() {
        // The adapter exists only after the trait list has loaded, so pressing Save earlier or
        // after a failed fetch has no effect.
        if (selectableItemsLayoutAdapter == null) {
            return;
        }
        // This local shadows the field; the adapter's current selection is what gets saved.
        LinkedHashSet<String> selectedTraits = selectableItemsLayoutAdapter.getSelectedTitles();

        // Update the traits in the profile object and save it
        profile.setTraits(new ArrayList<String>(selectedTraits));
        profile.setIsDirty(true, false);
        // When this returns null no sync is requested, the flag stays false, and the screen stays
        // open.
        Profile syncProfile = profile.updateNoRecursive(SelectTraitsActivity.this, true, true, true);

        // Now, trigger a sync so the user can immediately see the results of what happens with
        // his/her interactions
        if (syncProfile != null) {
            Account account = AccountUtils.getAccount(this);
            // Without an account no sync is requested and nothing will finish the activity on its
            // own.
            if (account != null) {
                String authority = getString(R.string.content_authority);

                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                // Manual plus expedited asks the sync framework to run this sync now rather than
                // defer it.
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

                // Select the sync target for this sync
                settingsBundle.putLong("_sync_target_", 1L);

                // Show the sync progress UI
                settingsBundle.putBoolean("_sync_show_prog", true);

                // Finish this activity when the profile synced event arrives
                destroyOnSyncEvent = true;

                // The flag is raised before this call so a synced event arriving quickly is not
                // ignored.
                ContentResolver.requestSync(account, authority, settingsBundle);
            }
        }
    }

    @Subscribe
    public void onSyncedEvent(EditProfileActivity.ProfileSyncedEvent syncedEvent) {
        // Events that arrive while no save is pending leave the activity open.
        if (destroyOnSyncEvent) {
            DroidUtils.finishActivity(this);
        }
    }
}
