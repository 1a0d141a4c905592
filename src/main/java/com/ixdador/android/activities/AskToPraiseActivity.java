/*
 * Lets the user invite people to give praise, either by choosing phone contacts or by typing one
 * email address. onCreate always adds a ContactsLookUpFragment and builds the single-contact and
 * success panels, then shows one of them based on the mode extra. Contact picks arrive as bus
 * events while the activity is started. Several contacts are sent as one batch, while a single
 * contact switches the screen to the single-contact panel filled with that contact's address. Both
 * paths send through IxdadorServiceManager and end on the success panel or a toast, with the UI
 * changes posted through runOnUiThread.
 */
package com.ixdador.android.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.contacts.PraiseInvitation;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.InviteToPraiseEventMultipleContacts;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.PraiseEvents;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.fragments.contacts.ContactsLookUpFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.HeaderLoader;
import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AskToPraiseActivity extends BaseActivity implements FragmentHeader
{
    /**
     * Mode values are read from the MODE_KEY int extra; these are the two values listed in the
     * Mode annotation.
     */
    public static final int MODE_CONTACTS_PHONE = 10;
    public static final String MODE_KEY = "MODE_KEY";
    public static final int MODE_TYPE_SINGLE_CONTACT = 11;
    private FrameLayout fragmentContainer;
    private LinearLayout singleContact, success;
    private Button send, backTocommunity;
    private TextView email, message, subject, inviteCount;
    /**
     * Holds the name of a contact picked from the lookup. It stays empty for a typed address, and
     * then the address is also used as the name.
     */
    private String singleName;
    public static final boolean isValidEmail(CharSequence target)
    {
        if (target == null)
        {
            return false;
        }
        else
        {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_empty_stub_for_fragment);
        // The intent must carry extras. Without MODE_KEY, getInt returns 0, which matches neither
        // case and leaves both panels as the layout sets them.
        int mode = getIntent().getExtras().getInt(MODE_KEY);
        Profile profile = Profile.myProfile(this);
        singleName = "";
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container_dialog);

        // The lookup fragment is added in both modes; in single-contact mode only its container is
        // hidden.
        Fragment toAdd = new ContactsLookUpFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentContainer.getId(), toAdd);
        // commitAllowingStateLoss lets the transaction go ahead even after state has been saved,
        // at the cost of losing it on restore.
        ft.commitAllowingStateLoss();

        // Both panels must be found before the switch below, which sets their visibility.
        initializeSingleContactInvitePanel(profile);
        initializeSuccessPanel(mode);
       switch (mode)
        {

            case MODE_CONTACTS_PHONE:
                fragmentContainer.setVisibility(View.VISIBLE);
                singleContact.setVisibility(View.GONE);
                break;
            case MODE_TYPE_SINGLE_CONTACT:
                fragmentContainer.setVisibility(View.GONE);
                singleContact.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
        // Fonts are applied after all three panels have been looked up, covering every view inside
        // them.
        FontChanger.changeTypeface(this, singleContact, "Roboto-Light.ttf");
        FontChanger.changeTypeface(this, fragmentContainer, "Roboto-Light.ttf");
        FontChanger.changeTypeface(this, success, "Roboto-Light.ttf");
    }

    private void initializeSuccessPanel(int mode)
    {
        // Its button closes the activity. The counter text stays unset until showSuccessLayout
        // fills it.
        success = (LinearLayout) findViewById(R.id.success_praise);

        backTocommunity = (Button) success.findViewById(R.id.community);
        backTocommunity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        inviteCount = (TextView) success.findViewById(R.id.invite_counter);

    }

    private void initializeSingleContactInvitePanel(Profile profile)
    {
        singleContact = (LinearLayout) findViewById(R.id.invite_single_contact);
        message = (TextView) singleContact.findViewById(R.id.message);
        // The message and subject templates are filled with the user's display name. The send
        // handler reads the text back from these views at click time.
        message.setText(getString(R.string.single_invite_message, profile.getDisplayName()));
        subject = (TextView) singleContact.findViewById(R.id.subject);
        subject.setText(getString(R.string.single_invite_subject, profile.getDisplayName()));
        email = (TextView) singleContact.findViewById(R.id.email);
        send = (Button) singleContact.findViewById(R.id.send_button);
        // The send button starts tinted gray. The MULTIPLY filter blends the given color into the
        // existing background.
        send.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.gray_3), PorterDuff.Mode.MULTIPLY);

        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PraiseInvitation invitation = new PraiseInvitation();
                invitation.setCsvNames(singleName.isEmpty() ? email.getText().toString() : singleName);
                invitation.setCsvEmail(email.getText().toString());
                invitation.setMessage(message.getText().toString());
                invitation.setMessageSubject(subject.getText().toString());
                inviteSingleContact(invitation);

                //Analytics call.
                PraiseEvents.PRAISE_INVITATION_FROM_EMAIL praiseInviteFromEmail = new PraiseEvents.PRAISE_INVITATION_FROM_EMAIL(AskToPraiseActivity.this.getClass().getName());
                // Published right after the request starts, so the event is recorded whether or
                // not the send later succeeds.
                praiseInviteFromEmail.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getApplicationContext()).getId());
                praiseInviteFromEmail.addEventValue(CustomEventTrackerCallback.key_email_address, invitation.getCsvEmail());
                praiseInviteFromEmail.publishEvent();
            }
        });

        email.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Validated again on every change, so the button state follows the current text.
                enableDisableSendSingleInviteButton(s);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Gives the form panel the ask-praise header.
        fixHeader(singleContact);

        // The email field and its label are shown here. inviteMultipleContact hides them again
        // when the address comes from a picked contact.
        email.setVisibility(View.VISIBLE);
        singleContact.findViewById(R.id.emailtext).setVisibility(View.VISIBLE);
    }

    /**
     * A valid address tints the button orange and enables it. Anything else disables the button
     * and restores the gray tint.
     */
    public void enableDisableSendSingleInviteButton(CharSequence s)
    {
        if (isValidEmail(s))
        {
            send.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.faces_orange), PorterDuff.Mode.MULTIPLY);
            send.setEnabled(true);
        }
        else
        {
            send.setEnabled(false);
            send.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.gray_3), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void inviteSingleContact(final PraiseInvitation invitation)
    {
        // An invitation that fails isSingleValid is dropped with no request and no message.
        if (invitation.isSingleValid())
        {
            IxdadorServiceManager.sendMultipleInvitesForPraise(invitation, new Callback()
            {
                @Override
                public void preExecute()
                {

                }

                @Override
                public void success(Object result, Response response)
                {
                    // Success shows the success panel with a count of 1.
                    showSuccessLayout(1);
                }

                @Override
                public void failure(RetrofitError error)
                {
                    showInviteFailure();
                }
            });
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered only between onStart and onStop, so contact events posted while the activity
        // is stopped are not handled here.
        IxdadorApplication.getBus().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        IxdadorApplication.getBus().unregister(this);
    }
    @Subscribe
    public void inviteMultipleContact(final InviteToPraiseEventMultipleContacts multipleContactsEvent)
    {
        // More than one contact goes out as one batch request. On success, the count shown is the
        // number of selected contacts.
        if (multipleContactsEvent.getContactListSelected().size() > 1)
        {
            IxdadorServiceManager.sendMultipleInvitesForPraise(multipleContactsEvent.getInvitation(), new Callback()
            {
                @Override
                public void preExecute()
                {

                }

                @Override
                public void success(Object result, Response response)
                {
                    showSuccessLayout(multipleContactsEvent.getContactListSelected().size());
                    // Analytics call.
                    PraiseEvents.PRAISE_INVITATION_FROM_CONTACTS event = new PraiseEvents.PRAISE_INVITATION_FROM_CONTACTS(AskToPraiseActivity.this.getClass().getName());
                    event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getApplicationContext()).getId());
                    event.addEventValue(CustomEventTrackerCallback.key_email_address, multipleContactsEvent.getCSVEmails());
                    event.publishEvent();
                }

                @Override
                public void failure(RetrofitError error)
                {
                    showInviteFailure();
                }
            });
        }
        else
        {
            // Otherwise the first selected contact moves to the single-contact panel. Its first
            // email and its name fill the form, the button state is recomputed, and the email
            // field and label are hidden.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    fragmentContainer.setVisibility(View.GONE);
                    singleContact.setVisibility(View.VISIBLE);
                    email.setText(multipleContactsEvent.getContactListSelected().get(0).getEmails().get(0));
                    singleName = multipleContactsEvent.getContactListSelected().get(0).getName();
                    enableDisableSendSingleInviteButton(email.getText());
                    email.setVisibility(View.GONE);
                    singleContact.findViewById(R.id.emailtext).setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Example: size 3 becomes "3" in praise_submit_success. The method hides the form and the
     * lookup container and also removes all views from that container.
     */
    public void showSuccessLayout(final int size)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fixHeader(success);
                inviteCount.setText(getString(R.string.praise_submit_success, size + ""));
                success.setVisibility(View.VISIBLE);
                fragmentContainer.setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.fragment_container_dialog)).removeAllViews();
                singleContact.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows a long toast on the UI thread; the screen stays as it was so the user can try again.
     */
    private void showInviteFailure()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(AskToPraiseActivity.this, R.string.network_error_other, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A source-only IntDef that limits annotated ints to the two mode constants for lint checks;
     * it has no effect at runtime.
     */
    @IntDef(
            {
                    MODE_CONTACTS_PHONE,
                    MODE_TYPE_SINGLE_CONTACT
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}

    /**
     * Header setup shared by the panels: hides the panel's custom_layout area, turns off search
     * and sets the ask-praise title.
     */
    @Override
    public void fixHeader(View v)
    {
        v.findViewById(R.id.custom_layout).setVisibility(View.INVISIBLE);
        HeaderLoader.disableSearchAction(v);
        HeaderLoader.addTitle(this, v, getString(R.string.title_ask_praise));
    }
}
