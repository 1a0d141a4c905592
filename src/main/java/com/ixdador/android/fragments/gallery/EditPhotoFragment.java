/*
 * Lets the user edit one photo of a PhotoGallery: its caption, either typed or picked from the
 * gallery's suggested captions, and, in NEW_REVIEW mode, whether it becomes the cover. newInstance
 * packs the gallery and mode into arguments, and onCreate unpacks them and picks the photo under
 * edit. onCreateView wires up the preview, the caption field, the suggestion layout and the cover
 * checkbox. The caption field and the suggestion layout share the caption set through
 * updateCaptionsLayout. Edits reach the gallery only in flushEdits, which runs from onStop and
 * again from provideAmendedContent.
 */
package com.ixdador.android.fragments.gallery;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.IxdadorGalleryActivity.Mode;
import com.ixdador.android.adapters.IxdadorFlowLayoutAdapter;
import com.ixdador.android.adapters.SelectableItemsLayoutAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.PhotoGallery;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.views.PageableFlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * A panel to edit a gallery photo.
 *
 */
public class EditPhotoFragment extends BaseGalleryFragment {
    private static final int TITLE_TEXT_RES_ID = R.string.gallery_edit_photo_title;

    private InputMethodManager inputMethodManager;
    /**
     * Holds at most one entry, the current caption text. The same instance is handed to the
     * caption adapter, and updateCaptionsLayout refills it before each relayout.
     */
    private LinkedHashSet<String> caption;
    private AnalyticsEditText captionEditText;

    private CheckBox coverImageCheckBox;
    private PageableFlowLayout captionsLayout;

    private LocationPhoto photo;

