/*
 * Splash screen that waits SPLASH_DURATION and then opens MainActivity, or on first run shows a
 * get-started layout whose button opens it instead. generateIntent parses any incoming URI and
 * stores it application-wide as the actionable URI, tagged as coming from a push or a plain URI,
 * before returning the intent. A flag kept in DeepLinkActivity decides whether this screen starts
 * MainActivity or leaves a pending notification to DeepLinkActivity.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.ActionableUriChangedEvent;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.applink.deeplink.DeepLinkActivity;
import com.ixdador.android.data.utils.UriProcessor;
import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.eventtracking.ApplicationEvents;
import com.ixdador.android.pns.PNSReceiver;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.Preferences;

public class IxdadorSplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the next screen is chosen.
     */
    public static final int SPLASH_DURATION = 2000;
    private View            getStartedLayout;
    private Handler         splashHandler;

    public static Intent generateIntent(Activity callingActivity, Uri uri) {

        Intent intent = new Intent(callingActivity, IxdadorSplashActivity.class);
        boolean isFromPNS = PNSReceiver.isFromPNS(callingActivity);
        // Null or blank URIs store nothing; the returned intent is the same either way.
        if (uri != null && uri.toString().trim().length() > 0) {
            IxdadorUri actionableUri = UriProcessor.parse(uri);
            IxdadorApplication.setActionableUri(actionableUri, isFromPNS ? ActionableUriChangedEvent.Source.PNS_GCM : ActionableUriChangedEvent.Source.URI);
        }

        return intent;
    }

    public static Intent generateIntent(Activity callingActivity) {

        return generateIntent(callingActivity, null);
    }

    static {

        // Runs once when the class loads, before this screen inflates any layout, so vector
        // drawables can be used from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A push opened earlier in this process was handled then; only one opened while this
        // screen waits is left to DeepLinkActivity.
        DeepLinkActivity.isPendingNotification(true);

        setContentView(R.layout.activity_ixdador_splash);

        getStartedLayout = findViewById(R.id.get_started_layout);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splashHandler = new Handler();
        // After 2000 ms this runnable chooses the next screen; onDestroy removes it so it never
        // fires once the activity is gone.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isUserOnboardingComplete()) {

                    // if notification is onboard then let deep link activity take care of it now
                    if(!DeepLinkActivity.isPendingNotification(false)) {
                        Intent intent = new Intent(IxdadorSplashActivity.this,
                                MainActivity.class);
                        // A link opened over a running MainActivity returns to it (singleTop),
                        // which has already taken the link, instead of stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                    } else {
                        DeepLinkActivity.isPendingNotification(true);
                    }

                    // Once onboarding is complete the splash finishes on both branches.
                    finish();

                } else {

                    showGetStartedLayout();
                }
            }
        }, SPLASH_DURATION);

        setActivityLoadEventCallback(new ApplicationEvents.APP_SPLASH(getClass().getSimpleName()));
    }

    @Override
    protected void onDestroy() {

        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Reads the flag and then always stores true, so it returns false only while the preference is
     * unset or false (the first run) and true on later runs; each call has that side effect.
     */
    private boolean isUserOnboardingComplete(){

        boolean onboardingFlag =

                Preferences.getPreference(R.string.show_splash_button, false);

        Preferences.putPreferenceBoolean(R.string.show_splash_button, true);

        return onboardingFlag;
    }

    /**
     * Fonts and the button are set up first, and the layout becomes visible only at the end.
     */
    private void showGetStartedLayout(){

        FontChanger.changeTypeface(this, getStartedLayout.findViewById(R.id.welcome_text), "Roboto-Light.ttf");
        FontChanger.changeTypeface(this, getStartedLayout.findViewById(R.id.prompt_text), "Roboto-Regular.ttf");

        Button getStartedButton = (Button) getStartedLayout.findViewById(R.id.get_started_button);
        FontChanger.changeTypeface(this, getStartedButton, "Roboto-Medium.ttf");

        getStartedButton.setOnClickListener(

            new View.OnClickListener() {

                @Override public void onClick(View v) {

                    // No CLEAR_TOP flag here, unlike the delayed path.
                    Intent intent = new Intent(IxdadorSplashActivity.this, MainActivity.class);
                    startActivity(intent);

                    finish();
                }
            }
        );

        getStartedLayout.setVisibility(View.VISIBLE);
    }
}
