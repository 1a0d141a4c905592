/*
 * Profile settings screen that shows the signed-in user's stored profile in editable fields and
 * tracks whether anything differs from what was loaded. A loader supplies the profile cursor, and
 * updateContents copies the first profile into the views and attaches fresh change watchers whose
 * current text becomes the baseline. Every watcher, the state spinner listener, the photo-crop
 * event, the status dialog and the status activity result feed checkDataHasChanged, which tells
 * the host activity only when the overall changed flag flips. Saving goes through
 * fillValidatedProfile for the field values, and saveProfile first uploads a newly cropped avatar
 * when there is one, asking the host activity to save only after that upload succeeds. The host
 * activity must implement PhotoCaptureActivity, ProfileSaver and DataChangedListener, because
 * onAttach casts it to all three.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.BlockedUsersActivity;
import com.ixdador.android.activities.JobcaserStatusActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.PhotoCaptureActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsSpinner;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.SalaryThreshold;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.enums.JobSearchStatus;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.events.ProfilePhotoCroppedEvent;
import com.ixdador.android.loaders.UserProfileLoader;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.net.utils.TypedBitmap;
import com.ixdador.android.ui.ShapedBitmapTarget;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.StringUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedOutput;

/**
 * Implements ProfileSaver itself so callers can ask it to save; the real save is delegated to the
 * hosting activity's ProfileSaver after any pending avatar upload.
 */
public class ProfileSettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ProfileSaver {

    // Result extras keys of the status screen
    public static final String STATUS_TAG = "StatusTag";
    /**
     * Extra holding the salary amount as an int; read with 0 as the default when absent.
     */
    public static final String STATUS_AMOUNT_TAG = "StatusAmountTag";
    /**
     * Extra holding the ordinal of a SalaryThreshold.Type constant, not its name.
     */
    public static final String STATUS_TYPE_TAG = "StatusTypeTag";

    /**
     * Tag compared with DialogConfirmedEvent.tag so that only confirmations from the status dialog
     * change newSearchStatus.
     */
    private static final String STATUS_DIALOG_TAG = "StatusDialog";

    /**
     * Request code passed to the hosting activity's startActivityForResult and matched again in
     * onActivityResult.
     */
    public static final int JOBCASER_STATUS_ACTIVITY_REQUEST = 10;

    /**
     * Cached result of the last checkDataHasChanged pass; the listener is notified only when this
     * value flips. It is saved under "data_has_changed" in onSaveInstanceState.
     */
    boolean dataHasChanged;

    /**
     * Baseline profile from the loader, or an empty profile carrying only currentUserId when the
     * loader returns no rows. Null until the first load finishes, and most update paths return
     * early while it is null.
     */
    Profile currentUserProfile;

    /**
     * Host activity cast in onAttach and cleared in onDetach; the edit-photo click does nothing
     * while it is null.
     */
    PhotoCaptureActivity photoCaptureActivity;

    /** {@link ProfileSaver} implementation. Currently always the hosting {@link Activity}. */
    ProfileSaver profileSaver;

    /**
     * Host activity, notified from checkDataHasChanged each time the changed flag flips.
     */
    DataChangedListener dataChangedListener;

    /**
     * Holds the Picasso target strongly while the avatar URL loads, because Picasso keeps only a
     * weak reference to Target objects and an unreferenced target could be collected before the
     * image arrives.
     */
    Avatar avatar;
    /**
     * Cropped photo not yet uploaded. While it is non-null, the profile counts as changed and
     * saveProfile uploads it before saving.
     */
    Bitmap editedAvatar;

    /**
     * Pixel sizes read from dimension resources in onCreate; the avatar icon gets the first, the
     * field icons get the second.
     */
    int avatarSize;
    int iconSize;

    /**
     * Null when AccountUtils finds no account; the loader and the fallback empty profile both use
     * this value.
     */
    String currentUserId;

    // Views
    ImageView cityIconView;
    AnalyticsEditText cityNameView;
    ImageView editPhotoIconView;
    TextView editPhotoNameView;
    ImageView emailIconView;
    AnalyticsEditText emailView;
    ImageView firstNameIconView;
    AnalyticsEditText firstNameView;
    TextView jobcaserStatus;
    AnalyticsSpinner stateView;
    ImageView lastNameIconView;
    AnalyticsEditText lastNameView;
    ImageView phoneIconView;
    AnalyticsEditText phoneView;
    LinearLayout jobcaserStatusButton;
    TextView buttonView;
    LinearLayout blockedUsersButton;

    /**
     * Replaced on every updateContents call so that each watcher's original value matches the text
     * just loaded.
     */
    private ProfileTextWatcher firstNameWatcher;
    private ProfileTextWatcher lastNameWatcher;
    private ProfileTextWatcher cityWatcher;
    /**
     * Unlike the text watchers, this listener is reused once created, so its original position
     * stays the one recorded at first registration.
     */
    private ProfileStateSelectionListener stateListener;

