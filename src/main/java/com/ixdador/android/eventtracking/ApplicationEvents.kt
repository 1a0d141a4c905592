/*
 * Defines app-level tracking events (login page shown, splash, login success, logout, launch) as
 * subclasses of CustomEventTrackerCallback. Each passes its source and a PUBLISH_STATUS to the
 * base constructor. Each event takes its name from the private strings in this object:
 * getEventName(true) gives the short name and getEventName(false) the reportable one, so the
 * caller picks the variant for each destination. Every event returns EMPTY from getEventValue.
 * setEventValue stores the given JSON in the inherited values field and hands it back, and
 * setEventSource overwrites the source given at construction.
 */
package com.ixdador.android.eventtracking

object ApplicationEvents {

    /**
     * Short names, returned when getEventName is called with true; the reportable_ strings below
     * are returned for false. These are private var, so only code inside this object can read or
     * change them.
     */
    private var app_login_page_view: String ="app_login_page_view"
    private var app_splash_screen: String ="app_splash_screen"
    private var user_login_success: String ="user_login_success"
    private var user_logout: String ="user_logout"
    private var reportable_app_login_page_view: String ="IxdadorMobileAppLoginShown"
    /**
     * Same text as app_splash_screen, so APP_SPLASH yields one name whichever flag is passed.
     */
    private var reportable_app_splash_screen: String ="app_splash_screen"
    private var reportable_user_login_success: String ="IxdadorMobileAppAccountCreated"
    private var reportable_app_launch: String ="IxdadorMobileAppLaunchInformation"
    private var reportable_user_logout: String ="IxdadorMobileAppAccountRemoved"

    /**
     * Published only under PUBLISH_TO_URBAN_AIRSHIP, unlike login and logout, which use
     * PUBLISH_TO_ALL.
     */
    class APP_LOGIN_VIEW(source: String) :
        CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) app_login_page_view else reportable_app_login_page_view
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json : String) : String {
            // Replaces any previously stored JSON. The returned string is that same stored value,
            // not the result of getEventValue, which stays EMPTY.
            values = json
            return values
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

    }
    class APP_SPLASH(source: String) :
        CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP) {

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) app_splash_screen else reportable_app_splash_screen
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json : String) : String {
            values = json
            return values
        }
    }

    class APP_LOGIN(source: String) :
        CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) user_login_success else reportable_user_login_success
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json : String) : String {
            values = json
            return values
        }
    }

    class APP_LOGOUT(source: String) :
        CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) user_logout else reportable_user_logout
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventValue(): String {
            return EMPTY
        }


        override fun setEventValue(json : String) : String {
            values = json
            return values
        }
    }

    /**
     * Uses PUBLISH_TO_REPORTABLE_API and has no short-name counterpart, so getEventName ignores
     * isUAEvent and always returns reportable_app_launch.
     */
    class APP_LAUNCH(source: String) :
        CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {

        override fun getEventName(isUAEvent: Boolean): String {
            return reportable_app_launch
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json : String) : String {
            values = json
            return values
        }
    }
}
