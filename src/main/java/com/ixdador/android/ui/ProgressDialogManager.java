/*
 * Counts outstanding blocking and non-blocking progress requests across the app and turns them
 * into ToggleSpinnerEvents on the application bus. The single instance subscribes to that bus and
 * reacts by showing or hiding a progress dialog fragment or a toolbar progress view on the resumed
 * activity. Activities must call onStart and onStop so their toolbar and dialog are tracked and
 * the counters reset once none remain started. Events are posted only when a counter moves between
 * zero and one, so nested show and hide calls produce a single toggle.
 */
package com.ixdador.android.ui;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.fragments.dialogs.IxdadorProgressDialog;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks the blocking {@link IxdadorProgressDialog} and the toolbar spinner of each started activity.
 */
public class ProgressDialogManager {
    /**
     * Created when the class loads, and its constructor registers it on the bus before any static
     * method can post an event.
     */
    private static final ProgressDialogManager instance = new ProgressDialogManager();

    WeakHashMap<Activity,Toolbar> toolbarHashMap = new WeakHashMap<>();

    /**
     * Weak keys do not keep an activity alive; entries are also removed explicitly in onStop.
     */
    private WeakHashMap<Activity, IxdadorProgressDialog> progressDialogs = new WeakHashMap<>();
    /**
     * Plain int, unlike the counters, changed by onStart and onStop without synchronization.
     */
    private int activities;

    /**
     * Counts open show requests; for example two showProgressDialog calls then one hide leaves 1,
     * so the dialog stays up until the second hide.
     */
    private AtomicInteger blockingSpinnerCount = new AtomicInteger(0);
    private AtomicInteger nonBlockingSpinnerCount = new AtomicInteger(0);


    public ProgressDialogManager() {
        IxdadorApplication.getBus().register(this);
    }

    public static void init() {
        // Calling this forces the singleton to be created.
    }

    public static void onStart(Activity activity) {
        onStart(activity, null);
    }

    public static void onStart(Activity activity, Toolbar actionToolBar) {
        ProgressDialogManager.instance.activities ++;
        ProgressDialogManager.instance.createProgressDialog(activity);
        if (actionToolBar != null) {
            instance.toolbarHashMap.put(activity, actionToolBar);
        }
        // Posting the current state lets a newly started activity show a spinner that is already
        // in progress.
        alertNewActivity();
    }

    private static void alertNewActivity() {
        // Re-broadcast the current spinner state for the newly started activity
        if(instance.blockingSpinnerCount.get() > 0)
        {
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.BLOCKING));
        }
        else
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.BLOCKING));

        if(instance.nonBlockingSpinnerCount.get() > 0)
        {
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        }
        else
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
    }

    public static void onStop(Activity activity) {
        // Hides this activity's toolbar spinner before its toolbar entry is dropped, since after
        // removal the toolbar can no longer be found.
        ProgressDialogManager.instance.showToolBarSpinner(false, activity);
        ProgressDialogManager.instance.activities --;
        ProgressDialogManager.instance.toolbarHashMap.remove(activity);
        ProgressDialogManager.instance.progressDialogs.remove(activity);
        // With no started activities left, pending show requests are dropped, so a later hide is
        // clamped back to zero and a fresh start shows nothing.
        if (ProgressDialogManager.instance.activities < 1) {
            ProgressDialogManager.instance.blockingSpinnerCount.set(0);
            ProgressDialogManager.instance.nonBlockingSpinnerCount.set(0);
        }
    }

    public static void showToolBarSpinner() {
        if(instance.nonBlockingSpinnerCount.incrementAndGet() == 1)
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        log();
    }

    public static void hideToolBarSpinner() {
        if(instance.nonBlockingSpinnerCount.decrementAndGet() == 0)
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));

        // An unmatched hide leaves -1; resetting to 0 keeps the next show at 1 so it posts its
        // event. Example: count 0, hide gives -1 and no event, then the reset restores 0.
        instance.nonBlockingSpinnerCount.compareAndSet(-1, 0);
        log();
    }

    private static void log() {
    }

    /**
     * Reads the actual visibility of the resumed activity's toolbar progress view rather than the
     * counter.
     */
    public static boolean isToolBarSpinnerShowing() {
        Activity activity = DroidUtils.findResumedActivity();
        Toolbar bar = null;

        if (activity != null) {
            bar = instance.toolbarHashMap.get(activity);
        }

        View progress = null;

        if (bar != null) {
            progress = bar.findViewById(android.R.id.progress);
        }

        return progress != null && progress.getVisibility() == View.VISIBLE;
    }

    public static void showProgressDialog() {
        if(instance.blockingSpinnerCount.incrementAndGet() == 1)
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.BLOCKING));
        log();
    }

    public static void hideProgressDialog() {
        if(instance.blockingSpinnerCount.decrementAndGet() == 0)
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.BLOCKING));

        instance.blockingSpinnerCount.compareAndSet(-1, 0);
        log();
    }

    /**
     * Method to show or hide toolbar spinner only on active Activity
     */
    private void showToolBarSpinner(boolean show) {
        showToolBarSpinner(show, DroidUtils.findResumedActivity());
    }

    private void showToolBarSpinner(boolean show, Activity activity) {
        Toolbar toolbar = null;

        if (activity != null) {
            toolbar = toolbarHashMap.get(activity);
        }

        if(toolbar != null)
        {
            View progress  = toolbar.findViewById(android.R.id.progress);

            if(progress != null)
            {
                progress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void createProgressDialog(Activity activity) {
        IxdadorProgressDialog prog = this.progressDialogs.get(activity);

        // Each activity gets one dialog instance, reused across repeated start calls.
        if (prog == null) {
            prog = new IxdadorProgressDialog();
            progressDialogs.put(activity, prog);
        }
    }

    @Subscribe
    public void onProgressToggleEvent(ToggleSpinnerEvent ev) {
        if(!ev.isVisible())
        {
            if(ev.getToggleProgress() == IxdadorCallback.ToggleProgress.NON_BLOCKING)
            {
                showToolBarSpinner(false);
            }
            else
                showProgressDialog(false);
        }
        else
        {
            if(ev.getToggleProgress() == IxdadorCallback.ToggleProgress.NON_BLOCKING)
            {
                showToolBarSpinner(true);
            }
            else
                showProgressDialog(true);
        }
    }

    private void showProgressDialog(boolean show) {
        final Activity activity = DroidUtils.findResumedActivity();

        if(activity != null && !activity.isFinishing())
        {
            IxdadorProgressDialog dialog = progressDialogs.get(activity);

            if(dialog != null)
            {
                // isAdded prevents showing the same fragment twice, and allowsStatefulCommits
                // gates show because show commits a fragment transaction.
                if(show && !dialog.isAdded() && DroidUtils.allowsStatefulCommits(activity)) {
                    dialog.show(activity.getFragmentManager(), "PROG");
                    // Shown at once, so a hide that follows finds it added and dismisses it.
                    activity.getFragmentManager().executePendingTransactions();
                }
                else if(!show && dialog.isAdded())
                {
                    // Dismissing without the state check avoids an exception when the activity has
                    // already saved its state.
                    dialog.dismissAllowingStateLoss();
                }
            }
        }
    }
}