    public static EditPhotoFragment newInstance(PhotoGallery gallery, Mode mode) {
        EditPhotoFragment fragment = new EditPhotoFragment();

        Bundle args = new Bundle();
        // The gallery travels as a serialized string and the mode as its ordinal, so reading the
        // mode back in onCreate depends on the declaration order of Mode.
        args.putString("gallery", POJOUtils.toSerializable(gallery));
        args.putInt("mode", mode.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    public EditPhotoFragment() {
        // Marks this instance as the edit-photo panel for the gallery base class.
        gallerySubFragment = GallerySubFragment.EDIT_PHOTO;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments come from newInstance; the lines after this block use gallery
        // unconditionally.
        if (getArguments() != null) {
            String serializedGallery = getArguments().getString("gallery");

            gallery = POJOUtils.fromSerializable(serializedGallery, PhotoGallery.class);

            mode = Mode.values()[getArguments().getInt("mode")];
        }

        frameParameters.setTitleText(getResources().getString(TITLE_TEXT_RES_ID));

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The photo to edit is the one the gallery marks as undergoing edit, and caption and cover
        // changes are written back to this object.
        photo = gallery.getUndergoingEditPhoto();

        caption = new LinkedHashSet<>();
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTimeTracker.getInstance().startTrackingScreen("Photo Caption");

        // caption edit text initially prefilled with existing caption (if any)

        String caption = photo.getCaption();
        // Setting the text fires the TextWatcher, so the nav button state and the caption set
        // follow the prefilled caption. This runs after onCreateView, when captionEditText already
        // exists.
        captionEditText.setText(TextUtils.isEmpty(caption) ? "" : caption);
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Photo Caption");

        // Leaving the screen writes the edits into the gallery even without an explicit submit.
        flushEdits();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_edit_photo, container, false);
        FontChanger.changeTypeface(context, v, "Roboto-Regular.ttf");


        final Button menuNavButton = toolbarHost.getMenuNavigationItem();

        ImageView photoPreview = (ImageView) v.findViewById(R.id.photo_preview);

        Picasso.with(context)
                .load(photo.getImageUrl())
                .fit()
                .centerCrop()
                .into(photoPreview);

        // caption stuff

        captionEditText = (AnalyticsEditText) v.findViewById(R.id.caption_text);
        captionEditText.setAnalyticsTag("caption");
        captionEditText.setHint(gallery.getCaptionHint());
        captionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toolbar nav button is enabled only while the caption is non-empty; clearing
                // the field to "" disables it.
                menuNavButton.setEnabled(s.length() > 0);

                updateCaptionsLayout(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        captionsLayout = (PageableFlowLayout) v.findViewById(R.id.captions_layout);

        ArrayList<String> captions = gallery.getCaptions();

        // When the gallery has no captions, the suggestion container keeps its layout default
        // visibility and no adapter is set.
        if (captions != null && captions.size() > 0) {
            v.findViewById(R.id.captions_container).setVisibility(View.VISIBLE);

            SelectableItemsLayoutAdapter adapter = new SelectableItemsLayoutAdapter(context, gallery.getCaptions(), caption, SelectableItemsLayoutAdapter.SelectMode.SELECT_ONE);
            adapter.setItemLayoutResId(R.layout.flow_layout_button_no_icon);
            adapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {
                @Override
                public void selectionChanged(View v) {
                    Analytics.getInstance().logButtonPress(((Checkable) v).isChecked() ? "select_caption" : "deselect_caption");

                    // Clearing focus fires the focus listener below, which hides the soft
                    // keyboard.
                    captionEditText.clearFocus();

                    // Checking a suggestion such as "Great view" puts that text in the set and in
                    // the field. Unchecking yields "", which empties the field and, through the
                    // TextWatcher, disables the nav button.
                    String caption = ((Checkable) v).isChecked() ? ((TextView) v).getText().toString() : "";
                    updateCaptionsLayout(caption);
                    captionEditText.setText(caption);
                }
            });

            captionsLayout.setAdapter(adapter);
        }

        captionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Regaining focus resyncs the set and the layout with whatever the field
                    // holds.
                    updateCaptionsLayout(getCaption());
                } else {
                    // hide the soft keyboard once the caption loses focus

                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        coverImageCheckBox = (CheckBox) v.findViewById(R.id.cover_image_button);
        coverImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Analytics.getInstance().logSwitchPress("use_as_cover", isChecked ? 1L : 0L);
            }
        });
        // The checkbox is shown only in NEW_REVIEW mode, and only for a photo that isn't already
        // the gallery's cover.
        coverImageCheckBox.setVisibility(isCoverImageOptionApplicable() ? View.VISIBLE : View.GONE);

        FontChanger.changeTypeface(context, v.findViewById(R.id.select_caption_prompt), "Roboto-Light.ttf");
        FontChanger.changeTypeface(context, coverImageCheckBox, "Roboto-Light.ttf");

        return v;
    }

    private void updateCaptionsLayout(String caption) {
        // A null caption leaves the set empty and skips the relayout.
        this.caption.clear();

        if (caption != null) {
            this.caption.add(caption);
            captionsLayout.updateLayout();
        }
    }

    private boolean isCoverImageOptionApplicable() {
        return (mode == Mode.NEW_REVIEW) && !gallery.isCoverPhoto(photo);
    }

    private String getCaption() {
        return captionEditText.getText().toString();
    }

    private void flushEdits() {
        photo.setCaption(getCaption());

        // In NEW_REVIEW the photo is added only when the gallery reports no position for its id,
        // so a photo the gallery already holds is not added again by a later flush.
        if (mode == Mode.NEW_REVIEW && gallery.getPhotoPosition(photo.getId()) < 0) {
            gallery.addNewPhoto(photo);
        }

        // An unchecked box does not clear an existing cover; the box only sets one when checked.
        if (mode == Mode.NEW_REVIEW && coverImageCheckBox.isChecked()) {
            gallery.setAsCoverPhoto(photo);
        }
    }

    @Override
    public PhotoGallery provideAmendedContent() {
        flushEdits();

        // Outside NEW_REVIEW, the listener, if any, is told of the edit with false as the second
        // argument. In NEW_REVIEW the gallery is notified of the submission instead.
        if (mode != Mode.NEW_REVIEW && photoEditedListener != null) {
            photoEditedListener.galleryPhotoEdited(photo, false);
        }

        if (mode == Mode.NEW_REVIEW) {
            gallery.onPhotoEditsSubmitted();
        }

        return super.provideAmendedContent();
    }
}
