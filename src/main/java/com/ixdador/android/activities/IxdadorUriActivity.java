/*
 * Entry activity for incoming URIs: each onStart logs how the data URI is classified and parsed,
 * then hands it to the splash screen through generateIntent, which stores it as the actionable
 * URI. It then finishes.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.utils.UriProcessor;
import com.ixdador.android.logging.Log;

public class IxdadorUriActivity extends Activity {

    /**
     * These persistable-state overrides only forward to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {

        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {

        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {

        super.onStart();

        Uri uri = getIntent().getData();

        // The parse here only feeds the log message; generateIntent parses the same URI again.
        Log.d(getClass().getSimpleName(),
              String.format("Processing URI: Status => %s, Payload => %s.",
                            UriProcessor.debugTypeDetermination(uri),
                            UriProcessor.parse(uri)));

        startUriFlow(uri);
    }

    private boolean isValidUri() {

        return UriProcessor.isValidUri(getIntent().getData());
    }

    private boolean hasUserAccount() {

        return AccountUtils.getAccount(this) != null;
    }

    private void startUriFlow(Uri targetUri) {

        Log.d(getClass().getSimpleName(), "Starting URI Flow.");

        startTopLevelActivity(IxdadorSplashActivity.generateIntent(this, getIntent().getData()));
    }

    private void startNoUserFlow() {

        Log.d(getClass().getSimpleName(), "Skipping URI Flow, no user.");

        startTopLevelActivity(IxdadorSplashActivity.generateIntent(this));
    }

    /**
     * Starts the target as the root of a new task, clearing activities above any existing
     * instance, then finishes so this activity stays off the back stack.
     */
    private void startTopLevelActivity(Intent intent){

        intent.setFlags(

                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

        finish();
    }
}
