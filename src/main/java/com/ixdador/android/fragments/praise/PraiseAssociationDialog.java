/*
 * Shows a single-choice list of every AffiliationType and returns the chosen one as the dialog
 * result. The Next button is disabled from onStart until a row is tapped. Each tap records the
 * type at that row's index.
 */
package com.ixdador.android.fragments.praise;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.AffiliationType;
import com.ixdador.android.fragments.dialogs.ConfirmationFragment;

/**
 * Step 1 of Giving Praise.
 * Shows a dialog where the user can select their affiliation type with the person they're praising.
 */
public class PraiseAssociationDialog extends ConfirmationFragment implements MaterialDialog.ListCallbackSingleChoice {

    /**
     * Cached once in declaration order. The list rows are built from this array, so a row index
     * from onSelection maps back to the same constant.
     */
    private final AffiliationType[] affiliationTypes = AffiliationType.values();

    private AffiliationType selectedType;


    public PraiseAssociationDialog() {
        super(R.string.next_button, R.string.cancel_button);
    }

    public static PraiseAssociationDialog newInstance(String title) {

        Bundle bundle = new Bundle();
        return initInstance(new PraiseAssociationDialog(), 0, title, null, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, used with the affiliation dialog theme.
        setStyle(0, R.style.Ixdador_AlertDialogTheme_Affiliation);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Taps outside the dialog do not cancel it, so the user must answer through the dialog
        // itself.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {

        CharSequence[] types = new CharSequence[affiliationTypes.length];
        for (int i = 0; i < affiliationTypes.length; i++) {
            AffiliationType type = affiliationTypes[i];
            types[i] = type.getUiStringValue();
        }

        // -1 starts with no row preselected. alwaysCallSingleChoiceCallback makes onSelection fire
        // on each tap rather than waiting for the positive button.
        builder.items(types).itemsCallbackSingleChoice(-1, this).alwaysCallSingleChoiceCallback();

        return builder;
    }

    @Override
    public void onStart() {
        super.onStart();

        getMaterialDialog().getActionButton(DialogAction.POSITIVE).setEnabled(false);
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        selectedType = affiliationTypes[which];

        //enable the action button once a selection has been made
        getMaterialDialog().getActionButton(DialogAction.POSITIVE).setEnabled(true);
        // Returning true accepts the tapped row as the current selection.
        return true;
    }

    @Override
    protected Object getResult() {
        // Null until a row has been chosen.
        return selectedType;
    }
}
