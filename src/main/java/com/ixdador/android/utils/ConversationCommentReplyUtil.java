/*
 * Builds the inline reply tray used to write a top-level comment on a conversation or a reply to
 * one of its comments, and supplies helpers that turn links and media in comment text into views.
 * The two initializeReplySection methods find the tray's child views and pass them to setupUI,
 * which wires the send button, text listeners, photo chooser and avatar. The draft (text, picked
 * image URI, temporary camera URI and parent comment id) lives on the InlineCommentable itself, so
 * restoreData can refill a rebuilt tray from it. Sending posts the comment either directly or
 * through IxdadorServiceManager, then clears the draft and posts a CommentPostedEvent on the
 * application bus. The remaining methods extract links, build image, GIF and embedded video views,
 * and replace URL spans with ones that open in a custom tab.
 */
package com.ixdador.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.ConversationActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.models.CommentWrapper;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.data.models.generated.ConversationPhoto;
import com.ixdador.android.data.models.generated.InlineCommentable;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.CommentPostedEvent;
import com.ixdador.android.events.FragmentPausedEvent;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.eventtracking.ConversationEvents;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.fragments.web.WebChromeIntent;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.FontChanger;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sets up the inline comment reply section and embeds media found in comment text.
 */

public class ConversationCommentReplyUtil {

    /**
     * Hint for a top-level comment on the conversation; setupUI picks it when the stored parent
     * comment id is null or empty.
     */
    private static final int STRING_HINT_COMMENT_AS_CONVERSATION_COMMENT = R.string.reply_to_conversation;
    /**
     * Hint for a reply to an existing comment; set by initializeReplySectionForComment, and by
     * setupUI when a non-empty parent id is already stored.
     */
    private static final int STRING_HINT_COMMENT_AS_REPLY = R.string.reply_to_comment;


    /**
     * Background colour resource for the send button while it is enabled;
     * updateBackgroundCommentReplyButton chooses between this and the inactive colour from
     * isEnabled().
     */
    private static final int REPLY_BUTTON_ACTIVE_COLOR = R.color.pumpkin;
    private static final int REPLY_BUTTON_INACTIVE_COLOR = R.color.gray_3;

    public static final String ROW_INDEX_KEY = "rowIndex_conversationAdapter";

    /**
     * View-tag key under which restoreData stores the commentable on the reply EditText; the text
     * watcher, key listener and camera touch listener read it back at event time and cast it to
     * Conversation.
     */
    public static final int KEY_CONVERSATION_HIDDEN = R.string.key_conversation_hidden;
    public static final int KEY_INDEX_HIDDEN = R.string.hidden_index;
    public static final int KEY_INTENT_HIDDEN = R.string.intent_hidden;
    /**
     * View-tag key for the temporary camera output URI that restoreData stores on the reply
     * EditText; the camera touch listener reads the same resource id and passes the URI to
     * getPhotoChooserIntent.
     */
    public static final int KEY_CONVERSATION_URI = R.string.conversation_uri;

    /**
     * Adds the reply/camera and the icons and the comment enter and the buttons to da
     * text. Basically gives a full integrated
     *
     * @param context    - the context
     * @param commentable_reply_tray    - the comment bar included
     * @param conversation    - the item being commented on
     */
    public static void initializeReplySectionForConversation(final Context context, View commentable_reply_tray, InlineCommentable conversation){
        // Sets the tray up for a top-level comment: the regular typeface is applied to the tray
        // before the remove-photo button is given the medium one.
        FontChanger.changeTypeface(context, commentable_reply_tray, "Roboto-Regular.ttf");

        final LinearLayout reply = (LinearLayout) commentable_reply_tray.findViewById(R.id.reply);
        final LinearLayout waitSubmit = (LinearLayout) commentable_reply_tray.findViewById(R.id.wait_layout);
        final Button replyButton = (Button) commentable_reply_tray.findViewById(R.id.reply_button);
        final AppCompatEditText replyText = (AppCompatEditText) commentable_reply_tray.findViewById(R.id.reply_text);
        final ImageView replyCamera = (ImageView) commentable_reply_tray.findViewById(R.id.reply_camera);
        final ImageView replyProfilePic = (ImageView) commentable_reply_tray.findViewById(R.id.reply_profile_pic);
        final LinearLayoutCompat imagePanel = (LinearLayoutCompat) commentable_reply_tray.findViewById(R.id.reply_selected_image);
        final ImageView commentImageView = (ImageView) commentable_reply_tray.findViewById(R.id.selected_image);
        final Button removePhoto = (Button) commentable_reply_tray.findViewById(R.id.remove_photo);
        // The remove button carries the image panel as its tag; its click listener hides whichever
        // panel the tag holds and does nothing when the tag is null.
        removePhoto.setTag(imagePanel);
        FontChanger.changeTypeface(context, removePhoto, "Roboto-Medium.ttf");

        // setupUI wires every listener and calls restoreData, which refills the text and photo
        // from the commentable's stored draft.
        setupUI(context, conversation, reply, replyButton, replyText, replyCamera, replyProfilePic, imagePanel, commentImageView, removePhoto, waitSubmit);
        // Cleared after setupUI has chosen its hint; at send time the listener reads this id, and
        // a null id sends a Conversation down the direct top-level post path.
        conversation.setParentCommentId(null);
    }

