/*
 * Runs one Location through the platform Geocoder off the main thread, then hands the first
 * matching Address, an outcome code, the fix and a tag to a callback on the main thread.
 * doInBackground stores the outcome and the location in fields that onPostExecute later reads, so
 * those fields carry state between the two AsyncTask phases. The callback is either a direct
 * listener or an adapter that posts a ReverseGeocodingEvent to an EventBus, and setCallback can
 * replace it before delivery. A task built without a tag gets a number from a static counter.
 */
package com.ixdador.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixdador.android.bus.EventBus;
import com.ixdador.android.location.events.ReverseGeocodingEvent;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ReverseGeocodingTask extends AsyncTask<Location, Void, Address> {

    private static final String TAG = "RevGeoCode";

    /**
     * AtomicReference lets setCallback, called from any thread, be seen by onPostExecute.
     */
    protected final AtomicReference<ReverseGeocodingCallback> listener;
    protected final Context context;
    protected final Object tag;

    protected Location location;
    protected ReverseGeocodingCallback.Result result;
    /**
     * Shared by all tasks and pre-incremented, so the first generated tag is 1, boxed as a Long.
     */
    private static long TASK_ID = 0l;

    /**
     * The protected constructors leave the listener empty, so no result is delivered until
     * setCallback supplies one.
     */
    protected ReverseGeocodingTask(@NonNull Context context) {
        this(context, (Object)null);
    }

    protected ReverseGeocodingTask(@NonNull Context context, Object tag) {
        this.context = context;
        this.listener = new AtomicReference<>();
        if (tag == null)
            tag = (++TASK_ID);
        this.tag = tag;
    }

    public ReverseGeocodingTask(@NonNull Context context, @NonNull ReverseGeocodingCallback callback) {
        this(context, callback, null);
    }

	public ReverseGeocodingTask(@NonNull Context context, @NonNull EventBus eventBus) {
		this(context, new ReverseGeocodingCallbackTosser(eventBus), null);
	}

    public ReverseGeocodingTask(@NonNull Context context, @NonNull EventBus eventBus, Object tag) {
        this(context, new ReverseGeocodingCallbackTosser(eventBus), tag);
    }

    public ReverseGeocodingTask(@NonNull Context context, @NonNull ReverseGeocodingCallback callback, Object tag) {
        this.context = context;
        this.listener = new AtomicReference<>(callback);
        if (tag == null)
            tag = (++TASK_ID);
        this.tag = tag;
    }

    public static boolean canProcessLocation(Location location) {
		return (location != null && LocationUtils.canUtilizeReverseGeolocation());
	}

    /**
     * maxResults is 1, so at most the first address is used. The location field is set only after
     * the availability check passes, which means UNABLE_TO_PROCESS reports a null location.
     * Geocoder throws IOException on network or I/O failure and IllegalArgumentException for
     * out-of-range coordinates; the second case lands in the general Exception branch.
     */
    protected Address runProcess(Location location) {
        if (!canProcessLocation(location)) {
            result = ReverseGeocodingCallback.Result.UNABLE_TO_PROCESS;
            return (Address) null;
        }

        this.location = location;

        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addresses.size() > 0) {
                result = ReverseGeocodingCallback.Result.VALID_RESULT;
                return addresses.get(0);
            }

            result = ReverseGeocodingCallback.Result.NOT_FOUND;
        } catch (IOException e) {
            result = ReverseGeocodingCallback.Result.UNABLE_TO_PROCESS_EXCEPTION;
            Log.e(TAG, "IOException while reverse geocoding " + location, e);
        } catch (Exception e) {
            result = ReverseGeocodingCallback.Result.UNABLE_TO_PROCESS_EXCEPTION;
	        Log.e(TAG, "Exception while reverse geocoding " + location, e);
        }

        // Each path above sets result before this point.
        assert result != null;
        return null;
    }

    @Override
    protected Address doInBackground(@NonNull Location... locations) {
        // Exactly one location is accepted. No location throws IllegalArgumentException, and more
        // than one throws NotYetImplementedException.
        switch (locations.length) {
            case 0:
                throw new IllegalArgumentException("You must supply at least one location.");
            case 1:
                return runProcess(locations[0]);
            default:
                //TODO: support this
                throw new NotYetImplementedUtilities.NotYetImplementedException("Multiple locations are not yet supported.", new IllegalArgumentException("Too many locations provided."));
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        // The listener is read at delivery time, so the latest setCallback value is used. Without
        // one, the result is dropped.
        ReverseGeocodingCallback callback = listener.get();
        if (callback != null) {
            callback.onGeocodingResult(result, location, address, tag);
        }
    }

    public void setCallback(@NonNull ReverseGeocodingCallback listener) {
        this.listener.set(listener);
    }


    /**
     * Adapts the callback to the EventBus. Because onPostExecute calls it, the event is posted
     * from the main thread.
     */
    private static class ReverseGeocodingCallbackTosser implements ReverseGeocodingCallback {

        private final EventBus bus;

        public ReverseGeocodingCallbackTosser(EventBus bus) {
            this.bus = bus;
        }

        @Override
        public void onGeocodingResult(Result result, Location location, Address address, Object tag) {
            ReverseGeocodingEvent evt = new ReverseGeocodingEventImpl(result, location, address, tag);
            Log.d(TAG + "Tosser", "Tossing event " + evt);
            bus.post(evt);
        }

        /**
         * A concrete subclass that only forwards its arguments to ReverseGeocodingEvent's
         * constructor, so the adapter can create event instances.
         */
        public static class ReverseGeocodingEventImpl extends ReverseGeocodingEvent {
            protected ReverseGeocodingEventImpl(Result result, Location location, Address address, Object asyncTaskTag) {
                super(result, location, address, asyncTaskTag);
            }
        }
    }

}
