/*
 * Edits the body of one conversation comment: the comment arrives serialized as a string in the
 * arguments, is restored in onCreate and shown in an EditText. The host activity must implement
 * EditProgressListener, FragmentCallbackListener and IxdadorToolbarHost, because onAttach casts it
 * to each and configures the toolbar at once. The done button copies the text into the comment and
 * sends it with httpPut through a shared callback; between onStart and onStop the fragment is on
 * the bus, and a CommentEditedEvent then tells the host through editComplete. The keyboard is
 * forced open on resume and hidden on pause.
 */
package com.ixdador.android.fragments.conversations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.FragmentCallbackListener;
import com.ixdador.android.activities.IxdadorContentHost;
import com.ixdador.android.activities.IxdadorToolbarHost;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.callbacks.CommentEditedCallback;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.events.CommentEditedEvent;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;

public class EditCommentFragment extends Fragment implements IxdadorContentHost<ConversationComment> {
    public static final String ARG_COMMENT = "comment";

    private static final int NAVIGATION_TEXT_RES_ID = R.string.done_button;
    private static final int TITLE_RES_ID = R.string.edit_comment_activity_title;

    /**
     * Static, so a single callback is shared by every instance; submitComment sets the comment on
     * it before each request.
     */
    private static final CommentEditedCallback commentEditedCallback = new CommentEditedCallback();

    private Context context;
    private View rootView;
    private EditText commentEditText;
    private IxdadorToolbarHost toolbarHost;
    private InputMethodManager inputMethodManager;
    private EditProgressListener progressListener;
    private FragmentCallbackListener callbackListener;

    private ConversationComment comment;

    /**
     * The comment is passed as a serialized string so it can be stored in the arguments Bundle.
     */
    public static EditCommentFragment newInstance(ConversationComment comment) {
        EditCommentFragment editCommentFragment = new EditCommentFragment();

        Bundle args = new Bundle();
        String commentSerial = POJOUtils.toSerializable(comment);
        args.putString(ARG_COMMENT, commentSerial);
        editCommentFragment.setArguments(args);

        return editCommentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String commentSerial = getArguments().getString(ARG_COMMENT);
            // Without arguments the comment stays null, and onCreateView reads its body, so the
            // fragment must be built through newInstance.
            comment = POJOUtils.fromSerializable(commentSerial, ConversationComment.class);
        }
        // context is set in onAttach, which runs before onCreate.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_comment, container, false);

        commentEditText = (EditText) rootView.findViewById(R.id.edit_comment);
        commentEditText.setText(comment.getBody());

        return rootView;
    }

    private void configureToolbar() {
        Toolbar toolbar = toolbarHost.getToolbar();
        // Clears menu items left on the shared toolbar by the previous content.
        toolbar.getMenu().clear();

        // set title text
        TextView mTitle = toolbarHost.getTitleView();
        mTitle.setText(TITLE_RES_ID);

        // setup back arrow
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // setup done button
        Button doneButton = toolbarHost.getMenuNavigationItem();
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(NAVIGATION_TEXT_RES_ID);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    private void detachFromToolbar() {
        Toolbar toolbar = toolbarHost.getToolbar();
        DroidUtils.setNavigationIcon(getActivity(), toolbar, R.drawable.ic_back, 0);
    }

    private void submitComment() {
        // Order matters: the text is copied into the comment before the callback receives it and
        // before the request is sent.
        ProgressDialogManager.showProgressDialog();

        comment = getContent();
        commentEditedCallback.setComment(comment);
        comment.httpPut(commentEditedCallback);
    }

    @Subscribe
    public void onCommentEdited(CommentEditedEvent event) {
        // Reaches the host only while registered on the bus, between onStart and onStop.
        progressListener.editComplete();
    }

    @Override
    public void onResume() {
        super.onResume();

        commentEditText.requestFocus();
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public ConversationComment getContent() {
        // Updates the held comment in place and returns that same object, so the caller and this
        // fragment share it.
        comment.setBody(commentEditText.getText().toString());

        return comment;
    }

    @Override
    public void onStart() {
        super.onStart();
        IxdadorApplication.getBus().register(this);
        // Uses the toolbar host set in onAttach, which runs before onStart.
        ProgressDialogManager.onStart(getActivity(), toolbarHost.getToolbar());

    }

    @Override
    public void onStop() {
        super.onStop();
        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        progressListener = (EditProgressListener) activity;
        callbackListener = (FragmentCallbackListener) activity;
        toolbarHost = (IxdadorToolbarHost) activity;
        configureToolbar();
    }

    @Override
    public void onDetach() {
        // The toolbar is reset while toolbarHost is still set; the host is told of the detach
        // before all host references are dropped.
        detachFromToolbar();
        super.onDetach();
        callbackListener.fragmentDetached(this);
        context = null;
        progressListener = null;
        callbackListener = null;
        toolbarHost = null;
    }

    public interface EditProgressListener {
        public void editComplete();
    }
}