    /**
     * Adds the reply/camera and the icons and the comment enter and the buttons to da
     * text. Basically gives a full integrated
     *
     * @param context    - the context
     * @param commentable_reply_tray - the comment bar included
     * @param conversation - the item being commented on
     * @param commentParentID - the id of the comment being replied to
     */
    public static void initializeReplySectionForComment(Context context, View commentable_reply_tray, InlineCommentable conversation, String commentParentID){
        // Same view lookup as initializeReplySectionForConversation, but the tray is then switched
        // to reply mode for the given parent comment id and given focus.
        FontChanger.changeTypeface(context, commentable_reply_tray, "Roboto-Regular.ttf");

        final LinearLayout reply = (LinearLayout) commentable_reply_tray.findViewById(R.id.reply);
        final LinearLayout waitSubmit = (LinearLayout) commentable_reply_tray.findViewById(R.id.wait_layout);
        final Button replyButton = (Button) commentable_reply_tray.findViewById(R.id.reply_button);
        final AppCompatEditText replyText = (AppCompatEditText) commentable_reply_tray.findViewById(R.id.reply_text);
        final ImageView replyCamera = (ImageView) commentable_reply_tray.findViewById(R.id.reply_camera);
        final ImageView replyProfilePic = (ImageView) commentable_reply_tray.findViewById(R.id.reply_profile_pic);
        final LinearLayoutCompat imagePane = (LinearLayoutCompat) commentable_reply_tray.findViewById(R.id.reply_selected_image);
        final ImageView commentImageView = (ImageView) commentable_reply_tray.findViewById(R.id.selected_image);
        final Button removePhoto = (Button) commentable_reply_tray.findViewById(R.id.remove_photo);
        removePhoto.setTag(imagePane);
        FontChanger.changeTypeface(context, removePhoto, "Roboto-Medium.ttf");

        setupUI(context, conversation, reply, replyButton, replyText, replyCamera, replyProfilePic, imagePane, commentImageView, removePhoto, waitSubmit);
        // Overrides the hint setupUI chose, because setupUI read the parent id before the next
        // line stores the new one.
        replyText.setHint(STRING_HINT_COMMENT_AS_REPLY);
        // The send listener reads this id only when clicked, so a non-empty id routes the post
        // through IxdadorServiceManager.postNewComment as a reply.
        conversation.setParentCommentId(commentParentID);

        // Focus comes first because enableReplyButton, run by the touch listener, only shows the
        // send button when the field has focus.
        replyText.requestFocus();
        // A synthetic down/up pair at (0,0) runs the field's touch listener, which shows the send
        // button and asks the input method to show the keyboard.
        replyText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        replyText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Wires the whole tray against one commentable, which is the single store of draft state:
     * listeners write the text, photo flag and URIs to it, and restoreData reads them back to fill
     * the views. The callers pass views found in the same tray; the remove button's tag must
     * already hold the image panel.
     */
    private static void setupUI(final Context context, final InlineCommentable conversation, final LinearLayout quickReplyLayout, final Button reply_button, final AppCompatEditText reply_text, ImageView reply_camera, final ImageView reply_profile_pic, final LinearLayoutCompat selected_image, final ImageView selected_image_view, final Button remove_photo, final LinearLayout waitSubmit){
        // The wait overlay starts hidden; the send click shows it and submitFinished hides it
        // again when the request ends.
        waitSubmit.setVisibility(View.GONE);
        quickReplyLayout.setOnClickListener(null);
        // Asks the tray's parents not to intercept touch events, so taps inside the tray reach its
        // own views.
        quickReplyLayout.requestDisallowInterceptTouchEvent(true);


        // Hidden to start; restoreData, a few lines below, and the text listeners show it again
        // once there is text (or, in restoreData and the key listener, a picked photo).
        reply_button.setVisibility(View.GONE);
        FontChanger.changeTypeface(context, reply_button, "FontAwesome.ttf");
        reply_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay is sized to the tray's current height so it covers the tray while
                // the request runs.
                int replyLayoutHieght = quickReplyLayout.getHeight();
                ViewGroup.LayoutParams ivParams = waitSubmit.getLayoutParams();
                ivParams.height = replyLayoutHieght;
                waitSubmit.setLayoutParams(ivParams);
                waitSubmit.setVisibility(View.VISIBLE);

                // A photo is attached only when a picked image URI is stored; its string form is
                // sent as the image URL, otherwise the photo stays null.
                ConversationPhoto photo = null;
                if (conversation.getOutgoingCommentselectedImageUri() != null) {
                    photo = new ConversationPhoto();
                    photo.setImageUrl(conversation.getOutgoingCommentselectedImageUri().toString());
                }

                // The comment is built from the draft at click time, so it carries whatever text
                // and parent id the listeners and the last initialize call left on the
                // commentable.
                final ConversationComment comment = new ConversationComment();
                comment.setConversation(conversation.getId());
                comment.setParentId(conversation.getParentCommentId());
                comment.setBody(conversation.getOutgoingCommentText());
                comment.setPhoto(photo);

                // Top-level comments on a conversation are posted directly; replies go through the service manager
                if(conversation instanceof Conversation && (conversation.getParentCommentId() == null || conversation.getParentCommentId().isEmpty()) ) {
                    // Top-level path: the comment posts itself and the callback handles the
                    // result.
                    comment.httpPost(new Callback<CommentWrapper>() {
                        @Override
                        public void preExecute() {
                        }

                        @Override
                        public void success(final CommentWrapper commentWrapper, final Response response) {
                            // Draft and view updates are posted to the main looper so they run on
                            // the UI thread whichever thread delivers this callback.
                            final Handler uiHandler = new Handler(Looper.getMainLooper());
                            Runnable runnable =new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(this.getClass().toString(), (response.getBody().toString()));
                                    // The draft is cleared before restoreData, so the tray refills
                                    // empty and restoreData makes a fresh camera file URI because
                                    // no image is selected.
                                    conversation.setOutgoingCommentselectedImageUri(null);
                                    conversation.setOutgoingCommentText("");
                                    conversation.setParentCommentId(null);
                                    conversation.setOutgoingCommentTempGalleryUri(null);

                                    if(conversation instanceof Conversation) {
                                        ((Conversation)conversation).getIncludedComments().add(commentWrapper.getCommentOrReply());
                                    }
                                    // Refills the tray from the now-empty draft, which disables
                                    // and hides the send button.
                                    restoreData(context, conversation, reply_button, reply_text, selected_image, selected_image_view);

                                    // Other screens learn of the new comment through the
                                    // application bus.
                                    IxdadorApplication.getBus().post(new CommentPostedEvent(commentWrapper.getCommentOrReply()));
                                }
                            };
                            uiHandler.post(runnable);
                            // submitFinished posts its own runnable to the same main looper, so
                            // hiding the overlay and keyboard is queued behind the draft reset
                            // above.
                            submitFinished(waitSubmit, context, reply_text);
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the draft is kept: only the overlay is hidden and the
                            // keyboard dismissed, so the text is still in the field.
                            submitFinished(waitSubmit, context, reply_text);
                        }
                    });

                    // Event Tracking for REPLY CONVERSATION - Start
                    ConversationEvents.ACTION_REPLY_CONVERSATION actionReplyConversation = new ConversationEvents.ACTION_REPLY_CONVERSATION(ConversationCommentReplyUtil.class.getSimpleName());
                    // This event is published as soon as the request is started, whereas the
                    // reply-to-comment event below is published only on success; its conversation
                    // key value is an empty string.
                    actionReplyConversation.addEventValue(CustomEventTrackerCallback.key_conversation_key, "");
                    actionReplyConversation.publishEvent();
                    // Event Tracking for REPLY CONVERSATION - End
                } else {
                    // Replies, and comments on any commentable that is not a Conversation, go
                    // through the service manager with the conversation id, parent id, and the
                    // comment's post body and typed output.
                    IxdadorServiceManager.postNewComment(comment.getConversation(), comment.getParentId(), comment.getPostComment(), comment.getTypedOutput(),
                            new Callback<CommentWrapper>() {
                                @Override
                                public void preExecute() {
                                }

                                @Override
                                public void success(final CommentWrapper commentWrapper, final Response response) {
                                    // Same main-looper hand-off as the top-level path.
                                    final Handler uiHandler = new Handler(Looper.getMainLooper());
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(this.getClass().toString(), (response.getBody().toString()));
                                            conversation.setOutgoingCommentselectedImageUri(null);
                                            conversation.setOutgoingCommentText("");
                                            conversation.setParentCommentId(null);
                                            conversation.setOutgoingCommentTempGalleryUri(null);

                                            // A returned reply is added to the conversation's
                                            // included replies, not its included comments as in
                                            // the top-level path.
                                            if (conversation instanceof Conversation) {
                                                ((Conversation) conversation).getIncludedReplies().add(commentWrapper.getCommentOrReply());
                                            }
                                            restoreData(context, conversation, reply_button, reply_text, selected_image, selected_image_view);

                                            IxdadorApplication.getBus().post(new CommentPostedEvent(commentWrapper.getCommentOrReply()));
                                        }
                                    };
                                    uiHandler.post(runnable);
                                    // As on the top-level path, the overlay and keyboard are
                                    // hidden after the draft reset is queued.
                                    submitFinished(waitSubmit, context, reply_text);

                                    // Event Tracking for REPLY TO COMMENT - Start
                                    ConversationEvents.ACTION_REPLY_COMMENT actionReplyComment = new ConversationEvents.ACTION_REPLY_COMMENT(ConversationCommentReplyUtil.class.getSimpleName());
                                    // Tracks the parent id reported in the returned reply, not the
                                    // one read from the draft.
                                    actionReplyComment.addEventValue(CustomEventTrackerCallback.key_comment_key, commentWrapper.getCommentOrReply().getParentId());
                                    actionReplyComment.publishEvent();
                                    // Event Tracking for REPLY TO COMMENT - End
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure keeps the draft, as on the top-level path.
                                    submitFinished(waitSubmit, context, reply_text);
                                }
                            });
                }
            }
        });

        // Initial hint follows the stored parent id: a non-empty id means a reply, null or empty
        // means a top-level comment.
        if(conversation.getParentCommentId() != null && !conversation.getParentCommentId().isEmpty()){
            reply_text.setHint(STRING_HINT_COMMENT_AS_REPLY);
        } else {
            reply_text.setHint(STRING_HINT_COMMENT_AS_CONVERSATION_COMMENT);
        }

        // Fills text and photo from the draft and puts the commentable on the text field's tag;
        // the listeners below read that tag when they fire.
        restoreData(context, conversation, reply_button, reply_text, selected_image, selected_image_view);

        remove_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both URIs means the next send attaches no photo, and the photo flag is
                // reset so the tray no longer counts as choosing one.
                if(v.getTag() != null ) {
                    conversation.setOutgoingCommentselectedImageUri(null);
                    conversation.setSelectforPhotoOption(false);
                    conversation.setOutgoingCommentTempGalleryUri(null);
                    ((LinearLayoutCompat) v.getTag()).setVisibility(View.GONE);
                }
            }
        });

        // Saves the typed text and opens the photo chooser when the camera icon is pressed
        reply_camera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean success = false;
                // Acts only on ACTION_DOWN and only in the three activities that start the chooser
                // here; anything else returns false so the event is not consumed.
                if(event.getAction() == MotionEvent.ACTION_DOWN && context instanceof AppCompatActivity && (context instanceof MainActivity || context instanceof SearchActivity || context instanceof ConversationActivity)){
                    ((Conversation)reply_text.getTag(KEY_CONVERSATION_HIDDEN)).setOutgoingCommentText(reply_text.getText().toString());
                    ((Conversation)reply_text.getTag(KEY_CONVERSATION_HIDDEN)).setSelectforPhotoOption(true);
                    // Announces on the bus that the fragment is pausing before the chooser
                    // activity starts.
                    IxdadorApplication.getBus().post(new FragmentPausedEvent(this.getClass(), true));
                    // The temporary file URI that restoreData stored becomes the camera's output
                    // target.
                    Intent photoChooseIntent = getPhotoChooserIntent(context, (Uri) reply_text.getTag(R.string.conversation_uri));
                    ((AppCompatActivity)context).startActivityForResult(photoChooseIntent, IxdadorConstants.REQUEST_CHOOSE_PHOTO);
                    // Returning true consumes the down event that started the chooser.
                    success = true;
                }
                return success;
            }
        });

        reply_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This check counts text only, whereas the key listener also enables the button
                // for a picked photo.
                reply_button.setEnabled(reply_text.getText().length() > 0);
                reply_button.setVisibility(reply_button.isEnabled() ? View.VISIBLE : View.GONE);
                ((Conversation)reply_text.getTag(KEY_CONVERSATION_HIDDEN)).setOutgoingCommentText(reply_text.getText().toString());
                // Colour is updated after enablement, since it is read from isEnabled().
                updateBackgroundCommentReplyButton(reply_button, context);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        reply_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the button when the field gains focus; losing focus leaves the button as
                // it was.
                enableReplyButton(v, reply_button, context);
            }
        });

        reply_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                enableReplyButton(v, reply_button, context);
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(reply_text, 0);
                // Returning false leaves the touch unconsumed, so the EditText still places the
                // cursor and handles it.
                return false;
            }
        });

        reply_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableReplyButton(v, reply_button, context);
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(reply_text, 0);
            }
        });

        reply_text.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                EditText editText = (EditText) v;
                // Here a stored photo also enables the button, so a comment that is only a photo
                // can be sent.
                reply_button.setEnabled(editText.getText().length() > 0 || conversation.getOutgoingCommentselectedImageUri() != null);
                reply_button.setVisibility(reply_button.isEnabled() ? View.VISIBLE : View.GONE);
                ((Conversation) editText.getTag(KEY_CONVERSATION_HIDDEN)).setOutgoingCommentText(editText.getText().toString());
                updateBackgroundCommentReplyButton(reply_button, context);
                // Returning false lets the key event reach the EditText as usual.
                return false;
            }
        });

        // Uses the locally stored profile when there is one; otherwise it is fetched, saved, and
        // the avatar is loaded once it arrives.
        Profile profile = Profile.myProfile(context);

        if(profile == null ) {
            IxdadorServiceManager.fetchUserProfile(new Callback<Profile>() {
                @Override
                public void preExecute() {
                }

                @Override
                public void success(Profile profile, Response response) {
                    // Stores the fetched profile so later trays find it locally.
                    profile.updateDB(context, false, false);
                    final Profile profileForceLoaded = profile;
                    // Picasso's into() must be called on the main thread, so the load is posted to
                    // the context's main looper.
                    final Handler mainHandler = new Handler(context.getMainLooper());
                    final Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Picasso.with(context).load(profileForceLoaded.getAvatarUrl()).error(R.drawable.ic_no_photo).transform(new UIUtils.CircleTransform()).placeholder(R.drawable.ic_no_photo).into(reply_profile_pic);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
                @Override
                public void failure(RetrofitError error) {}
            });
        } else {
            Picasso.with(context).load(profile.getAvatarUrl()).error(R.drawable.ic_no_photo).transform(new UIUtils.CircleTransform()).placeholder(R.drawable.ic_no_photo).into(reply_profile_pic);
        }
    }

    /**
     * Ends a send: hides the overlay, dismisses the keyboard and clears focus. Work is posted to
     * the main looper, so it can be called from a network callback thread.
     */
    private static void submitFinished( final LinearLayout waitSubmit, final Context context, final View reply_text){
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        final Runnable runnable =new Runnable() {
            @Override
            public void run() {
                // INVISIBLE here, while setupUI resets the overlay to GONE when the tray is set up
                // again.
                waitSubmit.setVisibility(View.INVISIBLE);
                // A null field skips the keyboard step and only hides the overlay.
                if (reply_text != null) {
                    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(reply_text.getWindowToken(), 0);
                    reply_text.clearFocus();
                }
            }
        };
        uiHandler.post(runnable);
    }


    /**
     * Only changes visibility; enablement is left to the text and key listeners, so a focused
     * empty field shows a button coloured as disabled.
     */
    private static void enableReplyButton(View v, Button reply_button, Context context) {
        if(v.hasFocus()){
            reply_button.setVisibility(View.VISIBLE);
            updateBackgroundCommentReplyButton(reply_button, context);
        }
    }

    /**
     * Restores the text to the state
     */
    public static void restoreData(final Context context, final InlineCommentable conversation, final Button reply_button, final EditText reply_text, LinearLayoutCompat commentImagePanel, ImageView commentImageView) {
        // The tag must be set before setText, because setText fires the text watcher, which reads
        // the commentable back from this tag.
        reply_text.setTag(KEY_CONVERSATION_HIDDEN, conversation);
        reply_text.setText(conversation.getOutgoingCommentText());

        // A picked image is shown in the panel; without one a new temporary file is created for
        // the camera, so every restore without a photo makes a fresh file URI.
        if (conversation.getOutgoingCommentselectedImageUri() != null) {
            commentImagePanel.setVisibility(View.VISIBLE);
            commentImageView.setImageURI(conversation.getOutgoingCommentselectedImageUri());
        } else {
            conversation.setOutgoingCommentTempGalleryUri(getNewImageFileUri());
            commentImagePanel.setVisibility(View.GONE);
        }
        // Stored on the field so the camera touch listener can pass it to the chooser as the
        // capture target.
        reply_text.setTag(KEY_CONVERSATION_URI, conversation.getOutgoingCommentTempGalleryUri());

        // Enabled when there is text or a picked photo: empty text with a stored image URI still
        // enables and shows the button.
        reply_button.setEnabled(reply_text.getText().length() > 0 || conversation.getOutgoingCommentselectedImageUri() != null);
        reply_button.setVisibility(reply_button.isEnabled() ? View.VISIBLE : View.GONE);

        updateBackgroundCommentReplyButton(reply_button, context);
    }

    /**
     * Colour follows isEnabled(), so callers set enablement before calling this.
     */
    public static void updateBackgroundCommentReplyButton(Button reply_button, Context context) {
        if (reply_button.isEnabled()) {
            reply_button.setBackgroundColor(ContextCompat.getColor(context, REPLY_BUTTON_ACTIVE_COLOR));
        } else {
            reply_button.setBackgroundColor(ContextCompat.getColor(context, REPLY_BUTTON_INACTIVE_COLOR));
        }
    }

    /**
     * Returns a chooser whose main target is a gallery picker and whose extra option is the
     * camera, writing to newImageFileUri when one is given.
     */
    @NonNull
    public static Intent getPhotoChooserIntent(Context context, Uri newImageFileUri) {
        Intent gallIntent = null;
        // API 19 and below use ACTION_GET_CONTENT; above 19 the picker targets the external images
        // collection. The two branches cover every SDK value, so the intent is set before its type
        // is.
        if (Build.VERSION.SDK_INT <= 19) {
            gallIntent = new Intent();
            gallIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else if (Build.VERSION.SDK_INT > 19) {
            gallIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gallIntent.setAction(Intent.ACTION_PICK);
        }


        // Restricts the picker to images.
        gallIntent.setType("image/*");
        gallIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        // This is to catch the possibility of selecting the photo via a camera
        Intent camIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        camIntent.putExtra("return-data", true);
        // Without a URI no output target is set on the camera intent.
        if (newImageFileUri != null) {
            camIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, newImageFileUri);
        }

        // The chooser prompt text comes from the profile-picture string resource.
        Intent chooserIntent = Intent.createChooser(gallIntent, context.getResources().getString(R.string.select_profile_pic_prompt));
        // EXTRA_INITIAL_INTENTS adds the camera as an extra choice next to the gallery apps.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camIntent});
        return chooserIntent;
    }


    /**
     * Creates the file through StorageUtils, logs its path, and returns a file: URI; restoreData
     * stores it as the temporary camera target.
     */
    private static Uri getNewImageFileUri() {
        File imagePath = StorageUtils.createExternalStorageImageFileNoRandom();
        com.ixdador.android.logging.Log.i("camera", imagePath.getAbsolutePath());
        return Uri.fromFile(imagePath);
    }


    /**
     * Pulls a gif as a view to play using Glide
     */
    @NonNull
    public static void getGifPlayer(final Context context, final View image_scroller, final String src, String conId, LinearLayout image_layout) {
        // Builds a 100dp square view whose GIF is loaded by Glide, appends it only when
        // image_layout's tag still equals conId, and posts a WebLaunchEvent with the source when
        // tapped.
        ImageView imgGifVideo = new ImageView(context);

        // These bitmaps are actually base 64
        if (src.contains("base64,")){
            // Everything after the first comma is taken as the Base64 payload and decoded with the
            // default flags (0).
            final String encodedString = src.substring(src.indexOf(",") + 1);
            final byte[] bytes = Base64.decode(encodedString, 0);

            Glide.with(context).load(bytes).fitCenter().into(imgGifVideo);

        } else {
            Glide.with(context).load(src).fitCenter().into(imgGifVideo);
        }

        // 100dp converted to pixels for the screen density; at density 2.0 that is 200 px each
        // way.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources()
                .getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context
                .getResources().getDisplayMetrics()));

        imgGifVideo.setLayoutParams(params);
        // Padding of 2dp on left, top and bottom and 5dp on the right.
        imgGifVideo.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        imgGifVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final View viewToAdd = imgGifVideo;
        // The layout's tag names the id it currently shows; on a mismatch the view is built but
        // not added, and no listener or background is set.
        if (image_layout.getTag().toString().equals(conId)) {
            image_layout.addView(viewToAdd);
            viewToAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IxdadorApplication.getBus().post(new WebLaunchEvent(src, true, ""));
                }
            });

            // Always true after the addView above; reveals the scroller and gives it and the
            // layout a white background.
            if (image_layout.getChildCount() > 0) {
                image_scroller.setVisibility(View.VISIBLE);
                image_scroller.setBackgroundColor(Color.WHITE);
                image_layout.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Displays an image as per the picasso
     */
    @NonNull
    public static void getImageViewFromURLInText(final Context context, final View image_scroller, final String src, String conId, LinearLayout image_layout) {
        // Same as getGifPlayer, but a Base64 source is decoded into a Bitmap on the calling thread
        // and a URL is loaded by Picasso instead of Glide.
        ImageView imgValue = new ImageView(context);

        // These bitmaps are actually base 64
        if (src.contains("base64,")){
            final String encodedString = src.substring(src.indexOf(",") + 1);
            final byte[] bytes = Base64.decode(encodedString, 0);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            imgValue.setImageBitmap(bitmap);

        } else {
            Picasso.with(context).load(src).fit().centerInside().into(imgValue);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources()
                .getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context
                .getResources().getDisplayMetrics()));

        imgValue.setLayoutParams(params);
        imgValue.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        imgValue.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final View viewToAdd = imgValue;
        // Added only when the layout still belongs to conId, as in getGifPlayer.
        if (image_layout.getTag().toString().equals(conId)) {
            image_layout.addView(viewToAdd);
            viewToAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IxdadorApplication.getBus().post(new WebLaunchEvent(src, true, ""));
                }
            });

            if (image_layout.getChildCount() > 0) {
                image_scroller.setVisibility(View.VISIBLE);
                image_scroller.setBackgroundColor(Color.WHITE);
                image_layout.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Implements the youtube player
     */
    public static View getYoutubePlayerWebview(Context context, final TextView body, String link, int width) {
        // The watch id is extracted from the link and URI-encoded into the embed URL.
        String videoId = getYouTubeWatchId(link);
        String vUrl = "https://www.youtube.com/embed/" + Uri.encode(videoId);

        WebView youtubeView = new WebView(body.getContext());
        configureWebView(context, youtubeView, width);

        // The iframe fills the WebView, which configureWebView sizes to full width and 300dp
        // height.
        String frameVideo = "<html><body><iframe width=\"100%\" height=\"100%\" src=\""
                + vUrl
                +
                "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";

        youtubeView.loadData(frameVideo, "text/html", "utf-8");
        return youtubeView;
    }

    /**
     * Returns the video id, or null when the URL contains neither host marker or the short-link
     * regex does not match.
     */
    private static String getYouTubeWatchId(String url) {
        String vId = null;

        // Short links go through the regex, whose group is the text after the path marker up to #,
        // & or ?; for a youtu.be/abc123?t=5 link the group is abc123.
        if (url.contains("youtu.be")) {
            String pattern = "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch?v=)([^#&?]*).*$";
            Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(url);

            if (matcher.matches()) {
                vId = matcher.group(1);
            }

        } else if (url.contains("youtube.com")) {
            // Full links read the v query parameter: a watch?v=abc123&t=5 link gives abc123, and a
            // link without v gives null.
            Uri uriYouTube = Uri.parse(url);
            vId = uriYouTube.getQueryParameter("v");
        }

        return vId;
    }

    @NonNull
    public static View getFacebookPlayer(Context context, final TextView body, String link, int width) {
        WebView fbView = new WebView(body.getContext());
        configureWebView(context, fbView, width);

        fbView.loadUrl(link);
        return fbView;
    }

    /**
     * Prepares the web view for embedded media
     */
    public static void configureWebView(Context context, WebView fbView, int width) {
        // JavaScript, DOM storage and plugins are turned on, and wide viewport with overview mode
        // lets embedded pages lay out to the view width.
        fbView.getSettings().setJavaScriptEnabled(true);
        fbView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        fbView.getSettings().setJavaScriptEnabled(true);
        fbView.getSettings().setPluginState(WebSettings.PluginState.ON);
        fbView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        fbView.getSettings().setSupportMultipleWindows(false);
        fbView.getSettings().setSupportZoom(false);
        fbView.getSettings().setBuiltInZoomControls(false);
        fbView.getSettings().setAllowFileAccess(true);
        fbView.getSettings().setDomStorageEnabled(true);
        fbView.getSettings().setMinimumFontSize(6);
        fbView.getSettings().setLoadWithOverviewMode(true);
        fbView.getSettings().setUseWideViewPort(true);
        fbView.setVerticalScrollBarEnabled(false);

        // A plain WebViewClient makes this WebView load followed links itself instead of handing
        // them to another app.
        fbView.setWebViewClient(new WebViewClient());

        // The app cache is capped at 8 MB and kept in the app's cache directory.
        fbView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB

        fbView.getSettings().setAppCachePath(context.getCacheDir().getPath());
        fbView.getSettings().setAppCacheEnabled(true);
        fbView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // hide the zoom controls
        fbView.getSettings().setDisplayZoomControls(false);

        // With margin 0, every margin and padding below resolves to 0 px.
        int margin = 0;
        // Full width and 300dp tall, with a minimum height of 200dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()));
        fbView.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics()));

        params.setMargins(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources()
                        .getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        margin, context
                                .getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources()
                                .getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        margin, context.getResources().getDisplayMetrics()));
        fbView.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources()
                        .getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                        context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        0, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        0, context.getResources().getDisplayMetrics()));

        // Initial scale is 30 percent.
        fbView.setInitialScale(30);
        fbView.setLayoutParams(params);
        fbView.setBackgroundColor(Color.BLACK);
    }


    public static String extractUrls(String input) {
        String link = null;
        List<String> containedUrls = new ArrayList<>();
        String allChar = "-A-Za-z0-9+&@#/%?=~_()|!:,.;";
        String singleSet = "["+allChar+"]";
        // Any word.word text counts as a link, but at least two characters are needed after the
        // first dot because the last two classes each take one or more; "a.b" does not match while
        // "a.bc" does.
        Pattern pattern = Pattern.compile("(http\\:\\/\\/){0,1}(https\\:\\/\\/){0,1}(www){0,1}[\\.]{0,1}[a-zA-Z0-9_]+\\.[a-zA-Z0-9_]+[\\.]{0,1}[a-zA-Z0-9_]+(\\/{1}"+singleSet+"+)*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher urlMatcher = pattern.matcher(input);

        while (urlMatcher.find())
        {
            String urlRegex = input.substring(urlMatcher.start(0),
                    urlMatcher.end(0));
            containedUrls.add(urlRegex);
        }

        // Every match is collected, but only the first is used.
        if(containedUrls.size() > 0 ){
            link = containedUrls.get(0);
        }

        if(link != null && !link.isEmpty()){
            if(!link.toLowerCase().startsWith("http")){ // assume http until proven otherwise
                link = "http://"+link;
            }
        }
        return link;
    }

    /**
     * Returns the first link found in the message, or null
     *
     * @param message
     * @return
     */
    public static String pullLink(String message) {
        ArrayList<String> links = new ArrayList<>();
        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(message);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }
        return (links.size() > 0) ? links.get(0).toString() : null;
    }

    /**
     * This is a very defensive text link utility
     *
     * @param tv
     */
    public static void fixTextView(TextView tv) {
        // Only SpannableString text is changed; any other text type is left as it is.
        if(tv.getText() instanceof  SpannableString) {
            SpannableString current = (SpannableString) tv.getText();
            URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = current.getSpanStart(span);
                int end = current.getSpanEnd(span);
                current.removeSpan(span);
                // Each span is replaced over the same range with the same URL, so the link text
                // and its target stay unchanged.
                current.setSpan(new DefensiveURLSpan(span.getURL()), start, end, 0);
            }
        }
    }

    /**
     * URL span that opens its link through WebChromeIntent's custom tab instead of URLSpan's
     * default view intent.
     */
    @SuppressLint("ParcelCreator")
    public static class DefensiveURLSpan  extends URLSpan {
        /**
         * Keeps the URL passed to super; onClick parses and opens this value.
         */
        private String mUrl;
        public DefensiveURLSpan(String url) {
            super(url);
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            CustomTabsIntent intent = WebChromeIntent.getChromeIntent(mUrl);
            Uri link = Uri.parse(mUrl);
            intent.launchUrl(widget.getContext(), link);
        }
    }
}
