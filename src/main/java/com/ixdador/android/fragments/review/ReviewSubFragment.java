/*
 * Lists the review steps; each carries whether it handles back presses itself and which step
 * follows it, and REVIEW_PREVIEW has no next step.
 */
package com.ixdador.android.fragments.review;

public enum ReviewSubFragment {
	REVIEW_PREVIEW(false, null), LOCATION_TAGS(true, REVIEW_PREVIEW), EDIT_RATINGS(
			false, REVIEW_PREVIEW);

	private boolean handleBackPress;
	private ReviewSubFragment nextSubFragment;

	private ReviewSubFragment(boolean handleBackPress,
			ReviewSubFragment nextSubFragment) {
		this.handleBackPress = handleBackPress;
		this.nextSubFragment = nextSubFragment;
	}

	public boolean isHandleBackPress() {
		return handleBackPress;
	}

	public ReviewSubFragment getNextSubFragment() {
		return nextSubFragment;
	}

}
