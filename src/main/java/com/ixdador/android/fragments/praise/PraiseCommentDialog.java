/*
 * Collects an optional comment in a custom view and builds a Praise from it together with the
 * profile id and affiliation passed in. Both inputs travel in the arguments bundle. The comment is
 * read from the edit field when the dialog is dismissed, and getResult assembles the Praise from
 * all three.
 */
package com.ixdador.android.fragments.praise;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.AffiliationType;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.fragments.dialogs.ConfirmationFragment;
import com.ixdador.android.utils.StringUtils;

/**
 * Step 2 of Giving Praise
 *
 *  Takes in the profile added, and affiliation selected.
 *  Also asks for a comment.
 */
public class PraiseCommentDialog extends ConfirmationFragment {


    private static final String ARG_PROFILE_ID = "profileId";
    private static final String ARG_AFFILIATION = "affiliationType";

    private String profileId;
    private AffiliationType affiliationType;

    private CharSequence comment;

    public PraiseCommentDialog() {
        super(R.string.done_button, R.string.cancel_button);
    }

    public static PraiseCommentDialog newInstance(String title, String profileId, AffiliationType type) {

        Bundle bundle = new Bundle();
        bundle.putString(ARG_PROFILE_ID, profileId);
        // Stored by name because onCreate rebuilds the enum with valueOf; a null type throws here.
        bundle.putString(ARG_AFFILIATION, type.name());

        return initInstance(new PraiseCommentDialog(), 0, title, null, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.profileId = getArguments().getString(ARG_PROFILE_ID);
        // valueOf throws IllegalArgumentException if the stored name matches no AffiliationType
        // constant.
        this.affiliationType = Enum.valueOf(AffiliationType.class, getArguments().getString(ARG_AFFILIATION));
        setStyle(0, R.style.Ixdador_AlertDialogTheme_Affiliation);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {

        // praise_comment must contain the field with id android.R.id.edit that dismiss reads;
        // false keeps the view out of a scroll wrapper.
        builder.customView(R.layout.praise_comment, false);

        return builder;
    }

    @Override
    public void dismiss() {

        // The text is captured before super.dismiss() so it is read while the dialog's views still
        // exist; comment stays null until this runs.
        EditText editText = (EditText)getDialog().findViewById(android.R.id.edit);
        this.comment = StringUtils.stripSurroundingWhiteSpace(editText.getText());

        super.dismiss();
    }

    @Override
    protected Object getResult() {
        Praise praiseToPost = new Praise();
        praiseToPost.setProfileId(profileId);
        // The profile id is used as both the profile id and the id of the new Praise.
        praiseToPost.setId(profileId);
        praiseToPost.affiliationType = affiliationType;
        // A comment that is empty after stripping is left unset rather than sent as an empty
        // string.
        if (!TextUtils.isEmpty(comment)) {
            praiseToPost.setComment(comment.toString());
        }

        return praiseToPost;
    }
}
