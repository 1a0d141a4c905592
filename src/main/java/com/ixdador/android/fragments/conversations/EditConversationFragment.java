/*
 * Shows a conversation for editing and hands it back with its new subject and body. newInstance
 * serializes the conversation into the arguments, onCreate reads it back, onCreateView fills the
 * two fields from it, and provideAmendedContent copies the typed text into that same object.
 */
package com.ixdador.android.fragments.conversations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.BaseFrameParameters;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.fragments.SubFragmentContentProvider;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

/**
 * The form of EditConversationActivity: subject and body of a new or an existing conversation.
 * The host submits what provideAmendedContent returns.
 */
public class EditConversationFragment extends Fragment implements SubFragmentContentProvider<Conversation> {
    /**
     * Key of the serialized conversation in the arguments; newInstance and onCreate must use the
     * same one.
     */
    public static final String ARG_CONVERSATION = "conversation";

    /**
     * The single instance that provideAmendedContent edits in place and returns.
     */
    private Conversation conversation;
    private AnalyticsEditText subjectText;
    private AnalyticsEditText bodyText;

    public static EditConversationFragment newInstance(Conversation conversation) {
        EditConversationFragment fragment = new EditConversationFragment();

        Bundle args = new Bundle();
        // The conversation travels in the arguments as a serialized string, and onCreate rebuilds it.
        args.putString(ARG_CONVERSATION, POJOUtils.toSerializable(conversation));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive the fragment being recreated, so the conversation is rebuilt from them
        // each time onCreate runs.
        conversation = POJOUtils.fromSerializable(getArguments().getString(ARG_CONVERSATION), Conversation.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_conversation, container, false);

        subjectText = (AnalyticsEditText) rootView.findViewById(R.id.edit_conversation_subject);
        subjectText.setAnalyticsTag("conversation_subject");
        // A new conversation may have no subject or body yet; setText(null) shows an empty field.
        subjectText.setText(conversation.getSubject());
        bodyText = (AnalyticsEditText) rootView.findViewById(R.id.edit_conversation_body);
        bodyText.setAnalyticsTag("conversation_body");
        bodyText.setText(conversation.getBody());

        return rootView;
    }

    @Override
    public BaseFrameParameters provideBaseFrameParameters() {
        // An empty or null id means the conversation was never saved: a draft with a null id gets
        // the new-conversation title, one with an id gets the existing-conversation title.
        final int title = TextUtils.isEmpty(conversation.getId())
                ? R.string.edit_new_conversation_title : R.string.edit_existing_conversation_title;
        return new BaseFrameParameters(getString(title), getString(R.string.submit_button), null);
    }

    /**
     * The conversation with the typed subject and body.
     */
    @Override
    public Conversation provideAmendedContent() {
        // Needs onCreateView to have run, since the fields are null before it; calling this twice
        // returns the same object with the latest text.
        conversation.setSubject(subjectText.getText().toString());
        conversation.setBody(bodyText.getText().toString());
        return conversation;
    }
}
