/*
 * Turns a successful conversation post into a ConversationPostedEvent on the application bus,
 * unwrapping the conversation from the ConversationWrapper response. Both the success and failure
 * paths hide the progress dialog, while pre-execute does nothing.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ConversationWrapper;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.events.ConversationPostedEvent;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.ui.ProgressDialogManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConversationPostedCallback extends IxdadorCallback<ConversationWrapper> {

    /**
     * Constructors forward their arguments unchanged to the matching base constructors.
     */
    public ConversationPostedCallback(ToggleProgress toggleProgress, OnSuccessToggleType onSuccessToggleType) {
        super(toggleProgress, onSuccessToggleType);
    }

    public ConversationPostedCallback(ToggleProgress toggleProgress) {
        super(toggleProgress);
    }

    public ConversationPostedCallback(OnSuccessToggleType onSuccessToggleType) {
        super(onSuccessToggleType);
    }

    public ConversationPostedCallback() {
        super();
    }

    @Override
    public void onPreExecute() {   }

    @Override
    public void onSuccess(ConversationWrapper conversationWrapper, Response raw) {
        // A null wrapper or null conversation skips only the event; the dialog is still hidden
        // below.
        if (conversationWrapper != null) {
            Conversation conversation = conversationWrapper.getConversation();
            if (conversation != null) {
                IxdadorApplication.getBus().post(new ConversationPostedEvent(conversation));
            }
        }
        ProgressDialogManager.hideProgressDialog();
    }

    @Override
    public void onFailure(RetrofitError error) {
        // Failure shows no toast here; it only dismisses the dialog.
        ProgressDialogManager.hideProgressDialog();
    }
}
