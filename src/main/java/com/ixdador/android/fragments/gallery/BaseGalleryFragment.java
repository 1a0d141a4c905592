package com.ixdador.android.fragments.gallery;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.BaseFrameParameters;
import com.ixdador.android.activities.IxdadorGalleryActivity;
import com.ixdador.android.activities.IxdadorToolbarHost;
import com.ixdador.android.data.models.PhotoGallery;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.fragments.SubFragmentContentProvider;

/**
 * Base gallery fragment as a starting point for others
 */
public class BaseGalleryFragment extends Fragment implements SubFragmentContentProvider<PhotoGallery> {

	// Arguments
	private final static int DEFAULT_NAVIGATION_TEXT_RES_ID = R.string.done_button;
	protected final static String ARG_GALLERY = "gallery";
	public final static String ARG_MODE = "mode";
	
	// State and data
	protected GallerySubFragment gallerySubFragment;
	protected PhotoGallery gallery;
	protected IxdadorGalleryActivity.Mode mode;
	
	// Listeners
	protected SubFragmentNavigationListener navigationListener;
	protected PhotoEditedListener photoEditedListener;
	protected IxdadorToolbarHost toolbarHost;
	
	// Local data
	protected Context context;
	protected BaseFrameParameters frameParameters;
	
	/**
	 * The host activity must implement all three listener interfaces, or these casts throw on
	 * attach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Save context
		this.context = (Context)activity;
		
		// Listeners
		navigationListener = (SubFragmentNavigationListener)activity;
		photoEditedListener = (PhotoEditedListener)activity;
		toolbarHost = (IxdadorToolbarHost)activity;
		
		// Set up this default states
		frameParameters = new BaseFrameParameters(null, getResources().getString(DEFAULT_NAVIGATION_TEXT_RES_ID), null);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registers gallerySubFragment on every start. The field is not assigned in this class, so
		// it is whatever a subclass set, or null.
		navigationListener.setCurrentSubFragment(gallerySubFragment);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Activity references are dropped so the fragment keeps none after detach; the listeners
		// are null until the next attach.
		context = null;
		navigationListener = null;
		photoEditedListener = null;
		toolbarHost = null;
	}

	/**
	 * Stored as given; provideAmendedContent returns this same object.
	 */
	public void setGallery(PhotoGallery gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public  BaseFrameParameters provideBaseFrameParameters() {
		return frameParameters;
	}
	
	@Override
	public PhotoGallery provideAmendedContent() {
		return gallery;
	}
	
	// Listener interface
	public interface SubFragmentNavigationListener {
		// Flips out the current gallery fragment
		public void setCurrentSubFragment(GallerySubFragment fragment);
		// Flips out the control from the currently shown subfragment and overrides the default
		public void overrideBaseControl(GallerySubFragment fragment);
		// Signals when the add photos button is clicked
		public void addPhotoToGallery();
	}
	
	public interface PhotoEditedListener {
		// Notifies when a gallery photo was edited
		public void galleryPhotoEdited(LocationPhoto photo, boolean isOper);
	}
}
