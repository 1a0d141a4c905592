/*
 * Shows a confirmation dialog with a custom layout, which dismisses itself DISPLAY_DURATION after
 * its view is created and then notifies the host activity. onCreateView starts the timer and
 * onDestroyView cancels it, so a pending dismissal never outlives the view. The host activity must
 * implement DialogDismissedListener, because onAttach casts the activity to it.
 */
package com.ixdador.android.fragments.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.fragments.dialogs.SupportConfirmationFragment;
import com.ixdador.android.ui.FontChanger;

public class ReviewSubmittedDialog extends SupportConfirmationFragment {

	/**
	 * Milliseconds the dialog stays visible before it dismisses itself.
	 */
	private static final long DISPLAY_DURATION = 2500L;
	private DialogDismissedListener listener;
	private Handler handler;
	private Runnable dismissRunnable;

	public static ReviewSubmittedDialog newInstance() {
		ReviewSubmittedDialog dialog = new ReviewSubmittedDialog();
		return initInstance(dialog, 0, null, null, null);
	}

	public ReviewSubmittedDialog() {
		super(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cancels any dismissal still pending from an earlier view, so at most one timer is
		// queued.
		if (handler != null) {
			handler.removeCallbacks(dismissRunnable);
		}
		handler = new Handler();
		dismissRunnable = new Runnable() {
			@Override
			public void run() {
				// Allowing state loss lets the timed dismissal go ahead even if it fires after the
				// host has saved its state.
				ReviewSubmittedDialog.this.dismissAllowingStateLoss();
			}
		};
		handler.postDelayed(dismissRunnable, DISPLAY_DURATION);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Stops the timer once the view is gone.
			handler.removeCallbacks(dismissRunnable);
		}
		super.onDestroyView();
	}

	@Override
	protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
		// Show a custom layout as the dialog content
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_dialog_review_submitted, null);
		FontChanger.changeTypeface(getActivity(), customView,
				"Roboto-Medium.ttf");
		// Passing false means the custom view is not wrapped in a scroll view.
		builder.customView(customView, false);
		return super.modifyBuilder(builder);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Notifies the host activity that onAttach stored as the listener.
		listener.dialogDismissed();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement DialogDismissedListener.
		listener = (DialogDismissedListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface DialogDismissedListener {
		void dialogDismissed();
	}
}