    /**
     * Disabled together with editPhotoButton while an avatar upload runs, and re-enabled on either
     * outcome.
     */
    private View buttonRestOfProfile;
    private View editPhotoButton;

    // Highlights the icon belonging to the focused field.
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ProfileSettingsFragment.this.focusChanged(v, hasFocus);
        }
    };
    /**
     * Salary amount as loaded; compared with equals because Integer values outside the boxing
     * cache are distinct objects.
     */
    private Integer initialSalaryValue;

    /**
     * Status and salary type as loaded; these fill the profile whenever no new value was picked.
     */
    private JobSearchStatus initialSearchStatus;
    private SalaryThreshold.Type initialSalaryType;

    /**
     * Values picked through the status dialog or the status activity; null means unchanged. Only
     * newSearchStatus is reset when a profile reloads.
     */
    private JobSearchStatus newSearchStatus;
    private SalaryThreshold.Type newSalaryType;
    private Integer newSalaryValue;

    /**
     * Set while this code writes text into the fields itself, so that checkDataHasChanged ignores
     * the watcher callbacks those writes trigger.
     */
    boolean pauseListeners;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the loaded profile, the cropped
        // avatar and the picked status survive a rotation, and onActivityCreated skips starting
        // the loader again.
        setRetainInstance(true);

        // Falls back to false when there is no saved state; onSaveInstanceState stores the flag
        // under "data_has_changed".
        dataHasChanged = savedInstanceState != null ?
                DroidUtils.getBundleValue(savedInstanceState, Boolean.valueOf(false)).booleanValue() : false;

        // Asks for the user id only when an account exists, otherwise leaving currentUserId null.
        currentUserId = AccountUtils.getAccount(getActivity()) != null ? AccountUtils.getUserId(getActivity()) : null;

        final Resources resources = getResources();
        // Read once here; configureEditPhoto and configure apply these sizes to the icon views.
        avatarSize = resources.getDimensionPixelSize(R.dimen.profile_settings_avatar_size);
        iconSize = resources.getDimensionPixelSize(R.dimen.profile_settings_icon_size);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each settings row is a layout with the standard icon, title and summary ids, looked up
        // inside the row's own id; this needs getView, which becomes non-null once onCreateView
        // has returned.
        editPhotoIconView = this.<ImageView>getSettingsPreferenceView(R.id.edit_photo, android.R.id.icon);
        // The summary line is hidden only for the photo row.
        getSettingsPreferenceView(R.id.edit_photo, android.R.id.summary).setVisibility(View.GONE);
        editPhotoNameView = this.<TextView>getSettingsPreferenceView(R.id.edit_photo, android.R.id.title);
        // The click target is the icon's parent row, so a tap anywhere on the row starts photo
        // capture.
        editPhotoButton = (View) editPhotoIconView.getParent();
        editPhotoButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("edit_profile_image") {
            @Override
            public void onClicked(View v) { if (photoCaptureActivity != null) photoCaptureActivity.capturePhoto(); }
        });

        firstNameIconView = this.<ImageView>getSettingsPreferenceView(R.id.edit_first_name, android.R.id.icon);
        firstNameView = this.<AnalyticsEditText>getSettingsPreferenceView(R.id.edit_first_name, android.R.id.title);
        // The name, email, phone and city rows reuse the title view as an EditText, with an
        // analytics tag for each.
        firstNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        firstNameView.setAnalyticsTag("first_name");

        lastNameIconView = this.<ImageView>getSettingsPreferenceView(R.id.edit_last_name, android.R.id.icon);
        lastNameView = this.<AnalyticsEditText>getSettingsPreferenceView(R.id.edit_last_name, android.R.id.title);
        lastNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        lastNameView.setAnalyticsTag("last_name");

        emailIconView = this.<ImageView>getSettingsPreferenceView(R.id.edit_email, android.R.id.icon);
        emailView = this.<AnalyticsEditText>getSettingsPreferenceView(R.id.edit_email, android.R.id.title);
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailView.setAnalyticsTag("email");

        phoneIconView = this.<ImageView>getSettingsPreferenceView(R.id.edit_phone_number, android.R.id.icon);
        phoneView = this.<AnalyticsEditText>getSettingsPreferenceView(R.id.edit_phone_number, android.R.id.title);
        phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneView.setAnalyticsTag("phone");

        cityIconView = this.<ImageView>getSettingsPreferenceView(R.id.edit_city, android.R.id.icon);
        cityNameView = this.<AnalyticsEditText>getSettingsPreferenceView(R.id.edit_city, android.R.id.title);
        cityNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        cityNameView.setAnalyticsTag("city");

        // The state spinner is a direct child of the fragment view, not a settings row, so it is
        // found without getSettingsPreferenceView.
        stateView = (AnalyticsSpinner) view.findViewById(R.id.edit_state);
        stateView.setAnalyticsButtonLabel("select_state");
        // Resizes by mutating the existing layout params; the change takes effect at the next
        // layout pass.
        stateView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        stateView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Hides the keyboard that may still be open for the city field as soon as the spinner is
        // touched.
        stateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cityNameView.getWindowToken(), 0);

                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });

        jobcaserStatusButton = (LinearLayout) view.findViewById(R.id.jobcaser_status_button);
        // Opens the status screen, whose ordinal and amount extras onActivityResult decodes.
        jobcaserStatusButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("change_status")
        {
            @Override
            public void onClicked(View v) {
                // Started from the activity, not the fragment, so the result reaches this
                // fragment's onActivityResult only if the host activity passes it on.
                getActivity().startActivityForResult(new Intent(getActivity(), JobcaserStatusActivity.class),
                                                                JOBCASER_STATUS_ACTIVITY_REQUEST);
            }
        });

        jobcaserStatus = (TextView) view.findViewById(R.id.jobcaser_status_text);

        blockedUsersButton = (LinearLayout) view.findViewById(R.id.blocked_users_button);
        blockedUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BlockedUsersActivity.class);
                startActivity(intent);
            }
        });

        // The rest-of-profile row shows only a fixed title and takes no input.
        buttonView = this.<TextView>getSettingsPreferenceView(R.id.edit_rest_profile, android.R.id.title);
        buttonView.setText(R.string.settings_edit_rest_of_profile);

        // The last-name row passes 0 for its icon, so it shows an empty icon slot of the same
        // size.
        configureEditPhoto(editPhotoIconView, editPhotoNameView, R.string.settings_edit_photo);
        configure(firstNameIconView, R.drawable.ic_settings_name_icon, firstNameView,
                R.string.edit_profile_first_name_hint);
        configure(lastNameIconView, 0, lastNameView,
                R.string.edit_profile_last_name_hint);
        configure(cityIconView, R.drawable.ic_settings_location_icon, cityNameView,
                R.string.edit_profile_city_hint);
        configure(emailIconView, R.drawable.ic_settings_email_icon, emailView,
                R.string.edit_profile_email_hint);
        configure(phoneIconView, R.drawable.ic_settings_phone_icon, phoneView,
                R.string.edit_profile_phone_hint);

        // Must run before updateContents, which looks up the saved state among the adapter's
        // items.
        configureStateSpinner();

        buttonRestOfProfile = view.findViewById(R.id.edit_rest_profile);
        buttonRestOfProfile.setOnClickListener(new AnalyticsObserver.ButtonClickListener("edit_more")
        {
            @Override public void onClicked(View v)
            {
                // Returns to MainActivity on its profile destination; the NavDrawerFragment
                // destination name is passed as a string extra.
                final Intent upIntent = new Intent(getActivity(), MainActivity.class);
                upIntent.putExtra("NAVIGATION_KEY",
                                  NavDrawerFragment.Destination.MY_PROFILE.name());

                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in
                // the task instead of stacking a new copy.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                DroidUtils.startParentActivity(getActivity(), upIntent);
            }
        });

        // Fills the fields immediately when a retained instance already holds a profile; on first
        // creation it sets only the placeholder avatar.
        updateContents();

    }

    @Override
    public void onDestroyView() {
        // Drops the target that points at the view being destroyed; setAvatarView creates a new
        // one for the next view.
        avatar = null;
        super.onDestroyView();
    }

    private void updateContents() {
        // Called from onViewCreated and onLoadFinished, which can arrive in either order;
        // whichever runs with both view and profile present fills the fields.
        if(getView() == null || getActivity() == null) {
            return;
        }

        // update avatar
        setAvatarView();

        // The avatar is set before this check, so a cropped photo or the placeholder appears even
        // before any profile has loaded.
        if(currentUserProfile == null) {
            return;
        }

        // The old watchers are still attached during these setText calls; the flag makes their
        // callbacks return without notifying.
        pauseListeners = true;

        // update all views

        firstNameView.setText(currentUserProfile.getFirstName());

        lastNameView.setText(currentUserProfile.getLastName());

        cityNameView.setText(currentUserProfile.getCity());

        // The loaded status and salary become the baseline that fillValidatedProfile falls back to
        // and checkDataHasChanged compares against.
        initialSearchStatus = currentUserProfile.getJobSearchStatus();
        initialSalaryType = currentUserProfile.getSalaryType();
        initialSalaryValue = currentUserProfile.getOfferThreshold();

        jobcaserStatus.setText(initialSearchStatus.getStringValue());
        // Clears a status picked before this reload, so the text above and the profile agree.
        newSearchStatus = null;

        State state = currentUserProfile.getState();
        // Position 0 is the header label, which sorts first; the search starts at 1 and stays at 0
        // when the state is null or missing from the adapter.
        int id = 0;
        if(state != null) {
            SpinnerAdapter adapter = stateView.getAdapter();
            // Example: if the profile's state sorts third among the State constants, the loop
            // stops at i = 3 and the spinner shows it.
            for(int i = 1; i < adapter.getCount(); i++) {
                State state_i = (State)adapter.getItem(i);

                if(state_i == state) {
                    id = i;
                    break;
                }
            }
        }

        // Selecting before the listener is reattached; a new listener records this position as its
        // original.
        stateView.setSelection(id);

        // New text watchers take the text just set as their baseline, so a freshly loaded profile
        // starts unchanged.
        firstNameWatcher = reRegister(firstNameWatcher, firstNameView);
        lastNameWatcher = reRegister(lastNameWatcher, lastNameView);
        cityWatcher = reRegister(cityWatcher, cityNameView);
        stateListener = reRegister(stateListener, stateView);

        // Cleared before the check below so that it is not ignored.
        pauseListeners = false;

        // Usually reports false after a reload, unless a cropped avatar or a picked salary is
        // still pending.
        checkDataHasChanged();

    }

    private void setAvatarView() {
        // Priority order: an unsaved cropped photo, then the profile's avatar URL, then the
        // no-photo placeholder.
        if(editedAvatar != null) {
            // set avatar from editedAvatar
            avatar = null;
            editPhotoIconView.setImageBitmap(editedAvatar);

        } else if(currentUserProfile != null && !TextUtils.isEmpty(currentUserProfile.getAvatarUrl())) {
            // set avatar from user profile
            avatar = new Avatar(editPhotoIconView);

            // Shows the placeholder while loading and on error; the Avatar target draws the result
            // through its shape.
            Picasso.with(getActivity())
                    .load(currentUserProfile.getAvatarUrl())
                    .error(R.drawable.ic_no_photo)
                    .placeholder(R.drawable.ic_no_photo)
                    .into(avatar);
        }
        else {
            // set default avatar - no photo placeholder
            avatar = null;
            editPhotoIconView.setImageResource(R.drawable.ic_no_photo);
        }
    }

    /**
     * Detaches the old watcher and, for a non-null field, creates one that attaches itself;
     * passing null only detaches and returns null.
     */
    private ProfileTextWatcher reRegister(ProfileTextWatcher watcher, EditText textView) {
        ProfileTextWatcher result = null;
        if(watcher != null) {
            watcher.unregister();
        }

        if(textView != null) {
            result = new ProfileTextWatcher(textView);
        }

        return result;
    }

    /**
     * Reuses an existing listener so its original position is not moved to the current selection;
     * passing null returns null without touching any spinner.
     */
    private ProfileStateSelectionListener reRegister(ProfileStateSelectionListener listener, Spinner spinner) {
        ProfileStateSelectionListener result = null;
        if(spinner != null) {
            // Created only on first registration, capturing the position just selected in
            // updateContents.
            if(listener == null) {
                listener = new ProfileStateSelectionListener(spinner.getSelectedItemPosition());
            }
            spinner.setOnItemSelectedListener(listener);

            result = listener;
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the flag sits in the same bundle that onCreate reads.
        outState.putBoolean("data_has_changed", dataHasChanged);

        super.onSaveInstanceState(outState);
    }

    /**
     * Reports the cached flag; it changes only through checkDataHasChanged or reset.
     */
    public boolean dataHasChanged() {
        return dataHasChanged;
    }

    @Override
    public void saveProfile() {
        // With a pending photo the save is deferred: the upload callback clears editedAvatar and
        // then calls the host's saveProfile.
        if(editedAvatar != null) {
            uploadPhotoToServer();
        }
        else {
            // Without a photo the host activity saves at once, which presumably calls
            // fillValidatedProfile to collect the fields.
            profileSaver.saveProfile();
        }
    }

    /**
     * Required by ProfileSaver; this fragment shows no spinner itself and asks profileSaver to do
     * it.
     */
    @Override
    public void showWaitingSpinner(boolean show) {
    }

    /**
     * Copies the edited values into the given profile and returns true only when something changed
     * and the name fields pass validation; otherwise the profile is left untouched and false is
     * returned.
     */
    public boolean fillValidatedProfile(Profile profile) {
        boolean result = false;

        // validate runs only when data changed, and it trims the field text in place as a side
        // effect.
        if(dataHasChanged() && validate()) {
            // Clears errors left by an earlier failed validation.
            firstNameView.setError(null);
            lastNameView.setError(null);

            // The database key and id come from the loaded profile so that the save targets the
            // same record.
            profile.setDbKey(currentUserProfile.getDBKey());
            profile.setId(currentUserProfile.getId());

            profile.setFirstName(firstNameView.getText().toString());

            profile.setLastName(lastNameView.getText().toString());

            profile.setCity(cityNameView.getText().toString());

            // Picked values win; without one, the loaded value is kept, so the status and salary
            // always carry some value.
            profile.setJobSearchStatus(newSearchStatus == null ? initialSearchStatus : newSearchStatus);
            // Example: a status result with amount 50000 sets newSalaryValue to 50000, which
            // replaces the loaded threshold here.
            profile.setOfferThreshold(newSalaryValue == null ? initialSalaryValue : newSalaryValue);
            profile.setSalaryType(newSalaryType == null ? initialSalaryType : newSalaryType);

            Object item = stateView.getSelectedItem();

            // When the header label is selected the item is a String, and the state field of the
            // given profile is left unset.
            if(item instanceof State) {
                profile.setState(((State) item));
            }

            result = true;
        }

        return result;
    }

    /**
     * Detaches the text watchers and the state listener and clears the flag without notifying the
     * DataChangedListener.
     */
    public void reset() {
        firstNameWatcher = reRegister(firstNameWatcher, null);
        lastNameWatcher = reRegister(lastNameWatcher, null);
        cityWatcher = reRegister(cityWatcher, null);
        stateListener = reRegister(stateListener, null);
        // Else a later pick reaches checkDataHasChanged with the watchers above dropped.
        stateView.setOnItemSelectedListener(null);
        // Set directly, so the host activity is not notified of this change.
        dataHasChanged = false;
    }

    /**
     * Computes the combined changed state and tells the host only when it differs from the cached
     * flag.
     */
    private void checkDataHasChanged() {
        // Skips while there is no view, before the first profile load, and during text writes made
        // by this code.
        if(getView() == null || currentUserProfile == null || pauseListeners) {
            return;
        }

        // Requires all four watchers to exist, which holds once updateContents has run with a
        // loaded profile. Example: typing a letter in the first name makes this true and notifies
        // the host; deleting it makes it false and notifies again.
        boolean hasChanged = firstNameWatcher.hasChanged ||
                lastNameWatcher.hasChanged ||
                cityWatcher.hasChanged ||
                stateListener.hasChanged ||
                editedAvatar != null ||
                (newSearchStatus != null && newSearchStatus != initialSearchStatus) ||
                (newSalaryValue != null && !newSalaryValue.equals(initialSalaryValue)) ||
                (newSalaryType != null && newSalaryType != initialSalaryType);

        // Notifying only on a flip keeps the host from receiving a call on every keystroke.
        if(hasChanged != dataHasChanged) {
            dataHasChanged = hasChanged;

            dataChangedListener.dataChanged();
        }
    }

    /**
     * Unchecked cast: the caller's type argument must match the view found, or a
     * ClassCastException surfaces where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T getSettingsPreferenceView(@IdRes int prefId, @IdRes int viewId) {
        View root = getView();
        // Looks up the row first and then the child inside it, because several rows share the same
        // standard child ids.
        return (T) root
                .findViewById(prefId)
                .findViewById(viewId);
    }

    /**
     * Sizes the avatar to avatarSize and scales the image to fit inside it.
     */
    private void configureEditPhoto(ImageView iconView, TextView textView, @StringRes int textResId) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.height = avatarSize;
        layoutParams.width = avatarSize;
        iconView.setLayoutParams(layoutParams);

        iconView.setVisibility(View.VISIBLE);

        // FIT_CENTER scales the photo to fit the square, while the field icons in configure keep
        // their own size with CENTER.
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        textView.setText(textResId);

        textView.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Applies the common icon size, icon, hint and focus listener to one editable row.
     */
    private void configure(ImageView iconView, @DrawableRes int iconResId, EditText textView, @StringRes int hintResId) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.height = iconSize;
        layoutParams.width = iconSize;
        iconView.setLayoutParams(layoutParams);

        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // An id of 0 means no icon: the drawable is cleared, but the view stays visible so the row
        // keeps its icon-sized slot.
        if(iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        }
        else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.VISIBLE);
        }

        // Hint text appears only while the field is empty.
        textView.setHint(hintResId);

        textView.setOnFocusChangeListener(focusChangeListener);

    }

    /**
     * Bus subscriptions and screen timing last from start to stop, so crop and dialog events
     * posted while stopped are not handled here.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        AnalyticsTimeTracker.getInstance().startTrackingScreen("Edit Profile");
        // Registration lets the Subscribe methods below receive ProfilePhotoCroppedEvent and
        // DialogConfirmedEvent.
        IxdadorApplication.getBus().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Edit Profile");
        // Unregisters in onStop to pair with the registration made in onStart.
        IxdadorApplication.getBus().unregister(this);
    }

    /**
     * The host activity must implement PhotoCaptureActivity, ProfileSaver and DataChangedListener;
     * otherwise these casts throw a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // All three references point at the same activity object.
        this.photoCaptureActivity = (PhotoCaptureActivity) activity;
        this.profileSaver = (ProfileSaver) activity;
        this.dataChangedListener = (DataChangedListener) activity;
    }

    /**
     * Cleared so the fragment holds no detached activity; save and change notifications must not
     * run after this point.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        this.photoCaptureActivity = null;
        this.profileSaver = null;
        this.dataChangedListener = null;
    }

    /**
     * Takes the image that CropImageActivity holds and ignores the event when none is available.
     */
    @Subscribe
    public void onProfilePhotoCropped(ProfilePhotoCroppedEvent event) {

        // The event carries no image; it is pulled from CropImageActivity instead.
        Bitmap croppedImage = CropImageActivity.obtainCroppedImage();
        if(croppedImage != null) {
            editedAvatar = croppedImage;
            // The check comes first because editedAvatar alone is enough to mark the profile
            // changed.
            checkDataHasChanged();

            setAvatarView();
        }
    }

    /**
     * Applies a status chosen in the confirmation dialog and logs whether it was confirmed or
     * cancelled.
     */
    @Subscribe
    public void onConfirmation(DialogConfirmedEvent event) {

        // Other dialogs post the same event type, so their confirmations are ignored here.
        if (STATUS_DIALOG_TAG.equals(event.tag)) {

            if (event.isPositive) {
                // The positive result is cast to JobSearchStatus, so the status dialog must supply
                // one.
                newSearchStatus = (JobSearchStatus) event.getResult();

                jobcaserStatus.setText(newSearchStatus.getStringValue());

                checkDataHasChanged();

                Analytics.getInstance().logButtonPress("confirm_status_change");
            }
            else {
                Analytics.getInstance().logButtonPress("cancel_status_change");
            }
        }
    }


    /**
     * Disables both navigation rows while the upload runs; the callback restores them on success
     * and on failure.
     */
    private void uploadPhotoToServer() {

        profileSaver.showWaitingSpinner(true);
        // Prevents a second capture or leaving the screen while the upload is running.
        editPhotoButton.setEnabled(false);
        buttonRestOfProfile.setEnabled(false);

        // Encodes the cropped bitmap as a JPEG request body.
        final TypedOutput avatar = new TypedBitmap("image/jpeg", editedAvatar);
        IxdadorServiceManager.uploadAvatar(avatar, new UploadAvatarCallback(this));
    }

    /**
     * Static with a weak fragment reference so a running upload does not keep the fragment alive;
     * a result arriving after the fragment is collected is dropped.
     */
    private static class UploadAvatarCallback extends IxdadorCallback<Void>
    {
        /**
         * Created with the callback, so results run on the looper of the thread that builds it,
         * which is where uploadPhotoToServer runs.
         */
        private final Handler handler = new Handler();
        /**
         * Cleared once the fragment is garbage collected; each result looks it up again when its
         * posted runnable runs.
         */
        private final WeakReference<ProfileSettingsFragment> fragmentRef;

        public UploadAvatarCallback(ProfileSettingsFragment fragment) {
            // Progress and success-toggle modes are passed to IxdadorCallback.
            super(ToggleProgress.BLOCKING, OnSuccessToggleType.POST_SUCCESS);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onSuccess(Void aVoid, Response response) {
            // Posted rather than run directly so the fragment's views are touched on the handler's
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final ProfileSettingsFragment fragment = fragmentRef.get();
                    if(fragment != null) {
                        fragment.onUploadAvatarCallbackSuccess();
                    }
                }
            });
        }

        /**
         * Failure only restores the buttons and spinner; editedAvatar stays set, so another save
         * retries the upload.
         */
        @Override
        public void onFailure(RetrofitError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final ProfileSettingsFragment fragment = fragmentRef.get();
                    if(fragment != null) {
                        fragment.onUploadAvatarCallbackFailure();
                    }
                }
            });
        }
    }

    /**
     * Configures the State {@link Spinner} with the contents of the {@link State} enum.
     *
     */
    private void configureStateSpinner() {
        // One extra slot for the header label that the spinner shows when no state is chosen.
        final Object[] items = new Object[State.values().length + 1];
        // The header is a String, which the comparator below keeps ahead of every State.
        items[0] = getString(R.string.settings_state_label);

        // Fill with the contents of the State enum, offset by 1 slot to accommodate the header.
        System.arraycopy(State.values(), 0, items, 1, items.length - 1);

        // Sort the list of items, using the string value of the state.
        Arrays.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                final boolean lhsIsState = lhs instanceof State;
                final boolean rhsIsState = rhs instanceof State;
                // States compare by display text, ignoring case; a State against the header
                // returns 1 so the header sorts first; two non-States fall back to their toString
                // text.
                return (lhsIsState && rhsIsState)
                        ? ((State) lhs).getStringValue().compareToIgnoreCase(((State) rhs).getStringValue())
                        : lhsIsState
                        ? 1 /* rhs goes first */
                        : rhsIsState
                        ? -1 /* lhs goes first */
                        : lhs.toString().compareToIgnoreCase(rhs.toString());
            }
        });

        // Anonymous adapter that only restyles the closed spinner view; the dropdown rows use the
        // standard layout.
        final ArrayAdapter<Object> statesAdapter = new ArrayAdapter<Object>(getActivity(),
                                                                            android.R.layout.simple_spinner_item,
                                                                            items) {
            // Resolved once when the adapter is created, not for each row.
            final int textColor = getResources().getColor(R.color.gray_1);

            // Colours the selected-item text and gives it a minimum width of four ems so a short
            // state name does not collapse the spinner.
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(textColor);
                // The minimum width is in ems, so it scales with the text size.
                textView.setMinEms(4);
                return view;
            }
        };
        statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Setting the adapter resets the selection; updateContents then selects the profile's
        // state.
        stateView.setAdapter(statesAdapter);
    }

    /**
     * Decodes the status screen's result into the pending status and salary fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results or other request codes leave the pending values unchanged.
        if(requestCode == JOBCASER_STATUS_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {

            // Extras hold enum ordinals; a missing extra yields 0, which picks the first constant.
            // Example: an extra of 2 selects JobSearchStatus.values()[2].
            newSearchStatus = JobSearchStatus.values()[data.getIntExtra(STATUS_TAG, 0)];

            newSalaryType = SalaryThreshold.Type.values()[data.getIntExtra(STATUS_TYPE_TAG, 0)];

            // The amount is always set here, so 0 becomes the pending value when the extra is
            // missing.
            newSalaryValue = data.getIntExtra(STATUS_AMOUNT_TAG, 0);

            jobcaserStatus.setText(newSearchStatus.getStringValue());
            checkDataHasChanged();
        }
    }

    /**
     * Marks the icon of the focused field as selected and clears the others.
     * @param view the view whose focus changed.
     * @param hasFocus {@code true} if the given view gained focus.
     */
    void focusChanged(View view, boolean hasFocus) {
        // Clears the four icons first so that only one is selected afterwards; the last-name icon
        // is never selected.
        firstNameIconView.setSelected(false);
        cityIconView.setSelected(false);
        emailIconView.setSelected(false);
        phoneIconView.setSelected(false);

        // Losing focus leaves every icon cleared.
        if (hasFocus) {
            // Both name fields highlight the first-name icon, since the last-name row has no icon
            // of its own.
            if ((view == firstNameView) || (view == lastNameView)) {
                firstNameIconView.setSelected(true);
            } else if (view == cityNameView) {
                cityIconView.setSelected(true);
            } else if (view == emailView) {
                emailIconView.setSelected(true);
            } else if (view == phoneView) {
                phoneIconView.setSelected(true);
            }
        }
    }

    /**
     * Returns false when no profile is loaded or a name is blank after trimming; a blank name gets
     * a required-field error.
     */
    private boolean validate() {
        boolean result = false;

        if(currentUserProfile != null) {
            boolean hasErrors = false;

            // Surrounding whitespace is removed before the emptiness test, so a name made only of
            // spaces fails.
            CharSequence string = StringUtils.stripSurroundingWhiteSpace(firstNameView.getText());
            CharSequence string1 = StringUtils.stripSurroundingWhiteSpace(lastNameView.getText());

            // The trimmed text is written back with checks paused; the watchers compare trimmed
            // text, so their flags stay the same.
            pauseListeners = true;

            firstNameView.setText(string);
            lastNameView.setText(string1);
            cityNameView.setText(StringUtils.stripSurroundingWhiteSpace(cityNameView.getText()));

            pauseListeners = false;

            // Both names are checked before returning, so both can show an error at once.
            if(TextUtils.isEmpty(string)) {
                firstNameView.setError(getString(R.string.field_is_required));
                hasErrors = true;
            }

            if(TextUtils.isEmpty(string1)) {
                lastNameView.setError(getString(R.string.field_is_required));
                hasErrors = true;
            }

            // Error - return
            if(hasErrors) {
                // Returns from inside the block, leaving result false.
                return false;
            }

            result = true;
        }

        return result;
    }

    /**
     * Starts the loader only when no profile is held, so a retained instance keeps its data after
     * a configuration change.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is passed; onCreateLoader ignores the id.
        if(currentUserProfile == null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Loads the profile rows for currentUserId, which may be null when no account exists.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader's profiles are read in onLoadFinished through getProfiles, not from the
        // cursor.
        return new UserProfileLoader(getActivity(), currentUserId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Keeps unsaved edits when the loader delivers again, for example after the underlying
        // data changes.
        if(currentUserProfile != null && dataHasChanged()) {
            // Do not update the UI
            return;
        }

        // Only the first profile in the list is used.
        List<Profile> profileList = ((UserProfileLoader)loader).getProfiles();

        // Set the profile - or an empty one to allow to input data
        if(profileList != null && !profileList.isEmpty()) {
            currentUserProfile = profileList.get(0);
        }
        else {
            // A new profile with only the user id lets the user enter data when nothing is stored
            // yet.
            currentUserProfile = new Profile();
            currentUserProfile.setId(currentUserId);
        }

        updateContents();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The upload finished, so the photo no longer counts as pending and the host saves the
     * remaining fields.
     */
    private void onUploadAvatarCallbackSuccess() {
        // Cleared before saving so that a following saveProfile goes straight to the host instead
        // of uploading again.
        editedAvatar = null;
        profileSaver.showWaitingSpinner(false);
        editPhotoButton.setEnabled(true);
        buttonRestOfProfile.setEnabled(true);
        // Hands the save to the host activity, which collects fields through fillValidatedProfile.
        profileSaver.saveProfile();
    }

    /**
     * Restores the UI but keeps editedAvatar, so the profile stays marked as changed.
     */
    private void onUploadAvatarCallbackFailure() {
        profileSaver.showWaitingSpinner(false);
        editPhotoButton.setEnabled(true);
        buttonRestOfProfile.setEnabled(true);
    }

    /**
     * Implemented by the host activity; it is called with no arguments and must read
     * dataHasChanged itself.
     */
    public interface DataChangedListener {
        public void dataChanged();
    }

    /**
     * Marks the state as changed while the selected position differs from the position recorded
     * when the listener was created.
     */
    private class ProfileStateSelectionListener implements AdapterView.OnItemSelectedListener {

        /**
         * Fixed at construction from the spinner's selection; reRegister keeps reusing this
         * object, so later reloads do not move it.
         */
        private final int originalPosition;
        boolean hasChanged;

        ProfileStateSelectionListener(int position) {
            originalPosition = position;
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Selecting the original position again clears the flag, for example picking item 5,
            // then going back to 5.
            hasChanged = originalPosition != position;
            checkDataHasChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Tracks one field against its trimmed text at attach time and marks it changed while the
     * trimmed current text differs.
     */
    private class ProfileTextWatcher implements TextWatcher {


        /**
         * Trimmed text at construction; updateContents sets the field text just before creating
         * the watcher, so this is the loaded value.
         */
        private final String originalValue;
        private final EditText textView;
        private boolean hasChanged;

        ProfileTextWatcher(EditText textView) {

            this.textView = textView;
            // Example: a field loaded as "Ann " stores "Ann", so typing a trailing space does not
            // count as a change.
            originalValue = StringUtils.stripSurroundingWhiteSpace(textView.getText()).toString();
            hasChanged = false;

            this.textView.addTextChangedListener(this);
        }

        /**
         * Detaches this watcher; after this it no longer updates hasChanged or triggers checks.
         */
        void unregister() {
            textView.removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares trimmed text so that whitespace-only edits at either end do not mark the
            // field as changed.
            CharSequence strippedS = StringUtils.stripSurroundingWhiteSpace(s);
            // Recomputed on every edit, so typing and then deleting the same letter returns the
            // field to unchanged.
            hasChanged = !originalValue.equals(strippedS.toString());

            checkDataHasChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Picasso target that draws the loaded avatar through the shape passed to the superclass and
     * holds its ImageView weakly, so a load finishing after the view is gone does nothing.
     */
    private static class Avatar extends ShapedBitmapTarget {

        /**
         * Weak so that a pending image load does not keep a destroyed view alive.
         */
        final WeakReference<ImageView> avatarRef;

        Avatar(ImageView avatarView) {
            // An OvalShape is passed to ShapedBitmapTarget, which supplies the shaped drawable to
            // onDrawableLoaded.
            super(new OvalShape());
            avatarRef = new WeakReference<>(avatarView);
        }

        @Override
        protected void onDrawableLoaded(Drawable shapedDrawable, Picasso.LoadedFrom from) {
            // Returns silently when the view has already been collected.
            final ImageView avatarView = avatarRef.get();
            if(avatarView != null) {
                avatarView.setImageDrawable(shapedDrawable);
            }
        }

        /**
         * Logs the failure and shows the error drawable, the no-photo image set with error in
         * setAvatarView.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.w("ProfileSettingsFragment", "Failed to load Avatar image.");
            // Reuses onPrepareLoad because both cases just put a given drawable into the view.
            onPrepareLoad(errorDrawable);
        }

        /**
         * Receives the placeholder before loading starts, and the error drawable through
         * onBitmapFailed.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            final ImageView avatarView = avatarRef.get();
            if(avatarView != null) {
                avatarView.setImageDrawable(placeHolderDrawable);
            }
        }
    }

}
