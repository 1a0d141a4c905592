/*
 * Shared base for the app's support-library fragments: it ties each fragment to the application
 * event bus across its lifecycle, fires an optional load-tracking event on every resume, and hands
 * parsed data URIs to subclasses. The bus manager comes from the subclass's
 * getBusRegistrationManager, so it must be non-null by the time onAttach runs. processDataUri
 * handles a URI at once when the fragment is visible; otherwise it stores the URI in ixdadorUri,
 * and onResume handles it until it is marked consumed. hudCallback wraps network callbacks so
 * subclasses can plug loading and failure UI into three no-op hooks.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixdador.android.AbstractBusRegistration;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.data.utils.UriProcessor;
import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.events.FragmentAttachedEvent;
import com.ixdador.android.events.FragmentStartedEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.DroidUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseFragment extends Fragment implements AbstractBusRegistration, DroidUtils.ExtendedClassData
{

    protected Context context;

    /**
     * When non-null, its publishEvent runs on every onResume, so a fragment that resumes several
     * times reports the load each time.
     */
    private CustomEventTrackerCallback fragmentLoadEventCallback = null;
    /** Allow Fragment to bundle data to pass between activities */
    protected Bundle extendedClassData = new Bundle();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The Activity is kept in context after detach, because onDetach here does not clear it,
        // unlike in BaseListFragment.
        context = activity;
        getBusRegistrationManager().getBus().post(new FragmentAttachedEvent(this));
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Publish the Event since it's been loaded.
        if(fragmentLoadEventCallback != null) {
            fragmentLoadEventCallback.publishEvent();
        }

        // Handles a URI that processDataUri stored while the fragment was not visible. The
        // consumed check stops a later resume from handling the same URI again, provided
        // processUri marks it consumed.
        if(ixdadorUri != null && !ixdadorUri.hasBeenConsumed())
            processUri(ixdadorUri);

    }

    /**
     * Hook for subclasses to attach an event tracker.
     */
    public void attachEventTracker(){
    	//This method is overridden
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            Log.d(getClass().getSimpleName(), "this fragment is now visible");
        else
            Log.d(getClass().getSimpleName(), "this fragment is now invisible");
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        android.util.Log.d(getClass().getSimpleName(), "Hidden : " + hidden);
        if (hidden)
            Log.d(getClass().getSimpleName(), "this fragment is now hidden");
        else
            Log.d(getClass().getSimpleName(), "this fragment is now not hidden");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration happens before the started event is posted, so this fragment's own handlers
        // are already on the bus when FragmentStartedEvent goes out. onStop undoes it, so the
        // fragment is subscribed only between start and stop.
        getBusRegistrationManager().registerForEventBus();
        getBusRegistrationManager().getBus().post(new FragmentStartedEvent(this));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        getBusRegistrationManager().unregisterForEventBus();
    }

    ////// AbstractBusRegistration ///////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public EventBus getPlannedBus()
    {
        return IxdadorApplication.getBus();
    }

    @Override
    public void registerForEventBus()
    {
        getBusRegistrationManager().registerForEventBus();
    }

    @Override
    public void unregisterForEventBus()
    {
        getBusRegistrationManager().unregisterForEventBus();
    }

    ////// Ixdador Uri ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected IxdadorUri ixdadorUri;

    public void processUri(IxdadorUri dataUri)
    {
        // The default throws, so any subclass that can receive a data URI must override this.
        // Otherwise onResume with a pending URI, or processDataUri on a visible fragment, ends in
        // a RuntimeException.
        throw new RuntimeException("This class has not been outfitted to handle Ixdador data Uris.");
    }

    public final void processDataUri(Uri dataUri)
    {
        Log.d(getClass().getSimpleName(), "processDataUri => " + dataUri);

        //if not being recreated
        if (!isRemoving())
        {
            // Parsing is skipped while the fragment is being removed, so the URI stored earlier,
            // possibly null, stays in place.
            ixdadorUri = UriProcessor.parse(dataUri);
            Log.d(getClass().getSimpleName(), "ixdadorUri => " + ixdadorUri);
        }

        boolean isVisible = isVisible();

        Log.d(getClass().getSimpleName(), "processDataUri Immediately Processing => " + (isVisible ? "Y" : "N"));
        // A fragment that is not visible keeps the URI for onResume instead of handling it now.
        if (isVisible)
            processUri(ixdadorUri);
    }

    ////// Loading HUD ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void showLoadingHud(){/* no operation */}

    protected void hideLoadingHud(){/* no operation */}

    protected void showFailureDialog(){/* no operation */}


    ////// Extended Data //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final Bundle getExtendedClassDataCopy()
    {
        // Returns a new Bundle filled from the stored data, so a caller that adds or removes keys
        // on it leaves this fragment's bundle unchanged.
        return new Bundle(extendedClassData);
    }

    @Override
    public final <T> void putExtendedClassData(String key, T object)
    {
        DroidUtils.omniPut(extendedClassData, key, object);
    }

    ////// Ixdador Callback ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /** Wraps a callback into a small layer callback where the loading HUDs and the failure Dialogs are abstracted away from view. */
    protected <T> Callback<T> hudCallback(final Callback<T> callback)
    {
        Callback<T> result = new Callback<T>()
        {
            @Override
            public void preExecute()
            {
                callback.preExecute();
                // The wrapped callback runs first and the HUD hook second, and success and failure
                // keep the same order.
                showLoadingHud();
            }

            @Override
            public void success(T object, Response response)
            {
                callback.success(object, response);
                hideLoadingHud();
            }

            @Override
            public void failure(RetrofitError error)
            {
                callback.failure(error);
                hideLoadingHud();
                // A failure hides the HUD before the failure dialog hook runs.
                showFailureDialog();
            }
        };

        // preExecute runs as soon as the wrapper is built, so the wrapped callback's preExecute
        // and showLoadingHud fire at wrap time, not when the caller later uses the result.
        result.preExecute();
        return result;
    }

    /**
     * Replaces any earlier tracker. Passing null stops the event that onResume publishes.
     */
    public void setFragmentLoadEventCallback(CustomEventTrackerCallback fragmentLoadEventCallback) {
        this.fragmentLoadEventCallback = fragmentLoadEventCallback;
    }
}
