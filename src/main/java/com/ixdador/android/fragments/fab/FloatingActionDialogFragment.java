/*
 * Shows a full-screen transparent dialog with a column of action items above a floating action
 * button. onCreateView inflates the layout and wires each item to post a FabEvent of its type on
 * the application bus, then close the dialog. It also registers a pre-draw listener. On the first
 * pre-draw, once positions are laid out, the items grow out from the button with a staggered fade
 * and scale. Tapping the button plays this in reverse and dismisses only when it ends, while
 * tapping the empty root dismisses at once.
 */
package com.ixdador.android.fragments.fab;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.melnykov.fab.FloatingActionButton;

/**
 * Floating Action Dialog Fragment 
 */
public class FloatingActionDialogFragment extends DialogFragment implements ViewTreeObserver.OnPreDrawListener {
	/**
	 * Set in onCreateView and read by the pre-draw hook and both animation paths, so none of them
	 * may run before the view exists.
	 */
	private ViewGroup root;
	
	/**
     * Hides the dialog title when the view is not attached to a container
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        View view = getView();
        if (view != null) 
        {
            // A view that already has a parent means the fragment was added to a container instead
            // of being shown as a dialog, and that is refused here.
            if (view.getParent() != null) {
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            // Must come before super.onActivityCreated, which sets the dialog's content view,
            // because Android rejects window features requested after the content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
    }

	/**
	 * Disable the divider, and have a transparent background
	 */
	@Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // Looks up the platform title divider by name; if no view is found, nothing is hidden.
        int divierId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = d.findViewById(divierId);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        // Filling the screen lets the transparent root receive every tap outside the items, and
        // the root click listener turns each such tap into a dismiss.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        d.getWindow().setLayout(width, height);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup)inflater.inflate(R.layout.fragment_action_menu, container, false);
		
		// Memory debugging button
		View debug = root.findViewById(R.id.fab_debug);
		
		// Dismiss when tapping outside the menu items
		root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the popup
						dismiss();
					}
				});
		
		if(debug != null) {
			// With memory logging off, the debug view is also removed from root, so it is not
			// among the children the animations walk.
			if(!IxdadorConstants.Logging.ENABLE_MEMORY_LOGGING) {
				debug.setVisibility(View.GONE);
				root.removeView(debug);
			}
			else {
				debug.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IxdadorApplication.getInstance().debugCalled(v);
					}
				});
			}
		}
		
		// Set the listener for praising someone specifically
		LinearLayout fabPraise = (LinearLayout)root.findViewById(R.id.fab_praise_someone);
		fabPraise.setOnClickListener(new AnalyticsObserver.ButtonClickListener("action_menu_add_praise") {
					@Override
					public void onClicked(View v) {
						// Each item dismisses right after posting, skipping the out-animation that
						// the main button plays.
						IxdadorApplication.getBus().post(new FabEvent(FabEventType.PRAISE_SOMEONE));
						dismiss();
					}
				});
		
		// Set the listener for writing a review
		LinearLayout fabReview = (LinearLayout)root.findViewById(R.id.fab_create_review);
		fabReview.setOnClickListener(new AnalyticsObserver.ButtonClickListener("action_menu_add_review") {
					@Override
					public void onClicked(View v) {
						IxdadorApplication.getBus().post(new FabEvent(FabEventType.CREATE_REVIEW));
						dismiss();
					}
				});
		
		// Set the listener for starting a conversation
		LinearLayout fabConvo = (LinearLayout)root.findViewById(R.id.fab_start_conversation);
		fabConvo.setOnClickListener(new AnalyticsObserver.ButtonClickListener("action_menu_send_message") {
					@Override
					public void onClicked(View v) {
						IxdadorApplication.getBus().post(new FabEvent(FabEventType.START_CONVERSATION));
						dismiss();
					}
				});
		
		// Send message
		LinearLayout fabMsg = (LinearLayout)root.findViewById(R.id.fab_message);
		fabMsg.setOnClickListener(new AnalyticsObserver.ButtonClickListener() {
			@Override
			public void onClicked(View v) {
				IxdadorApplication.getBus().post(new FabEvent(FabEventType.SEND_MESSAGE));
				dismiss();
			}
		});
		
		// Set the listener for creating a group
		LinearLayout fabGroup = (LinearLayout)root.findViewById(R.id.fab_create_group);
		fabGroup.setOnClickListener(new AnalyticsObserver.ButtonClickListener("action_menu_create_group") {
			@Override
			public void onClicked(View v) {
				IxdadorApplication.getBus().post(new FabEvent(FabEventType.CREATE_GROUP));
				dismiss();
			}
		});
        Bundle bundle = getArguments();
        // The group item shows only when the arguments hold GROUP set to true; with no arguments
        // or no key it stays gone.
        if(bundle != null && bundle.getBoolean("GROUP", false))
            fabGroup.setVisibility(View.VISIBLE);
        else
            fabGroup.setVisibility(View.GONE);
		
		// Set the main listener for dismissing this dialog
		FloatingActionButton floatingActionButton = (FloatingActionButton)root.findViewById(R.id.floating_action_button);
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissal is handed to the reverse animation, which runs the runnable
						// after the last item has collapsed.
						animateOutChildren(new Runnable() {
							@Override
							public void run() { dismiss(); }
						});
					}
		});
		
		// Apply the initial animation when the Fab Menu is drawn for the first time
		root.getViewTreeObserver().addOnPreDrawListener(this);
		return root;
	}
	
	@Override
	public void onDestroyView() {
		// Drops the hook in case the view is torn down before its first draw, so the observer no
		// longer refers to this fragment.
		root.getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDestroyView();
	}
	
	@Override
	public boolean onPreDraw() {
		// Unregistering first makes the entrance play only once rather than on every frame.
		root.getViewTreeObserver().removeOnPreDrawListener(this);
		// Animate the menu items in
		animateInChildren();
		return true;
	}
		

