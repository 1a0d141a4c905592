/*
 * Shows a one-message dialog with an OK button telling the user that no cards were rated.
 * launchDialog builds the fragment through SupportConfirmationFragment.initInstance and shows it
 * on the activity's support fragment manager. modifyBuilder then inflates the simple layout,
 * applies the medium font and sets the header text before handing the builder back to the
 * superclass.
 */
package com.ixdador.android.fragments.review;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.fragments.dialogs.SupportConfirmationFragment;
import com.ixdador.android.ui.FontChanger;

public class NoCardsRatedDialog extends SupportConfirmationFragment {
    // ---------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------

    public NoCardsRatedDialog() {
        super(R.string.ok_button, 0);
    }

    // ---------------------------------------------------------------
    // Factory Methods
    // ---------------------------------------------------------------

    public static void launchDialog(final AppCompatActivity activity) {
        final NoCardsRatedDialog dialog = SupportConfirmationFragment.initInstance(new NoCardsRatedDialog(), 0, null, null, null);
        // Shown with an empty tag, so callers have no distinct tag by which to find this dialog or
        // avoid showing it twice.
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    // ---------------------------------------------------------------
    // SupportConfirmationFragment Overrides
    // ---------------------------------------------------------------

    @Override
    protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_dialog_simple, null);

        // Applied to the whole root view, so every text view in the simple layout gets the medium
        // face, not only the header.
        FontChanger.changeTypeface(getActivity(), rootView, "Roboto-Medium.ttf");
        ((TextView) rootView.findViewById(R.id.header)).setText(R.string.review_no_cards_rated_prompt);

        builder.customView(rootView, false);
        return super.modifyBuilder(builder);
    }

}
