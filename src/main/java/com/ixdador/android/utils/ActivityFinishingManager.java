/*
 * Decides whether a host activity may finish or navigate up, and otherwise asks the user through a
 * confirmation dialog. Subclasses supply canFinish and the super* calls that really finish. When
 * canFinish is false, the public entry points record whether navigation up was wanted (and the up
 * intent), then show the dialog. A positive DialogConfirmedEvent tagged CONFIRM_FINISH arrives on
 * the bus, sets forceFinish and then either starts the parent activity or calls activity.finish().
 * forceFinish lets the next finish call skip canFinish once; it is cleared when used.
 */
package com.ixdador.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.ixdador.android.bus.EventBus;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.fragments.dialogs.ConfirmationFragment;
import com.ixdador.android.fragments.dialogs.SupportConfirmationFragment;

/**
 * Subclasses must call release() when done, because the constructor registers this object on a
 * shared bus.
 */
public abstract class ActivityFinishingManager {

	private static final String CONFIRM_FINISH = "confirm_finish";

	private final Activity activity;
	private final EventBus bus;
	/**
	 * Each protected constructor sets only one of the two dialog fields; showConfirmationDialog
	 * picks whichever is non-null.
	 */
	private final ConfirmationFragment dialogFragment;
	private final SupportConfirmationFragment supportDialogFragment;
	private boolean navigateUpTried;
	private Intent navigateUpIntent;
	private boolean forceFinish;

	protected ActivityFinishingManager(Activity activity, ConfirmationFragment dialogFragment) {
		this(activity, dialogFragment, null);
	}

	protected ActivityFinishingManager(Activity activity, SupportConfirmationFragment dialogFragment) {
		this(activity, null, dialogFragment);
	}

	private ActivityFinishingManager(Activity activity, ConfirmationFragment dialogFragment,
									 SupportConfirmationFragment supportDialogFragment) {
		this.activity = activity;
		this.dialogFragment = dialogFragment;
		this.supportDialogFragment = supportDialogFragment;
		// Registration happens in the constructor, so events can reach this object from the start;
		// release() undoes it.
		bus = ConfirmationFragment.getEventBus();
		bus.register(this);
	}

	public void release() {
		bus.unregister(this);
		// Setting forceFinish here means any later finish call goes straight through without
		// asking.
		forceFinish = true;
	}

	public final void finish() {
		if (forceFinish || canFinish()) {
			forceFinish = false;
			superFinish();
		} else {
			navigateUpTried = false;
			navigateUpIntent = null;
			showConfirmationDialog();
		}
	}

	public final void finishAffinity() {
		if (forceFinish || canFinish()) {
			forceFinish = false;
			superFinishAffinity();
		} else {
			// With the flag set and a null intent, a confirmed dialog calls
			// startParentActivity(activity) rather than finishAffinity.
			navigateUpTried = true;
			navigateUpIntent = null;
			showConfirmationDialog();
		}
	}

	public final boolean navigateUpTo(final Intent upIntent) {
		final boolean navigated;
		if (forceFinish || canFinish()) {
			forceFinish = false;
			navigated = superNavigateUp(upIntent);
		} else {
			navigateUpTried = true;
			navigateUpIntent = upIntent;
			navigated = false;
			showConfirmationDialog();
		}
		return navigated;
	}

	public final void forceFinish() {
		forceFinish = true;
		navigateUpTried = false;
		navigateUpIntent = null;
		superFinish();
	}

	private void showConfirmationDialog() {
		if (dialogFragment != null) {
			dialogFragment.show(activity.getFragmentManager(), CONFIRM_FINISH);
		} else if (supportDialogFragment != null) {
			// The cast requires the activity to be a FragmentActivity whenever the support dialog
			// is used.
			supportDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), CONFIRM_FINISH);
		}
	}

	public void subscribeOnDialogConfirmationEvent(final DialogConfirmedEvent event) {
		// Negative answers and events with other tags leave all state unchanged.
		if (event.isPositive && CONFIRM_FINISH.equals(event.tag)) {
			forceFinish = true;
			if (navigateUpTried) {
				navigateUpTried = false;
				if (navigateUpIntent != null) {
					final Intent upIntent = navigateUpIntent;
					// The intent is cleared before use so that a repeated confirmation cannot
					// start the same parent twice.
					navigateUpIntent = null;
					DroidUtils.startParentActivity(activity, upIntent);
				} else {
					DroidUtils.startParentActivity(activity);
				}
			} else {
				activity.finish();
			}
		}
	}

	protected abstract boolean canFinish();
	protected abstract void superFinish();
	protected abstract void superFinishAffinity();
	protected abstract boolean superNavigateUp(Intent upIntent);
}
