/*
 * Asks the user to confirm a delete or anonymize action on one content item, and posts a
 * ContentActionRequestedEvent on the application bus when OK is pressed. newInstance stores the
 * content id and the ordinals of the type and action in the arguments, and onCreate rebuilds the
 * enums from those ordinals. modifyBuilder inflates a simple layout whose header shows the
 * action-specific prompt, and wires both buttons so that each one dismisses the dialog.
 */
package com.ixdador.android.fragments.dialogs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.events.ContentActionRequestedEvent;
import com.ixdador.android.ui.FontChanger;

public class ContentActionConfirmationDialog extends SupportConfirmationFragment {

  public static final String ARG_CONTENT_ID = "content_id";
  public static final String ARG_CONTENT_TYPE = "content_type";
  public static final String ARG_CONTENT_ACTION = "content_action";

  private String contentId;
  private ContentItemType contentType;
  private ContentAction action;

  public ContentActionConfirmationDialog() {
    // Passes the OK and Cancel labels to the superclass.
    super(R.string.ok_button, R.string.cancel_button);
  }


  public static void launchDialog(AppCompatActivity activity,
                                  String contentId, ContentItemType contentType,
                                  ContentAction action) {
    ContentActionConfirmationDialog dialog = newInstance(contentId, contentType, action);
    dialog.show(activity.getSupportFragmentManager(), "");
  }

  public static ContentActionConfirmationDialog newInstance(String contentId, ContentItemType contentType,
                                                            ContentAction action) {
    Bundle bundle = new Bundle();
    bundle.putString(ARG_CONTENT_ID, contentId);
    // Enums travel as ordinals, so they are decoded by the same constant order they were encoded
    // with; reordering ContentItemType or ContentAction changes which constant a stored number
    // maps to.
    bundle.putInt(ARG_CONTENT_TYPE, contentType.ordinal());
    bundle.putInt(ARG_CONTENT_ACTION, action.ordinal());

    // Icon 0 and a null title and message are stored; the visible prompt comes from the custom
    // view instead.
    ContentActionConfirmationDialog fragment = initInstance(new ContentActionConfirmationDialog(), 0, null, null, bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      contentId = args.getString(ARG_CONTENT_ID);
      int contentTypeOrdinal = args.getInt(ARG_CONTENT_TYPE);
      // A missing key reads as 0 from getInt, which maps to the first enum constant.
      contentType = ContentItemType.values()[contentTypeOrdinal];
      int actionOrdinal = args.getInt(ARG_CONTENT_ACTION);
      action = ContentAction.values()[actionOrdinal];
    }
    // This is the last setStyle call in onCreate, so this theme wins over any style set earlier.
    setStyle(SupportConfirmationFragment.STYLE_NORMAL, R.style.Ixdador_AlertDialogTheme_ContentActionConfirmation);
  }

  @Override
  protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    // Inflating with a null root means the layout's root layout parameters are not applied here.
    View contentView = inflater.inflate(R.layout.fragment_dialog_simple, null);

    // The font is applied to the whole inflated tree before the header text is set.
    FontChanger.changeTypeface(getActivity(), contentView, "Roboto-Medium.ttf");

    TextView headerTxt = ((TextView)contentView.findViewById(R.id.header));
    headerTxt.setText(getPrompt());

    // The false flag tells MaterialDialog not to wrap the custom view in a scroll view.
    builder.customView(contentView, false);
    builder.callback(new MaterialDialog.ButtonCallback() {
      @Override
      public void onPositive(MaterialDialog dialog) {
        // Posts the id, type and action that onCreate restored, then closes the dialog.
        IxdadorApplication.getBus().post(new ContentActionRequestedEvent(contentId, contentType, action));
        dismiss();
      }

      @Override
      public void onNegative(MaterialDialog dialog) {
        dismiss();
      }
    });
    return super.modifyBuilder(builder);
  }

  /**
   * Fills the content type's UI name into a format string chosen by action; any action other than
   * DELETE or ANONYMIZE leaves the prompt null, which the header shows as empty text.
   */
  private String getPrompt() {
    String prompt = null;
    switch (action) {
      case DELETE:
        prompt = String.format(IxdadorApplication.getAppContext().getString(R.string.dialog_confirmation_delete),
           contentType.getUiName(getActivity()));
        break;
      case ANONYMIZE:
        prompt = String.format(IxdadorApplication.getAppContext().getString(R.string.dialog_confirmation_anonymize),
                contentType.getUiName(getActivity()));
        break;
    }
    return prompt;
  }

}
