/*
 * Keeps an ordered list of location photos in which index 0 is the cover, plus caption choices and
 * a caption hint that fall back to app string resources when not given. Photos are found by id
 * through a linear scan. An edit is made on a separate photo held in undergoingEditPhoto, which
 * onPhotoEditsSubmitted writes back over the listed photo with the same id.
 */
package com.ixdador.android.data.models;

import android.content.res.Resources;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.LocationPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoGallery implements Serializable{
    /**
     * Index 0 is the cover, and new photos go to index 1 so they never displace it.
     */
    private static final int COVER_PHOTO_POSITION                          =0;
    private static final int NEW_PHOTO_POSITION                            =1;
    private ArrayList<LocationPhoto> photos;
    /**
     * Holds the edited copy until onPhotoEditsSubmitted swaps it into the list and clears it.
     */
    private LocationPhoto undergoingEditPhoto;
    private ArrayList<String> captions;
    private String captionHint;

    public PhotoGallery() {
        this(null, null, null);
    }

    public PhotoGallery(String captionHint) {
        this(null, null, captionHint);
    }

    public PhotoGallery(ArrayList<LocationPhoto> photos, String captionHint) {
        this(photos, null, captionHint);
    }

    /**
     * Each null argument is replaced by its default. The stock captions and hint are read through
     * IxdadorApplication's app context, so that context must exist at construction.
     */
    public PhotoGallery(ArrayList<LocationPhoto> photos, ArrayList<String> captions, String captionHint) {
        this.photos=photos!=null ? photos : new ArrayList<LocationPhoto>();
        this.captions=captions!=null ? captions : getDefaultStockCaptions();
        this.captionHint=captionHint!=null ? captionHint : getDefaultCaptionHint();
    }

    public void onPhotoEditsSubmitted() {
        if(undergoingEditPhoto!=null) {
            // The position is looked up by id, so the edited photo must share its id with a photo
            // already in the list.
            final int pos=getPhotoPosition(undergoingEditPhoto.getId());
            photos.set(pos, undergoingEditPhoto);
            undergoingEditPhoto=null;
        }
    }

    public void addNewPhoto(LocationPhoto photo) {
        // Example: [A, B] plus C gives [A, C, B], while an empty list gets C at index 0, making it
        // the cover.
        final int position=photos.isEmpty() ? COVER_PHOTO_POSITION : NEW_PHOTO_POSITION;
        photos.add(position, photo);
    }

    public boolean isCoverPhoto(LocationPhoto photo) {
        return getPhotoPosition(photo.getId())==COVER_PHOTO_POSITION;
    }

    public void setAsCoverPhoto(int photoPosition) {
        // Removing, then reinserting at 0, shifts the earlier photos up by one: [A, B, C] with
        // position 2 gives [C, A, B].
        LocationPhoto photo=photos.remove(photoPosition);
        photos.add(COVER_PHOTO_POSITION, photo);
    }

    public void setAsCoverPhoto(LocationPhoto photo) {
        setAsCoverPhoto(getPhotoPosition(photo.getId()));
    }

    public void deletePhoto(int position) {
        photos.remove(position);
    }

    public void deletePhoto(String photoId) {
        final int position=getPhotoPosition(photoId);
        if(position>=0)
            deletePhoto(position);
    }

    /**
     * Compares ids with equals in list order and returns the first match, or -1 when none matches.
     */
    public int getPhotoPosition(String photoId) {
        final int num=photos.size();
        for(int i=0; i<num; ++i) {
            if(photos.get(i).getId().equals(photoId))
                return i;
        }
        return -1;
    }

    public LocationPhoto getPhoto(String photoId) {
        LocationPhoto retVal=null;
        final int pos=getPhotoPosition(photoId);
        if(pos>=0)
            retVal=photos.get(pos);
        return retVal;
    }

    private ArrayList<String> getDefaultStockCaptions() {
        Resources resources=IxdadorApplication.getAppContext().getResources();
        String[] array=resources.getStringArray(R.array.location_photo_captions);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size view.
        ArrayList<String> retVal=new ArrayList<String>(Arrays.asList(array));
        return retVal;
    }

    private String getDefaultCaptionHint() {
        return IxdadorApplication.getAppContext().getResources().getString(R.string.review_gallery_edit_caption_hint);
    }

    public ArrayList<LocationPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<LocationPhoto> photos) {
        this.photos = photos;
    }

    public LocationPhoto getUndergoingEditPhoto() {
        return undergoingEditPhoto;
    }

    public void setUndergoingEditPhoto(LocationPhoto undergoingEditPhoto) {
        this.undergoingEditPhoto = undergoingEditPhoto;
    }

    public ArrayList<String> getCaptions() {
        return captions;
    }

    public void setCaptions(ArrayList<String> captions) {
        this.captions = captions;
    }

    public String getCaptionHint() {
        return captionHint;
    }

    public void setCaptionHint(String captionHint) {
        this.captionHint = captionHint;
    }
}
