/*
 * Hosts a MaterialDialog inside a platform DialogFragment by forwarding the fragment's lifecycle
 * calls to a MaterialDialogDelegate built in the constructor. The delegate calls back into the
 * fragment for its theme, activity, dismissal and builder changes. Subclasses shape the dialog by
 * overriding modifyBuilder and supply a value at dismissal through getResult. initInstance puts
 * the icon, title and message into the arguments bundle. onCreate hands those arguments to the
 * delegate and then picks a theme, and onDismiss passes the tag and result to the delegate.
 */
package com.ixdador.android.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.bus.EventBus;

public abstract class ConfirmationFragment extends DialogFragment {

  /**
   * Created once in the constructor; every lifecycle override below forwards to it.
   */
  private MaterialDialogDelegate delegate;

  protected ConfirmationFragment(@StringRes int positiveMsgId, @StringRes int negativeMsgId) {
    // The anonymous subclass routes each delegate hook back to this fragment at call time, so the
    // delegate sees the fragment's current activity and theme rather than values captured at
    // construction.
    delegate = new MaterialDialogDelegate(positiveMsgId, negativeMsgId) {
      @Override
      protected int getTheme() {
        return ConfirmationFragment.this.getTheme();
      }

      @Override
      protected Activity getActivity() {
        return ConfirmationFragment.this.getActivity();
      }

      @Override
      protected void dismiss() {
        ConfirmationFragment.this.dismiss();
      }

      @Override
      protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
        return ConfirmationFragment.this.modifyBuilder(builder);
      }
    };
  }

  /**
   * Reuses the caller's bundle so that subclass keys sit alongside the three keys written here; a
   * null bundle is replaced by a fresh one.
   */
  protected static <T extends ConfirmationFragment> T initInstance(T fragment, @DrawableRes int iconResId, String title,
                                                                   String message, Bundle bundle) {
    if (bundle == null) {
      bundle = new Bundle();
    }
    bundle.putInt("_arg_icon_", iconResId);
    bundle.putString("_arg_title_", title);
    bundle.putString("_arg_message_", message);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Returns the EventBus used to post the result object when one is returned.
   * @return the bus.
   */
  public static EventBus getEventBus() {
    return MaterialDialogDelegate.getEventBus();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The delegate receives the arguments before the theme is chosen below.
    delegate.onCreate(getArguments(), savedInstanceState);
    // Uses the activity theme's alertDialogTheme, falling back to Ixdador_AlertDialogTheme when it
    // is unset. A subclass calling setStyle after super.onCreate replaces this choice.
    int[] attrs = {android.R.attr.alertDialogTheme};
    TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
    int themeId = typedArray.getResourceId(0, R.style.Ixdador_AlertDialogTheme);
    // The TypedArray is recycled only after the resource id has been read from it.
    typedArray.recycle();
    setStyle(DialogFragment.STYLE_NORMAL, themeId);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return delegate.onCreateDialog(savedInstanceState);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // getResult is read at dismissal, so it reflects the UI state at the moment the dialog closes.
    delegate.onDismiss(dialog, getTag(), getResult());
  }

  @Override
  public void onStart() {
    // The delegate's onStart runs before super.onStart, which is where the platform DialogFragment
    // shows its dialog.
    delegate.onStart();
    super.onStart();
  }

  /**
   * The default hook returns the builder unchanged; subclasses add content and callbacks here.
   */
  protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
    return builder;
  }

  /**
   * The default null means no result is handed to the delegate on dismissal.
   */
  protected Object getResult() {
    return null;
  }

  public MaterialDialog getMaterialDialog() {
    return delegate.dialog;
  }
}
