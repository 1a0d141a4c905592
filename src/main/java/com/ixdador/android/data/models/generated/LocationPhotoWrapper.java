/*
 * Holds a single LocationPhoto under the "photos" field, which is marked @Expose for Gson.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.Expose;

public class LocationPhotoWrapper {

	@Expose
	private LocationPhoto photos;

	public LocationPhoto getPhotos() {
		return photos;
	}

	public void setPhotos(LocationPhoto photos) {
		this.photos = photos;
	}
}