// ------------- Animation section --------------
	
	final int animationDuration = 300;
	
	/**
	 * Runs at first pre-draw, when getTop and getWidth hold the laid-out values that the start
	 * positions need.
	 */
	private void animateInChildren() {
		View fab = root.findViewById(R.id.floating_action_button);
		int childCount = root.getChildCount();
		for(int i=0; i<childCount; i++){
			View child = root.getChildAt(i);
			if(child != fab) {
				child.setAlpha(0);
				child.setScaleX(0.1f);
				child.setPivotX(child.getWidth());
				// For example, a fab top of 900 and a child top of 300 give a translationY of 600,
				// so the child starts level with the fab and slides back to 0.
				child.setTranslationY(fab.getTop() - child.getTop()); // So it starts on top of the fab
				animateIn(i, child);
			}
		}
	}
	
	private void animateIn(int childIndex, View child) {
		// Delay plus duration is always 300 ms, so every child finishes together: index 2 waits
		// 100 ms and runs 200 ms. The index is the position in root, so the fab counts too.
		long delay = childIndex * 50; // Stagger
		child.animate()
			.alpha(1f)
			.scaleX(1f)
			.translationY(0)
			.setStartDelay(delay)
			.setDuration(animationDuration - delay)
			.withEndAction(null);
		
	}
	
	// Except in reverse
	private void animateOutChildren(final Runnable endAction) {
		// Only the first non-fab child receives the end action, and hook is then cleared so
		// dismiss runs once.
		Runnable hook = endAction;
		View fab = root.findViewById(R.id.floating_action_button);
		int childCount = root.getChildCount();
		for(int i=0; i<childCount; i++){
			View child = root.getChildAt(i);
			if(child != fab) {
				child.setPivotX(child.getWidth());
				animateOut(i, child, fab.getTop(), hook);
				hook = null;
			}
		}
	}

	private void animateOut(int childIndex, View child, int top, Runnable endAction) {
		// Reverse stagger: index 1 waits 250 ms and runs 50 ms, while index 4 waits 100 ms and
		// runs 200 ms. Each child ends at 300 ms, so the first child's end action fires when all
		// are done.
		long delay = animationDuration - childIndex * 50; // Stagger
		child.animate()
			.alpha(0f)
			.scaleX(0.1f)
			.translationY(top - child.getTop())
			.setStartDelay(delay)
			.setDuration(animationDuration - delay)
			.withEndAction(endAction);
	}
}
