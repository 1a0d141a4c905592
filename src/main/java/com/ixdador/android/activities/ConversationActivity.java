/*
 * Shows one conversation and its comments, and handles the edit, delete, anonymize and report
 * actions on the conversation and on its comments. It starts from an intent carrying either a
 * serialized conversation, shown at once, or a conversation id, fetched through a loader. After a
 * rotation it restores only the id and fetches the conversation again. Server replies come back as
 * events on the application bus, which the activity listens to only between onStart and onStop.
 * Each event is matched against the shown conversation before the stored conversation is updated,
 * the content is refreshed, and the result returned to the caller is flagged as modified.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.callbacks.CommentDeletedCallback;
import com.ixdador.android.callbacks.CommentEditedCallback;
import com.ixdador.android.callbacks.ContentReportedCallback;
import com.ixdador.android.callbacks.ConversationDeletedCallback;
import com.ixdador.android.callbacks.ConversationEditedCallback;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.events.CommentDeletedEvent;
import com.ixdador.android.events.CommentEditedEvent;
import com.ixdador.android.events.CommentLongClickEvent;
import com.ixdador.android.events.CommentPhotoSelected;
import com.ixdador.android.events.CommentPostedEvent;
import com.ixdador.android.events.ContentActionRequestedEvent;
import com.ixdador.android.events.ContentReportedEvent;
import com.ixdador.android.events.ConversationDeletedEvent;
import com.ixdador.android.events.ConversationEditedEvent;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.events.TagClickedEvent;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.fragments.conversations.ConversationFragment;
import com.ixdador.android.fragments.conversations.EditCommentFragment;
import com.ixdador.android.fragments.dialogs.ContentActionListPopup;
import com.ixdador.android.fragments.web.WebChromeIntent;
import com.ixdador.android.fragments.web.WebConfig;
import com.ixdador.android.loaders.ConversationLoader;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Holds the current conversation in a field, which the toolbar options and the
 * ConversationFragment read through getContent(). It also keeps a result intent that tells the
 * caller whether anything changed.
 */
