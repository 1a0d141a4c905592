package com.ixdador.android.fragments.fab;

/**
 * Definition of the actions that can be taken from a floatingActionButton
 */
public enum FabEventType {
	/**
	 * Each constant is posted by exactly one menu item in FloatingActionDialogFragment.
	 */
	PRAISE_SOMEONE, 
	CREATE_REVIEW, 
	START_CONVERSATION, CREATE_GROUP, SEND_MESSAGE
}
