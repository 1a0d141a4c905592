/*
 * ListFragment counterpart of BaseFragment: it keeps the fragment registered on the application
 * event bus between onStart and onStop, posts the attach and start events, and publishes the
 * optional load-tracking event on every resume. It has no data-URI handling and no loading HUD, so
 * its hudCallback only adds a failure-dialog hook after the wrapped callback's failure. The bus
 * manager comes from the subclass's getBusRegistrationManager and is used from onAttach onward.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ListFragment;

import com.ixdador.android.AbstractBusRegistration;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.events.FragmentAttachedEvent;
import com.ixdador.android.events.FragmentStartedEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.net.service.Callback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseListFragment extends ListFragment implements AbstractBusRegistration
{
    protected Context context;

    /**
     * When set, its publishEvent runs on each onResume, and each call starts the tracker's own
     * publishing thread.
     */
    private CustomEventTrackerCallback fragmentLoadEventCallback = null;

    @Override
    public void onResume()
    {
        super.onResume();
        if(fragmentLoadEventCallback != null)
            fragmentLoadEventCallback.publishEvent();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = activity;
        // Posted once context holds the Activity, so subscribers receive a fragment that is
        // already attached.
        getBusRegistrationManager().getBus().post(new FragmentAttachedEvent(this));
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment holds no Activity after detach. context stays null until the
        // next onAttach.
        context = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registers before posting, so this fragment's own handlers are on the bus when
        // FragmentStartedEvent is sent.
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

    ////// Ixdador Callback ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void showFailureDialog()
    {/* no operation */}

    /** Wraps a callback into a small layer callback where the failure Dialogs are abstracted away from view. */
    protected <T> Callback<T> hudCallback(final Callback<T> callback)
    {
        Callback<T> result = new Callback<T>()
        {
            @Override
            public void preExecute()
            {
                callback.preExecute();
            }

            @Override
            public void success(T object, Response response)
            {
                // Success and preExecute pass straight through with nothing added.
                callback.success(object, response);
            }

            @Override
            public void failure(RetrofitError error)
            {
                callback.failure(error);
                // A failure runs the wrapped callback first and then the dialog hook, which does
                // nothing unless a subclass overrides it.
                showFailureDialog();
            }
        };

        // preExecute is called once here, at wrap time, so the caller does not call it again.
        result.preExecute();
        return result;
    }

    /**
     * Replaces any earlier tracker. Passing null turns off publishing on resume.
     */
    public void setFragmentLoadEventCallback(CustomEventTrackerCallback fragmentLoadEventCallback) {
        this.fragmentLoadEventCallback = fragmentLoadEventCallback;
    }
}
