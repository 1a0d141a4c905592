/*
 * Runs the first onboarding wizard page, which collects a first and last name, a profile photo and
 * exactly one job priority. Choosing a photo opens a gallery-or-camera chooser. The choice comes
 * back as an OnboardingProfilePhotoSelectedEvent and is sent to a crop activity. The crop comes
 * back as a ProfilePhotoCroppedEvent, and the bitmap is uploaded. Once the upload succeeds, the
 * profile is fetched again so the server's avatar URL replaces the local bitmap. Saving takes two
 * passes: handleSave validates the fields and shows a summary dialog, and onConfirmation sets
 * progressConfirmed and asks the wizard to save again, so the second handleSave returns true. The
 * state of the Next button is posted on the bus through newWizardEvent.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.IxdadorFlowLayoutAdapter;
import com.ixdador.android.adapters.SelectableItemsLayoutAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.models.changemanagers.ProfileChangeManager;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ProfilePhotoCroppedEvent;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.onboarding.events.OnboardingProfilePhotoSelectedEvent;
import com.ixdador.android.fragments.onboarding.events.OnboardingWizardUiChangedEvent;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.net.utils.TypedBitmap;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.Preferences;
import com.ixdador.android.utils.StorageUtils;
import com.ixdador.android.views.PageableFlowLayout;
import com.pkmmte.view.CircularImageView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadPhotoFragment extends BaseOnboardingForm implements IntroProfileSummaryDialog.DialogConfirmationListener {
    /**
     * Request code passed to setTargetFragment for the summary dialog; that dialog's answer
     * arrives through onConfirmation.
     */
    private static final int REQUEST_CONFIRMATION_DIALOG = 1;
    private AnalyticsEditText firstNameView;
    private AnalyticsEditText lastNameView;
    private CircularImageView profilePhoto;
    /**
     * Locally cropped bitmap; setAvatarView shows it only while the profile has no avatar URL.
     */
    private Bitmap editedAvatar;
    private PageableFlowLayout jobCriteriaLayout;
    /**
     * Wizard that asked for the save, kept so that onConfirmation can call its onSaveClick again.
     */
    private ProfileOnboardingWizardFragment parentWizardFragment;
    private SelectableItemsLayoutAdapter selectableItemsLayoutAdapter;
    /**
     * Profile being edited: handleSave writes the typed names into it and getProfile copies the
     * fetched avatar URL into it.
     */
    private Profile profile;

    public final static String TAG = "UploadPhotoFragment";
    /**
     * Links intermediate selected file uri and the eventual output uri
     */
    private Uri newImageFileUri;
    /**
     * Placeholder shown in place of profilePhoto whenever there is no image to show.
     */
    private View addPhotoLayout;
    /**
     * Gate for handleSave: false until the summary dialog is confirmed, and reset to false in
     * onCreate.
     */
    private boolean progressConfirmed;

    /**
     * Each constant holds three string resource ids. The visible tag title is the text on the
     * toggle buttons and the value saved to preferences, and forVisibleString maps that text back
     * to a constant.
     */
    public enum Priority {
        // sentence, visible tag title, title
        LEARNING   (R.string.learning_sentence  , R.string.learning_tag_title   , R.string.learning_title), 
        PEOPLE     (R.string.people_sentence    , R.string.people_tag_title     , R.string.people_title), 
        MONEY      (R.string.money_sentence     , R.string.money_tag_title      , R.string.money_title), 
        LEADERSHIP (R.string.leadership_sentence, R.string.leadership_tag_title, R.string.leadership_title),
        SUCCESS    (R.string.success_sentence   , R.string.success_tag_title    , R.string.success_title), 
        ENVIRONMENT(R.string.environment_sentence, R.string.environment_tag_title, R.string.environment_title), 
        FUN        (R.string.fun_sentence       , R.string.fun_tag_title        , R.string.fun_title);

        private int sentenceId;
        private int visTitleId;
        private int titleId;

        Priority(int sentenceId, int visTitleId, int titleId) {
            this.sentenceId = sentenceId;
            this.visTitleId = visTitleId;
            this.titleId = titleId;
        }

        public int getSentenceId() {
            return sentenceId;
        }

        /**
         * Linear search against the strings in the current locale. A title stored while another
         * locale was active matches no constant, and the method then returns null.
         */
        public static Priority forVisibleString(Context context, String visibleString) {
            for (Priority priority : Priority.values()) {
                if (visibleString.equals(context.getString(priority.getVisTitleId()))) {
                    return priority;
                }
            }
            return null;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getVisTitleId() {
            return visTitleId;
        }
    }

    /**
     * Created a new instance of this fragment using the provided parameters.
     *
     * @param profile Object to use for filling in the form info.
     * @return UploadPhotoFragment
     */
    public static UploadPhotoFragment newInstance(Profile profile, Context context) {
        UploadPhotoFragment fragment = new UploadPhotoFragment();
        Bundle args = new Bundle();
        // The profile travels through the arguments as a serialized string; onCreate decodes it
        // and wraps it in a ProfileChangeManager.
        args.putString("profile", POJOUtils.toSerializable(profile));

        fragment.setArguments(args);
        // The context is assigned on the instance rather than put in the arguments, and
        // onCreateView and the photo methods read this field.
        fragment.context = context;
        return fragment;
    }

    /**
     * Built once per instance from getPlannedBus(). Every post in this class goes through the bus
     * it holds, and getBusRegistrationManager hands it to the base class.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    private ArrayList<String> jobCriteria;
    /**
     * Shared with the adapter, which reads and updates it; fillInUi adds the stored priority here
     * so that it shows as selected.
     */
    private LinkedHashSet<String> selectedJobCriteria;
    private String localJobPriority;

    public UploadPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the profile stays null, and onCreateView then skips fillInUi.
            profileManager = new ProfileChangeManager(POJOUtils.<Profile>fromSerializable(getArguments().getString("profile"), Profile.class));
            profile = getProfileManager().getCurrentProfile();
        }

        progressConfirmed = false;
        // Fresh containers on each creation; the adapter built in onCreateView keeps references to
        // both.
        jobCriteria = new ArrayList<>();
        selectedJobCriteria = new LinkedHashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_upload_photo, container, false);
        profilePhoto = (CircularImageView) rootView.findViewById(R.id.profile_photo);
        rootView.findViewById(R.id.profile_photo_container).setOnClickListener(new AnalyticsObserver.ButtonClickListener("edit_profile_image") {
            @Override
            public void onClicked(View v) {
                chooseProfilePhoto();
            }
        });
        addPhotoLayout = rootView.findViewById(R.id.add_photo_layout);
        firstNameView = (AnalyticsEditText) rootView.findViewById(R.id.first_name_text);
        firstNameView.setAnalyticsTag("first_name");
        lastNameView = (AnalyticsEditText) rootView.findViewById(R.id.last_name_text);
        lastNameView.setAnalyticsTag("last_name");
        jobCriteriaLayout = (PageableFlowLayout) rootView.findViewById(R.id.job_criteria_flow_layout);
        // onCreateView can run again for the same fragment, so the titles are cleared first to
        // avoid listing each priority twice.
        jobCriteria.clear();
        for (UploadPhotoFragment.Priority p : UploadPhotoFragment.Priority.values()) {
            jobCriteria.add(getString(p.getVisTitleId()));
        }
        // SELECT_ONE lets at most one toggle be checked, so getSelectedJobPriority finds at most
        // one title.
        selectableItemsLayoutAdapter = new SelectableItemsLayoutAdapter(context, jobCriteria, selectedJobCriteria, SelectableItemsLayoutAdapter.SelectMode.SELECT_ONE);
        selectableItemsLayoutAdapter.setItemLayoutResId(R.layout.flow_layout_button_no_icon);
        jobCriteriaLayout.setAdapter(selectableItemsLayoutAdapter);
        selectableItemsLayoutAdapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {
            @Override
            public void selectionChanged(View v) {
                boolean itemSelected = ((ToggleButton) v).isChecked();
                // Next is enabled exactly when the toggle just clicked ends up checked, so
                // unchecking the only choice disables Next again.
                getBusRegistrationManager().getBus().post(newWizardEvent(getActivity(), itemSelected));
                if (itemSelected) {
                    Analytics.getInstance().logButtonPress("select_job_characteristic");
                }
            }
        });
        FontChanger.changeTypeface(context, rootView.findViewById(R.id.upload_photo_prompt), "Roboto-Regular.ttf");
        FontChanger.changeTypeface(context, firstNameView, "Roboto-Regular.ttf");
        FontChanger.changeTypeface(context, lastNameView, "Roboto-Regular.ttf");
        FontChanger.changeTypeface(context, rootView.findViewById(R.id.job_criteria_preferences_prompt), "Roboto-Regular.ttf");

        // The profile is null only when no arguments were given, and then the form stays empty.
        if (profile != null) {
            fillInUi(profile);
        }
        return rootView;
    }

    /**
     * The remote URL takes priority over the cropped bitmap; with neither, the add-photo layout is
     * shown instead. Picasso uses the same drawable as placeholder and error image. When the
     * profile is null, nothing changes.
     */
    private void setAvatarView() {
        if (profile != null) {
            String avatarUrl = profile.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                profilePhoto.setVisibility(View.VISIBLE);
                addPhotoLayout.setVisibility(View.GONE);
                Picasso.with(context).load(avatarUrl).
                        error(R.drawable.happy_icon_temp).
                        placeholder(R.drawable.happy_icon_temp).
                        fit().
                        centerCrop().
                        into(profilePhoto);
            } else if (editedAvatar != null) {
                profilePhoto.setVisibility(View.VISIBLE);
                addPhotoLayout.setVisibility(View.GONE);
                profilePhoto.setImageBitmap(editedAvatar);
            } else {
                profilePhoto.setVisibility(View.GONE);
                addPhotoLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Edit Basic Profile");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Edit Basic Profile");
    }

    private void fillInUi(Profile profile) {
        firstNameView.setText(profile.getFirstName());
        lastNameView.setText(profile.getLastName());
        setAvatarView();
        // The priority comes from preferences, not from the profile. The empty default means no
        // toggle is selected, and Next stays disabled as onAttach left it.
        localJobPriority = Preferences.getPreference(R.string.job_priority_key, "");
        if (!TextUtils.isEmpty(localJobPriority)) {
            selectedJobCriteria.add(localJobPriority);
            // Redraws the flow layout so that the toggle for the restored priority appears
            // checked.
            jobCriteriaLayout.updateLayout();
            getBusRegistrationManager().getBus().post(newWizardEvent(getActivity(), true));
        }
    }

    /**
     * Let the user select something from the image gallery.
     */
    private void chooseProfilePhoto() {
        // API 19 and below use GET_CONTENT with an image MIME type; higher levels pick from
        // MediaStore's external images.
        final Intent pickPhotoIntent;
        // Open up image picker
        if (Build.VERSION.SDK_INT <= 19 ) {
            pickPhotoIntent = new Intent();
            pickPhotoIntent.setType("image/*");
            pickPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else if (Build.VERSION.SDK_INT > 19 ) {
            // For API levels above 19
            pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            pickPhotoIntent = null;
        }

        // To pick from the camera
        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create a new output file to save the image
        setNewImageFileUri();
        if (newImageFileUri != null) {
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImageFileUri);
        }

        final Intent chooserIntent = Intent.createChooser(pickPhotoIntent, context.getResources().getString(R.string.select_profile_pic_prompt));
        // Adds the camera as an extra entry in the chooser beside the gallery picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent });
        // Because the activity starts this chooser, the result goes to the activity's
        // onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(chooserIntent, IxdadorConstants.REQUEST_CHOOSE_PHOTO);
    }

    /**
     * Creates a new associated URL to a file in external storage
     */
    private void setNewImageFileUri() {
        // The uri set here is read again in onProfilePhotoSelectedEvent when the camera was used.
        File imageFile = StorageUtils.createExternalStorageImageFile();

        if (imageFile != null) {
            newImageFileUri = Uri.fromFile(imageFile);
        }
    }

    /**
     * Opens the image to be cropped in a new activity.
     * @param selectedImageUri
     *      URI of the image.
     */
    private void getCroppedPhoto(Uri selectedImageUri)
    {
        // Asks the crop activity for a square (1:1) scaled crop of the given uri. The result also
        // goes to the activity, and the bitmap is later read through
        // CropImageActivity.obtainCroppedImage.
        Intent cropIntent = new Intent(context, CropImageActivity.class);
        cropIntent.putExtra("image_uri", selectedImageUri.toString());
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);

        getActivity().startActivityForResult(cropIntent, IxdadorConstants.REQUEST_CROP_PHOTO);
    }


    /**
     * Called after a successful upload, so the fetched profile carries the new avatar URL.
     */
    private void getProfile() {
        IxdadorServiceManager.fetchUserProfile(new IxdadorCallback<Profile>(IxdadorCallback.ToggleProgress.BLOCKING, IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {
            @Override
            public void onPreExecute() {}

            @Override
            public void onSuccess(Profile profile, Response response) {
                // Only the new avatar is taken: the form's profile keeps what the user has typed.
                UploadPhotoFragment.this.profile.setAvatarUrl(profile.getAvatarUrl());
                Activity activity = getActivity();
                // A null activity means the fragment was detached meanwhile. The URL is still
                // stored, but the view is not updated.
                if (activity == null) {
                    return;
                }
                // The callback thread isn't guaranteed to be the UI thread, so the view is updated
                // through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAvatarView();
                    }
                });

            }

            @Override
            public void onFailure(RetrofitError error) {
            }
        });
    }


    /**
     * Static class holding only a weak reference, so a pending upload doesn't keep the fragment in
     * memory. new Handler() binds to the looper of the thread that builds the callback, here the
     * thread running onProfilePhotoCroppedEvent.
     */
    private static class UploadAvatarCallback extends IxdadorCallback<Void> {
        private final Handler handler;
        private final WeakReference<UploadPhotoFragment> fragmentRef;

        public UploadAvatarCallback(UploadPhotoFragment fragment) {
            super(ToggleProgress.BLOCKING, OnSuccessToggleType.POST_SUCCESS);
            handler = new Handler();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onSuccess(Void aVoid, Response response) {
            // Goes back to the Handler's thread and fetches the profile only if the fragment is
            // still reachable.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UploadPhotoFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.getProfile();
                    }
                }
            });
        }

        @Override
        public void onFailure(RetrofitError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UploadPhotoFragment fragment = fragmentRef.get();
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Page 0 starts with Next disabled; selecting a priority or restoring one in fillInUi
        // enables it.
        getBusRegistrationManager().getBus().post(newWizardEvent(activity, false));
    }

    /**
     * Every event has the same title, a NEXT positive button, a disabled negative button and page
     * 0; only whether Next is enabled varies. The activity must be non-null to read the title.
     */
    private OnboardingWizardUiChangedEvent newWizardEvent(Activity activity, boolean enableNextButton) {
        String title = activity.getString(R.string.onboarding_title_create_profile);

        return new OnboardingWizardUiChangedEvent.OnboardingWizardUiChangedEventBuilder(title).
                setPositiveButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.NEXT).
                setNegativeButtonEnabled(false).
                setPage(0).
                setPositiveButtonEnabled(enableNextButton).
                event();
    }

    @Subscribe
    public void onProfilePhotoSelectedEvent(OnboardingProfilePhotoSelectedEvent event) {
        Intent data = event.getIntent();
        Uri photoUri;
        // A result carrying data that isn't an image-capture action counts as a gallery pick.
        // Anything else falls back to the camera output file. For example, a camera result with
        // null data uses newImageFileUri.
        if (data != null && data.getData() != null && (data.getAction() == null || !data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) ) {
            photoUri = data.getData();
            Analytics.getInstance().logButtonPress("image_picker_take_photo");
        } else {
            photoUri = newImageFileUri;
            Analytics.getInstance().logButtonPress("image_picker_choose_photo");
        }
        // The uri is null when the camera was used and no output file could be created; the user
        // gets a toast instead of the crop screen.
        if (photoUri != null) {
            getCroppedPhoto(photoUri);
        } else {
            Toast.makeText(getContext(), "Please select an image from your photo gallery, we are having trouble accessing your camera.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "uri of selected photo is null");
        }
    }

    @Subscribe
    public void onProfilePhotoCroppedEvent(ProfilePhotoCroppedEvent event) throws IOException {
            // If no cropped image is available, nothing is shown or uploaded.
            editedAvatar = CropImageActivity.obtainCroppedImage();

            // This is the image we'll upload
            if (editedAvatar != null) {
                // The crop is shown at once; after the upload, getProfile and setAvatarView
                // replace it with the remote image.
                profilePhoto.setImageBitmap(editedAvatar);
                TypedBitmap avatar = new TypedBitmap("image/jpeg", editedAvatar);
                IxdadorServiceManager.uploadAvatar(avatar, new UploadAvatarCallback(this));
            }
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public boolean handleSave(final ProfileOnboardingWizardFragment profileOnboardingWizardFragment) {
        Analytics.getInstance().logButtonPress("save");
        if (!progressConfirmed) {
            if (validateFields()) {
                parentWizardFragment = profileOnboardingWizardFragment;
                localJobPriority = getSelectedJobPriority();

                final Priority toDisplayInDialog = UploadPhotoFragment.Priority.forVisibleString(context, localJobPriority);
                // Reads the selection from the adapter again, so the value stored matches
                // localJobPriority.
                saveJobPriorityToPrefs();
                profile.setFirstName(firstNameView.getText().toString());
                profile.setLastName(lastNameView.getText().toString());

                IntroProfileSummaryDialog dialog = IntroProfileSummaryDialog.newInstance(toDisplayInDialog);
                dialog.setTargetFragment(this, REQUEST_CONFIRMATION_DIALOG);
                // Shown from this fragment's own manager, the one its target must share.
                dialog.show(getFragmentManager(), "profile summary dialog");
            } else {
                return false;
            }
        }
        // Still false after the dialog is shown; the wizard moves on only through the confirmed
        // second call.
        return progressConfirmed;
    }

    @Override
        public boolean handleSkip(final ProfileOnboardingWizardFragment wizardFragment) {
            Analytics.getInstance().logButtonPress("skip");
            return super.handleSkip(wizardFragment);
        }

    /**
     * Check if the required fields are filled in. Display errors if not.
     * @return
     *      True only if all the required fields are filled out; False otherwise.
     */
    private boolean validateFields() {
        // Both fields are checked even when the first one fails, so both errors can show at once.
        boolean validatedSuccessful = true;
        if (TextUtils.isEmpty(firstNameView.getText())) {
            validatedSuccessful = false;
            firstNameView.setError("Required");
        }
        if (TextUtils.isEmpty(lastNameView.getText())) {
            validatedSuccessful = false;
            lastNameView.setError("Required");
        }
        return validatedSuccessful;
    }


    /**
     * Updates the shared preferences with the newly chosen job priority.
     */
    private void saveJobPriorityToPrefs() {
        // Written under the same key that fillInUi reads through Preferences.getPreference.
        Preferences.getShared().edit().putString(getString(R.string.job_priority_key), getSelectedJobPriority()).apply();
    }


    /**
     * Returns the first selected title, or null when the adapter isn't built yet or nothing is
     * selected.
     */
    private String getSelectedJobPriority() {
        String selectedJobPriority = null;
        if (selectableItemsLayoutAdapter != null) {
            for (String selectedPriority : selectableItemsLayoutAdapter.getSelectedTitles()) {
                selectedJobPriority = selectedPriority;
                // there should only be this one
                break;
            }
        }
        return selectedJobPriority;
    }

    @Override
    public void onConfirmation() {
        // The flag is set before onSaveClick, so the handleSave call that follows returns true.
        // When handleSave never stored the wizard, the parent fragment is cast and used instead.
        progressConfirmed = true;
        if (parentWizardFragment != null) {
            parentWizardFragment.onSaveClick(null);
        } else {
            ((ProfileOnboardingWizardFragment) getParentFragment()).onSaveClick(null);
        }
    }
}