public class ConversationActivity extends IxdadorContentDetailsActivity
      implements IxdadorToolbarHost, LoaderManager.LoaderCallbacks<Conversation>, IxdadorContentHost<Conversation>, EditCommentFragment.EditProgressListener,
      FragmentCallbackListener {
   /**
    * These callbacks are static, so every instance of this activity shares them. Each action sets
    * the target id or edited object on its callback just before sending the request, and that
    * value is what later identifies the reply.
    */
   private static final ConversationEditedCallback conversationEditedCallback = new ConversationEditedCallback();
   private static final ConversationDeletedCallback conversationDeletedCallback = new ConversationDeletedCallback();
   private static final CommentEditedCallback commentEditedCallback = new CommentEditedCallback();
   private static final CommentDeletedCallback commentDeletedCallback = new CommentDeletedCallback();
   private static final ContentReportedCallback contentReportedCallback = new ContentReportedCallback();

   /**
    * Intent and saved-state keys. EXTRA_CONVERSATION holds a serialized Conversation string,
    * EXTRA_CONVERSATION_ID a bare id, and EXTRA_DATA_MODIFIED is the boolean handed back in the
    * result intent.
    */
   public static final String EXTRA_CONVERSATION = "com.ixdador.android.CONVERSATION";
   public static final String EXTRA_CONVERSATION_ID = "com.ixdador.android.CONVERSATION_ID";
   public final static String EXTRA_DATA_MODIFIED = "com.ixdador.android.DATA_MODIFIED";

   private Toolbar           toolbar;
   private Intent            resultIntent;
   private ConversationFragment conversationFragment;
   /**
    * Starts false and is only ever set to true by this class, so once it flips it stays true for
    * the rest of the activity's life.
    */
   private boolean                dataModified;
   private String                 conversationId;
   private Conversation           conversation;

   /**
    * Uses startActivity, so the caller gets no result. An empty or null id throws before any
    * intent is built.
    */
   public static void launch(Context context, final String conversationId) {
      if (TextUtils.isEmpty(conversationId)) {
         throw new IllegalArgumentException("Conversation invalid");
      }

      Intent intent = new Intent(context, ConversationActivity.class);
      intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
      context.startActivity(intent);
   }

   /**
    * Passing the whole conversation lets onCreate show it at once, without waiting for a load. The
    * launching activity receives the modified flag under REQUEST_VIEW_CONVERSATION_DETAILS.
    */
   public static void launch(android.app.Activity activity, final Conversation conversation) {
      if ((conversation == null) || TextUtils.isEmpty(conversation.getId())) {
         throw new IllegalArgumentException("Conversation invalid");
      }

      Intent intent = new Intent(activity, ConversationActivity.class);
      intent.putExtra(EXTRA_CONVERSATION, POJOUtils.toSerializable(conversation));

      activity.startActivityForResult(intent, IxdadorConstants.REQUEST_VIEW_CONVERSATION_DETAILS);
   }

   public static void launch(android.app.Activity activity, final String conversationId) {
      if (TextUtils.isEmpty(conversationId)) {
         throw new IllegalArgumentException("Conversation invalid");
      }

      Intent intent = new Intent(activity, ConversationActivity.class);
      intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
      activity.startActivityForResult(intent, IxdadorConstants.REQUEST_VIEW_CONVERSATION_DETAILS);
   }

   /**
    * Starting from the fragment sends the result to that fragment's onActivityResult rather than
    * to its host activity's.
    */
   public static void launch(final Fragment fragment, final Conversation conversation) {
      if ((conversation == null) || TextUtils.isEmpty(conversation.getId())) {
         throw new IllegalArgumentException("Conversation invalid");
      }

      Intent intent = new Intent(fragment.getActivity(), ConversationActivity.class);
      intent.putExtra(EXTRA_CONVERSATION, POJOUtils.toSerializable(conversation));

      fragment.startActivityForResult(intent, IxdadorConstants.REQUEST_VIEW_CONVERSATION_DETAILS);
   }

   /**
    * The toolbar is looked up before any content is shown, because ProgressDialogManager.onStart
    * and the title and menu getters all depend on it.
    */
   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_conversation_details);

      toolbar = (Toolbar)findViewById(R.id.toolbar);
      DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_back, 0);

      // On a first launch the extras decide the path. If both are present, the serialized
      // conversation is shown first; then the id branch clears it and starts a fresh load by id.
      if (null == savedInstanceState) {
         if (getIntent().hasExtra(EXTRA_CONVERSATION)) {
            String serializedConversation = getIntent().getStringExtra(EXTRA_CONVERSATION);
            if (!TextUtils.isEmpty(serializedConversation)) {
               final Conversation conversation = POJOUtils.fromSerializable(serializedConversation, Conversation.class);
               this.conversationLoaded(conversation);
            }
         }

         if (getIntent().hasExtra(EXTRA_CONVERSATION_ID)) {
            conversation = null;
            conversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
            this.loadConversation();
         }
      } else {
         // After recreation the fragment manager has already restored the fragment, so it is
         // looked up by the class-name tag that addFragment used. Creating a new one here would
         // stack a duplicate. Only the id was saved, so the conversation is loaded again.
         conversationFragment = (ConversationFragment)getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName());
         conversationId = savedInstanceState.getString(EXTRA_CONVERSATION_ID);
         this.loadConversation();
      }

      // Sets RESULT_OK with EXTRA_DATA_MODIFIED=false right away, so a caller gets an explicit
      // false even if the user backs out immediately.
      resultIntent = new Intent();
      setResult();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only the id is saved, not the conversation itself; onCreate reloads from it.
      outState.putString(EXTRA_CONVERSATION_ID, conversationId);
   }

   @Subscribe
   public void onProfileClick(ProfileClickedEvent event) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtra("NAVIGATION_KEY", NavDrawerFragment.Destination.OTHER_PROFILE.toString());
      intent.putExtra("ID_KEY", event.getPraiseId());
      startActivity(intent);
   }

   // === Conversation ===================================================================================================================
   private void loadConversation() {
      if (!TextUtils.isEmpty(conversationId)) {
         Bundle args = new Bundle();
         args.putString(EXTRA_CONVERSATION_ID, conversationId);
         // Always uses loader id 0. onLoadFinished destroys the loader, so each call here builds a
         // new ConversationLoader instead of handing back the previous result; that is what lets
         // comment events pull in fresh data.
         getSupportLoaderManager().initLoader(0, args, this);
      }
   }

   /**
    * Shared end point for the intent-supplied conversation and the loader's result. Null is
    * ignored. Otherwise the conversation and its id are stored, the fragment is created if needed,
    * the owner options are rebuilt and the fragment is redrawn.
    */
   private void conversationLoaded(final Conversation conversation) {
      if (null != conversation) {
         this.conversation = conversation;
         conversationId = conversation.getId();
         showConversation();
         resetUserOptions();
         updateContentUi();
      }
   }

   private void showConversation() {
      // The null check keeps reloads, such as after a posted comment, from adding a second
      // ConversationFragment.
      if (null == conversationFragment) {
         conversationFragment = ConversationFragment.newInstance();
         addFragment(conversationFragment, false);
      }
   }

   private void showEditCommentInterface(final String commentId) {
      // Looks the comment up in the fragment's current data, by its id, and opens the editor on
      // top with a back-stack entry, so back or editComplete returns to the conversation.
      ConversationComment comment = conversationFragment.getCommentFromId(commentId);
      EditCommentFragment commentFragment = EditCommentFragment.newInstance(comment);
      addFragment(commentFragment, true);
   }

   /**
    * Fragments go into R.id.fragment_container, tagged with their class name. Only fragments
    * placed with addToBackStack=true can be popped; the base ConversationFragment is added without
    * it and stays.
    */
   private void addFragment(final Fragment fragment, boolean addToBackStack) {
      final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      ApplicationUtils.setFragmentTransition(transaction);
      transaction.add(R.id.fragment_container, fragment, fragment.getClass().getName());
      if (addToBackStack) {
         transaction.addToBackStack("");
      }
      // Commits even after state has been saved, as can happen when a load finishes while the
      // activity is stopping. A plain commit would throw in that state.
      transaction.commitAllowingStateLoss();
   }

   private void resetUserOptions() {
      initUserOptionsManager(conversation);
   }

   private void showDeleteConvoConfirmationDialog() {
      showConfirmationDialog(conversation.getId(), ContentItemType.CONVERSATION, ContentAction.DELETE);
   }

   private void showAnonymizeConvoConfirmationDialog() {
      showConfirmationDialog(conversation.getId(), ContentItemType.CONVERSATION, ContentAction.ANONYMIZE);
   }

   private void showDeleteCommentConfirmationDialog(String commentId) {
      showConfirmationDialog(commentId, ContentItemType.COMMENT, ContentAction.DELETE);
   }

   private void showAnonymizeCommentConfirmationDialog(String commentId) {
      showConfirmationDialog(commentId, ContentItemType.COMMENT, ContentAction.ANONYMIZE);
   }

   // === EDIT CONVERSATION ==============================================================================================================
   private void editConversation() {
      EditConversationActivity.launch(this, conversation);
   }

   // === DELETE CONVERSATION ============================================================================================================
   private void deleteConversation() {
      // The progress dialog stays up until a reply arrives. The conversation id is stored on the
      // shared callback first, so the reply can be matched in onConversationDeleted.
      ProgressDialogManager.showProgressDialog();

      conversationDeletedCallback.setConversationId(conversation.getId());
      conversation.httpDelete(conversationDeletedCallback);
   }

   // Post conversation deleted callback
   @Subscribe
   public void onConversationDeleted(ConversationDeletedEvent event) {
      // The bus is application-wide, so deletions of other conversations are ignored. A match
      // marks the result as modified and closes the screen, since the content no longer exists.
      if (isConversationIdPertinent(event.getConversationId())) {
         setDataModified(true);
         finish();
      }
   }

   // === ANONYMIZE CONVERSATION =========================================================================================================
   private void anonymizeConversation() {
      ProgressDialogManager.showProgressDialog();

      // The anonymize request is sent on a copy, so the shown conversation stays as it is until
      // onConversationEdited delivers the server's version.
      Conversation editedConversation = new Conversation();
      editedConversation.copyFrom(conversation, true, false);
      editedConversation.anonymize();

      conversationEditedCallback.setConversation(editedConversation);
      editedConversation.httpPut(conversationEditedCallback);
   }

   // Post conversation edited callback
   @Subscribe
   public void onConversationEdited(ConversationEditedEvent event) {
      Conversation conversation = event.getConversation();
      // Replaces the stored conversation only when the ids match. The owner options are then
      // rebuilt, because anonymizing changes which actions apply to the content.
      if (isConversationPertinent(conversation)) {
         this.conversation = conversation;
         resetUserOptions();
         updateContentUi();
         setDataModified(true);
      }
   }

   // === REPORT CONVERSATION ============================================================================================================
   private void reportConversation() {
      // Retrofit sends no PUT without a body; the id is the body, as for the other reports.
      IxdadorServiceManager.secureServiceInstance.reportConversation(conversation.getId(), conversation.getId(), contentReportedCallback);
   }

   // === EDIT COMPLETE ==================================================================================================================
   @Override
   public void editComplete() {
      // Removes the top back-stack entry, which is the EditCommentFragment that
      // showEditCommentInterface added.
      getSupportFragmentManager().popBackStack();
   }

   // === DELETE COMMENT =================================================================================================================
   private void deleteComment(String commentId) {
      // An id that is not in the fragment's current data does nothing: no dialog and no request.
      ConversationComment comment = conversationFragment.getCommentFromId(commentId);
      if (null != comment) {
         ProgressDialogManager.showProgressDialog();

         commentDeletedCallback.setCommentId(commentId);
         comment.httpDelete(commentDeletedCallback);
      }
   }

   // === ANONYMIZE COMMENT ==============================================================================================================
   private void anonymizeComment(String commentId) {
      ConversationComment comment = conversationFragment.getCommentFromId(commentId);
      if (null != comment) {
         ProgressDialogManager.showProgressDialog();

         // As with the conversation, the comment is copied and anonymized, and the copy is sent,
         // leaving the displayed comment untouched.
         ConversationComment editedComment = new ConversationComment();
         editedComment.copyFrom(comment, true, false);
         editedComment.anonymize();

         commentEditedCallback.setComment(editedComment);
         editedComment.httpPut(commentEditedCallback);
      }
   }

   // === REPORT COMMENT =================================================================================================================
   private void reportComment(String commentId) {
      IxdadorServiceManager.secureServiceInstance.reportComment(commentId, commentId, contentReportedCallback);
   }

   // === COMMENT POSTED EVENT ===========================================================================================================
   // (Post) Comment posted callback
   @Subscribe
   public void onCommentPosted(CommentPostedEvent event) {
      // Reloading through the loader picks up the new comment, since the loader is destroyed after
      // every load.
      setDataModified(true);
      this.loadConversation();
   }

   // === COMMENT DELETED EVENT ==========================================================================================================
   // (Post) Comment deleted callback
   @Subscribe
   public void onCommentDeleted(CommentDeletedEvent event) {
      setDataModified(true);
      this.loadConversation();
   }

   // === COMMENT EDITED EVENT ===========================================================================================================
   // (Post) Comment edited callback
   @Subscribe
   public void onCommentEdited(CommentEditedEvent event) {
      // Only flags the result as modified; no reload is started here.
      setDataModified(true);
   }

   // === CONTENT REPORTED EVENT =========================================================================================================
   // (Post) Content reported callback
   @Subscribe
   public void onContentReported(ContentReportedEvent event) {
      // The same confirmation toast is shown whether a conversation or a comment was reported.
      Toast.makeText(this, getString(R.string.report_confirmation), Toast.LENGTH_SHORT).show();
   }

   // === (Visually) COMMIT CONVERSATION =================================================================================================
   private void updateContentUi() {
      // Before the fragment exists, for example while the first load is still running, there is
      // nothing to redraw.
      if (null != conversationFragment) {
         conversationFragment.updateContent(true);
      }
   }

   // === CALLBACK VALIDATION ============================================================================================================
   private boolean isConversationPertinent(final Conversation conversation) {
      // A null conversation from an event never matches.
      return (null != conversation) && isConversationIdPertinent(conversation.getId());
   }

   private boolean isConversationIdPertinent(String conversationId) {
      // The match requires a non-empty id equal to the one now shown. For example, an event for
      // "a1" while "b2" is displayed is ignored.
      return (!TextUtils.isEmpty(conversationId) && conversationId.equals(conversation.getId()));
   }

   // === LONG CLICK EVENT =========================================================================================================================
   @Subscribe
   public void onCommentLongClick(CommentLongClickEvent event) {
      ConversationComment comment = event.getComment();

      // getActions always returns at least one entry, so a long click on any comment opens the
      // popup.
      ArrayList<ContentAction> actions = getActions(comment);
      if (!actions.isEmpty()) {
         ContentActionListPopup.launchDialog(this, event.getItemView(), comment.getId(), ContentItemType.COMMENT, actions);
      }
   }

   // ======================================================================================================================================
   // (Post) Content requests action
   @Subscribe
   public void onContentActionRequested(ContentActionRequestedEvent event) {
      // Dispatches on item type and then on action. Conversation delete and anonymize run at once,
      // because deleteContent and anonymizeContent already showed a confirmation. Comment delete
      // and anonymize show a dialog instead while the event is flagged as awaiting confirmation.
      // Conversation reports go through reportContent, not through this method.
      switch (event.getItemType()) {
         case CONVERSATION:
         {
            switch (event.getAction()) {
               case DELETE:
                  Analytics.getInstance().logButtonPress("delete_post");
                  deleteConversation();
                  break;

               case ANONYMIZE:
                  Analytics.getInstance().logButtonPress("make_anonymous");
                  anonymizeConversation();
                  break;

               default:
                  // No action necessary
                  break;
            }
            break;
         }

         case COMMENT:
         {
            switch (event.getAction()) {
               case DELETE:
                  Analytics.getInstance().logButtonPress("delete_post");
                  if (event.isAwaitingConfirmation()) {
                     showDeleteCommentConfirmationDialog(event.getContentId());
                  } else {
                     deleteComment(event.getContentId());
                  }
                  break;

               case ANONYMIZE:
                  Analytics.getInstance().logButtonPress("make_anonymous");
                  if (event.isAwaitingConfirmation()) {
                     showAnonymizeCommentConfirmationDialog(event.getContentId());
                  } else {
                     anonymizeComment(event.getContentId());
                  }
                  break;

               case EDIT:
                  Analytics.getInstance().logButtonPress("edit_post");
                  showEditCommentInterface(event.getContentId());
                  break;

               case REPORT:
                  Analytics.getInstance().logButtonPress("report_post");
                  reportComment(event.getContentId());
                  break;

               default:
                  // No action necessary
                  break;
            }

            break;
         }

         default:
            // No action necessary
            break;
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Registering in onStart and unregistering in onStop means replies that arrive while the
      // activity is stopped are not delivered to it.
      IxdadorApplication.getBus().register(this);
      ProgressDialogManager.onStart(this, toolbar);
   }

   @Override
   protected void onStop() {
      super.onStop();
      IxdadorApplication.getBus().unregister(this);
      ProgressDialogManager.onStop(this);
   }

   @Override
   public boolean navigateUpTo(@NonNull Intent upIntent) {
      // Tags the up intent with this class, so the activity it navigates to can tell where the
      // navigation came from.
      upIntent.putExtra("_ixdador_extra_up_source_", getClass());
      return super.navigateUpTo(upIntent);
   }

   @Subscribe
   public void onTagClickedEvent(TagClickedEvent event) {

   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Only RESULT_OK results are handled; cancelled edits and photo picks are dropped.
      if (Activity.RESULT_OK == resultCode) {
         switch (requestCode) {
            // Edited conversation returned
            case IxdadorConstants.REQUEST_EDIT_CONVERSATION:
            {
               String serializedConvo = data.getStringExtra(EXTRA_CONVERSATION);
               if (!TextUtils.isEmpty(serializedConvo)) {
                  final Conversation conversation = POJOUtils.fromSerializable(serializedConvo, Conversation.class);
                  if (null != conversation) {
                     this.conversation = conversation;
                     this.updateContentUi();
                  }
               }

               // The result is flagged as modified even when the returned extra is missing or
               // cannot be parsed.
               this.setDataModified(true);
               break;
            }

            // Photo picked for a comment
            case IxdadorConstants.REQUEST_CHOOSE_PHOTO:
            {
               if (null != data) {
                  // The picked photo is reposted on the bus as a CommentPhotoSelected event, so
                  // whichever subscriber is writing the comment receives it.
                  IxdadorApplication.getBus().post(new CommentPhotoSelected(data));
               }
               break;
            }

            default:
               break;
         }
      }
   }

   private void setDataModified(boolean dataModified) {
      // Rewrites the result only when the value really changes, so repeated true calls leave the
      // result intent alone.
      if (this.dataModified != dataModified) {
         this.dataModified = dataModified;
         setResult();
      }
   }

   private void setResult() {
      // The same resultIntent object is updated and set again, so the caller always receives the
      // latest flag.
      resultIntent.putExtra(EXTRA_DATA_MODIFIED, dataModified);
      setResult(RESULT_OK, resultIntent);
   }

   @Override
   public void onBackPressed() {
      // Gives the conversation fragment the first chance to consume back, unless the activity or
      // the fragment is being torn down. If the fragment returns true, the activity stays open.
      if (!(DroidUtils.isBeingTornDown(this) || DroidUtils.isBeingTornDown(conversationFragment))) {
         if (conversationFragment.onBackPressed()) {
            return;
         }
      }

      super.onBackPressed();
   }

   @Override
   public int getEditableContentTitle() {
      return R.string.conversation_activity_title_editable;
   }

   @Override
   public int getReadOnlyContentTitle() {
      return R.string.conversation_activity_title_read_only;
   }

   @Override
   public void editContent() {
      editConversation();
   }

   @Override
   public void deleteContent() {
      showDeleteConvoConfirmationDialog();
   }

   @Override
   public void anonymizeContent() {
      showAnonymizeConvoConfirmationDialog();
   }

   @Override
   public void reportContent() {
      reportConversation();
   }

   @Override
   public Toolbar getToolbar() {
      return toolbar;
   }

   @Override
   public TextView getTitleView() {
      return ((TextView)toolbar.findViewById(R.id.title));
   }

   @Override
   public Button getMenuNavigationItem() {
      return ((Button)toolbar.findViewById(R.id.menu_navigation_item));
   }

   @Override
   public Conversation getContent() {
      return conversation;
   }

   /**
    * Worked cases. The user's own writable comment gives [EDIT, DELETE]. Their own read-only
    * comment that is not anonymous gives [ANONYMIZE]. Their own read-only anonymous comment gives
    * [REPORT], and so does anyone else's comment. The list therefore always has exactly one or two
    * entries.
    */
   public ArrayList<ContentAction> getActions(ConversationComment comment) {
      ArrayList<ContentAction> actions = new ArrayList<>();

      if (AccountUtils.isMine(this, comment.getAuthor())) {
         if (comment.isWritable()) {
            actions.add(ContentAction.EDIT);
            actions.add(ContentAction.DELETE);
         } else if (!comment.isAnonymous()) {
            actions.add(ContentAction.ANONYMIZE);
         } else {
            actions.add(ContentAction.REPORT);
         }
      } else {
         actions.add(ContentAction.REPORT);
      }

      return actions;
   }

   @Override
   public Loader<Conversation> onCreateLoader(int id, Bundle args) {
      // The id comes from the args bundle built in loadConversation, not from the field.
      final String conversationId = args.getString(EXTRA_CONVERSATION_ID);

      return new ConversationLoader(getApplicationContext(), conversationId);
   }

   @Override
   public void onLoadFinished(Loader<Conversation> loader, Conversation data) {
      if (null != data) {
         this.conversationLoaded(data);
      }

      // Destroying the loader after each delivery keeps a finished loader from being reused by the
      // next initLoader(0) call.
      getSupportLoaderManager().destroyLoader(loader.getId());
   }

   @Override
   public void onLoaderReset(Loader<Conversation> loader) {
   }

   @Override
   public void fragmentDetached(Fragment fragment) {
      // When a fragment such as the comment editor detaches, the toolbar options are refreshed to
      // match the fragment now showing.
      this.refreshOptionsUi();
   }

   @Subscribe
   public void onWebLaunchEvent(WebLaunchEvent webLaunchEvent) {
      Log.i(this.toString(), webLaunchEvent.getUrl());
      // Opens the link in a Chrome custom tab when the setting is enabled; otherwise it falls back
      // to a plain ACTION_VIEW intent for any app that handles the URL.
      if (WebConfig.isChromeTagEnabled(this.getApplicationContext())) {
         CustomTabsIntent intent = WebChromeIntent.getChromeIntent(webLaunchEvent.getUrl());
         Uri link = Uri.parse(webLaunchEvent.getUrl());
         intent.launchUrl(this.getBaseContext(), link);
      } else {
         Intent viewIntent  = new Intent("android.intent.action.VIEW");
         viewIntent.setData(Uri.parse(webLaunchEvent.getUrl()));
         startActivity(viewIntent);
      }
   }
}
