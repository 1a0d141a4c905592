/*
 * Pairs an image URL with a caption object for one photo of a company location, and builds a fixed
 * sample set of such photos. Unlike the sibling models, its fields carry no @Expose annotation.
 */
package com.ixdador.android.data.models.deprecated;

import com.ixdador.android.data.models.NetObject;

import java.util.ArrayList;

/**
 * container class for one of a company location's photos
 */
@Deprecated
public class LocationPhoto extends NetObject {

	private String imageUrl;
	/**
	 * The caption is wrapped in its own type rather than held as a String, and stays null until
	 * setCaption is called.
	 */
	private Caption caption;

	/**
	 * Static nested class, so a Caption can be built on its own without an enclosing photo, as
	 * getMockPhotoSet does.
	 */
	public static class Caption {

		private String captionText;

		public Caption(String c) {
			captionText = c;
		}

		public String getCaptionText() {
			return captionText;
		}

		public void setCaptionText(String captionStr) {
			this.captionText = captionStr;
		}

	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Caption getCaption() {
		return caption;
	}

	public void setCaption(Caption capt) {
		caption = capt;
	}

	/**
	 * returns an arraylist of photos to be used as a mock
	 * 
	 * @return arraylist of locationphotos
	 */
	public static ArrayList<LocationPhoto> getMockPhotoSet() {
		// Builds four photos with ids "0" to "3" in list order, each getting its id through setId
		// from NetObject, a hard-coded image URL and a new Caption; each call returns fresh
		// objects, so callers may change them without affecting later calls.
		ArrayList<LocationPhoto> photos = new ArrayList<LocationPhoto>();
		LocationPhoto photo1 = new LocationPhoto();
		photo1.setId("0");
		photo1.setImageUrl("https://poolhouse.s3.amazonaws.com/blog-assets-two/2014/08/corgicute.jpg");
		photo1.setCaption(new LocationPhoto.Caption("My manager was fantastic!"));
		photos.add(photo1);

		LocationPhoto photo2 = new LocationPhoto();
		photo2.setId("1");
		photo2.setImageUrl("http://photos.example/images/corgi+three.jpg");
		photo2.setCaption(new LocationPhoto.Caption("I had so much fun hanging out with my coworkers"));
		photos.add(photo2);

		LocationPhoto photo3 = new LocationPhoto();
		photo3.setId("2");
		photo3.setImageUrl("http://gallery.example/images/Corgi0002.jpg");
		photo3.setCaption(new LocationPhoto.Caption("Our boss made us come to work, even when it was snowing"));
		photos.add(photo3);

		LocationPhoto photo4 = new LocationPhoto();
		photo4.setId("3");
		photo4.setImageUrl("http://www.wallcoo.net/animal/Pembroke_Welsh_Corgi/wallpapers/1280x1024/wallcoo.com_Pembroke_Welsh_Corgi_picture_85487.jpg");
		photo4.setCaption(new LocationPhoto.Caption("My job took me to lots of exotic places"));
		photos.add(photo4);

		return photos;
	}

}
