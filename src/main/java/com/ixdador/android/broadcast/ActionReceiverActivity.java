/*
 * Turns a launching intent whose data URI path ends with the conversation constant into a
 * conversation search, and finishes on any other intent. onStart registers this activity on the
 * application bus and then posts a SEARCH_CONVERSATION BroadcastEvent carrying the URI fragment.
 * The bus delivers the event to this activity's own onBroadcastEvent, which opens SearchActivity
 * and closes this screen. Registration is tied to onStart and removal to onStop, so the subscriber
 * is only attached while the activity is started.
 */
package com.ixdador.android.broadcast;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AbstractBusRegistration;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.logging.Log;
import com.squareup.otto.Subscribe;

public class ActionReceiverActivity extends AppCompatActivity implements AbstractBusRegistration {

    private BroadcastEventType typeOfAction;
    private String key;
    private String data;
    /**
     * Built in the field initializer, before onCreate, so getPlannedBus must not depend on
     * activity state; here it only reads the application's static bus.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getBusRegistrationManager().registerForEventBus();
        Intent launchingIntent = getIntent();
        Uri dataURI = launchingIntent.getData();
        // An intent without data gives a null path, which falls through to the else branch and
        // finishes the activity.
        final String path = dataURI == null ? null : dataURI.getPath();

        Log.i("Broadcast",launchingIntent.toString());
        if(path != null && path.endsWith(getString(R.string.ixdador_broadcast_constants_conversation))){
            // The fragment is passed on decoded and becomes the search keyword.
            data = dataURI.getFragment();
            BroadcastEvent bEvent = new BroadcastEvent();
            bEvent.setExtra(data);
            bEvent.setType(BroadcastEventType.SEARCH_CONVERSATION);
            getBusRegistrationManager().getBus().post(bEvent);
            // Swaps in an empty intent so that a later onStart finds no data URI and finishes
            // instead of posting the same search again.
            setIntent(new Intent());
        }else{
            Log.i(getClass().toString(),path + "not handled");
            finish();
        }

    }



    /**
     * The event type is not checked, so any BroadcastEvent delivered while this activity is
     * registered launches a conversation search with its extra.
     */
    @Subscribe
    public void onBroadcastEvent(BroadcastEvent broadcastEvent){
        SearchActivity.Parameters.Builder searchBuilder = new SearchActivity.Parameters.Builder();
        searchBuilder.setMode(SearchActivity.Mode.CONVERSATION_ONLY);
        searchBuilder.setAutoSubmit(true);
        searchBuilder.setStartingKeyword(broadcastEvent.getExtra());
        SearchActivity.launchSearchActivity(ActionReceiverActivity.this, searchBuilder.parameters());
        finish();
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public EventBus getPlannedBus() {
        return IxdadorApplication.getBus();
    }

    @Override
    public void registerForEventBus() {
        getBusRegistrationManager().registerForEventBus();
    }

    @Override
    public void unregisterForEventBus() {
        getBusRegistrationManager().unregisterForEventBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so each start and stop cycle registers once and
        // unregisters once.
        getBusRegistrationManager().unregisterForEventBus();
    }
}
