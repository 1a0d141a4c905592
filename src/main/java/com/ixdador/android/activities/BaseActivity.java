/*
 * Base activity that can publish a tracking event whenever it resumes. A subclass sets the
 * callback; while it is null, onResume does nothing extra.
 */
package com.ixdador.android.activities;

import android.support.v7.app.AppCompatActivity;

import com.ixdador.android.eventtracking.CustomEventTrackerCallback;

public class BaseActivity extends AppCompatActivity {

    private CustomEventTrackerCallback activityLoadEventCallback = null;

    public CustomEventTrackerCallback getActivityLoadEventCallback() {
        return activityLoadEventCallback;
    }

    public void setActivityLoadEventCallback(CustomEventTrackerCallback activityLoadEventCallback) {
        this.activityLoadEventCallback = activityLoadEventCallback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Published on every resume, not just the first, so each return to the screen is recorded
        // again.
        if (activityLoadEventCallback != null) {
            activityLoadEventCallback.publishEvent();
        }
    }
}
