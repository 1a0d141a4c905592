/*
 * Base for the review sub-screens. It holds the MobileReviewAdapter being edited, writes it into
 * the instance-state Bundle as a string, reads it back in onCreate, and returns it from
 * provideAmendedContent. On attach it takes the host activity as navigation listener, toolbar host
 * and cancellation listener, and drops them on detach. On every start it tells the navigation
 * listener which ReviewSubFragment this screen is, as subclasses set through setReviewSubFragment.
 */
package com.ixdador.android.fragments.review;

import android.app.Activity;
import android.os.Bundle;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.BaseFrameParameters;
import com.ixdador.android.activities.IxdadorToolbarHost;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.SubFragmentContentProvider;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

public abstract class BaseReviewFragment extends BaseFragment implements SubFragmentContentProvider<MobileReviewAdapter> {

    public static final String ARG_REVIEW_ADAPTER = "review_adapter";

    private BusRegistrationManager busRegistrationManager;
    private SubFragmentNavigationListener navigationListener;
    private IxdadorToolbarHost toolbarHost;
    private ReviewCancellationListener cancellationListener;
    private BaseFrameParameters frameParameters;

    private MobileReviewAdapter reviewAdapter;
    private ReviewSubFragment reviewSubFragment;

    public BaseReviewFragment() {
        super();
        // Built in the constructor, so it exists before any lifecycle callback asks for it.
        busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SubFragmentNavigationListener, IxdadorToolbarHost and
        // ReviewCancellationListener. Otherwise these casts throw ClassCastException on attach.
        this.navigationListener = (SubFragmentNavigationListener) activity;
        this.toolbarHost = (IxdadorToolbarHost) activity;
        this.cancellationListener = (ReviewCancellationListener) activity;
        // Rebuilt on every attach, before onCreate runs, so subclasses can set the title and
        // navigation text on it in their onCreate.
        frameParameters = new BaseFrameParameters(null, null, getResources().getDrawable(R.drawable.ic_back));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restore fills the adapter here; on first creation it stays null until a subclass
        // or caller sets it.
        if (savedInstanceState != null) {
            //restoring after the fragment's state was saved
            String serializedAdapter = savedInstanceState.getString(ARG_REVIEW_ADAPTER);
            this.reviewAdapter = POJOUtils.fromSerializable(serializedAdapter, MobileReviewAdapter.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads, so the adapter survives the fragment
        // being recreated.
        outState.putString(ARG_REVIEW_ADAPTER, POJOUtils.toSerializable(reviewAdapter));
    }

    @Override
    public void onStart() {
        super.onStart();
        //always re-set the current sub fragment whenever we are navigated to.
        navigationListener.setCurrentSubFragment(reviewSubFragment);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the getters return null, so code running outside attach and detach must not
        // use them.
        this.navigationListener = null;
        this.toolbarHost = null;
        this.cancellationListener = null;
    }

    @Override
    public BaseFrameParameters provideBaseFrameParameters() {
        return frameParameters;
    }

    /* SubFragmentContentProvider */

    @Override
    public MobileReviewAdapter provideAmendedContent() {
        return reviewAdapter;
    }

    /* Getters/Setters */

    public void setReviewSubFragment(ReviewSubFragment reviewSubFragment) {
        this.reviewSubFragment = reviewSubFragment;
    }

    public MobileReviewAdapter getReviewAdapter() {
        return reviewAdapter;
    }

    public void setReviewAdapter(MobileReviewAdapter reviewAdapter) {
        this.reviewAdapter = reviewAdapter;
    }

    public BaseFrameParameters getFrameParameters() {
        return frameParameters;
    }

    public SubFragmentNavigationListener getNavigationListener() {
        return navigationListener;
    }

    public IxdadorToolbarHost getToolbarHost() {
        return toolbarHost;
    }

    public ReviewCancellationListener getCancellationListener() {
        return cancellationListener;
    }

    /* Internal interfaces */

    public interface SubFragmentNavigationListener {

        /**
         * BaseReviewFragment calls this from every onStart with the screen now shown.
         */
        public void setCurrentSubFragment(ReviewSubFragment subFragmentPayload);

        public void overrideBaseControl(ReviewSubFragment subFragmentPayload);
    }
}
