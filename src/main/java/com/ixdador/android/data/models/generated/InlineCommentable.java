/*
 * Describes an item that can carry a draft comment inline: its text, a chosen image Uri, a
 * temporary gallery Uri, the parent comment id, and whether photo selection is active.
 */
package com.ixdador.android.data.models.generated;

import android.net.Uri;

public interface InlineCommentable {

	public String getId();
	
	public String getOutgoingCommentText();
	public void setOutgoingCommentText(String value);
	
	public Uri getOutgoingCommentselectedImageUri();
	public void setOutgoingCommentselectedImageUri(Uri value);
	
	public String getParentCommentId();
	public void setParentCommentId(String value);
	
	public boolean isCommentToRoot();

	public Uri getOutgoingCommentTempGalleryUri();
	public void setOutgoingCommentTempGalleryUri(Uri value);
	
	public boolean isSelectforPhotoOption();
	public void setSelectforPhotoOption(boolean value);
}
