/*
 * Shows a title-less dialog that lets the user choose how to ask for praise: from phone contacts
 * or by entering a single contact. Each button logs a tracking event tagged with the current
 * user's profile id. It then starts AskToPraiseActivity in the matching mode through the host
 * activity's startActivityForResult and closes the dialog. Because the host activity starts the
 * request, the host's onActivityResult receives the result, not this fragment's, under the request
 * code for the chosen path.
 */
package com.ixdador.android.fragments.praise.revised;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.AskToPraiseActivity;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.PraiseEvents;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.ui.FontChanger;

public class AskForPraiseTypeSelection extends DialogFragment implements FragmentHeader {
    public static final String TAG = "AskForPraiseTypeSelection";

    /**
     * These request codes tell the host activity which path returned: 554 for a single typed
     * contact and 555 for phone contacts.
     */
    private static final int RETURN_CODE_MANUAL = 554;
    private static final int RETURN_CODE_AUTO = 555;

    /**
     * Left empty because this dialog has no header to adjust.
     */
    @Override
    public void fixHeader(View fragmentLayout) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_praise_type_selection, container, false);
        Button auto = (Button) rootView.findViewById(R.id.auto);
        Button manual = (Button) rootView.findViewById(R.id.manual);
        auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseEvents.ASK_FOR_PRAISE_CONTACT event = new PraiseEvents.ASK_FOR_PRAISE_CONTACT(AskForPraiseTypeSelection.class.getSimpleName());
                // Profile.myProfile is expected to return a profile here, since its id is read
                // without a null check.
                event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getActivity()).getId());
                event.publishEvent();

                Intent asktoPraiseActivity = new Intent(getActivity(),AskToPraiseActivity.class);
                asktoPraiseActivity.putExtra(AskToPraiseActivity.MODE_KEY, AskToPraiseActivity.MODE_CONTACTS_PHONE);
                // The request is started on the activity, so the result comes back to the host
                // activity under RETURN_CODE_AUTO. Dismissing after the start closes the dialog as
                // the new screen opens.
                getActivity().startActivityForResult(asktoPraiseActivity, RETURN_CODE_AUTO);
                dismiss();
            }
        });
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PraiseEvents.ASK_FOR_PRAISE_EMAIL event = new PraiseEvents.ASK_FOR_PRAISE_EMAIL(AskForPraiseTypeSelection.class.getSimpleName());
                event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getActivity()).getId());
                event.publishEvent();

                Intent asktoPraiseActivity = new Intent(getActivity(),AskToPraiseActivity.class);
                asktoPraiseActivity.putExtra(AskToPraiseActivity.MODE_KEY, AskToPraiseActivity.MODE_TYPE_SINGLE_CONTACT);
                // This mirrors the contacts path but uses the single-contact mode and
                // RETURN_CODE_MANUAL, so the host can tell the two results apart.
                getActivity().startActivityForResult(asktoPraiseActivity, RETURN_CODE_MANUAL);
                dismiss();
            }
        });

        // The typeface is applied to the whole inflated root once the listeners are wired, so both
        // buttons get it.
        FontChanger.changeTypeface(getContext(), rootView, "Roboto-Regular.ttf");
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before any content is attached, so the title is
        // removed here on the new dialog rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

}
