/*
 * Defines three callbacks that extend CustomEventTrackerCallback with
 * PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP. Each one names its event with a single fixed private
 * string from the enclosing object. getEventName ignores its isUAEvent flag, so the same name
 * comes back either way. The two config-update classes also turn a Boolean given at construction
 * into an Int field. As in the search callbacks, setEventValue stores the JSON and returns it, and
 * getEventValue returns EMPTY.
 */
package com.ixdador.android.eventtracking

object UrbanAirshipConfigUpdateEvent {

    // Urban Airship
    private var actionUserRegisteration = "user_reg"

    private var sourceEventAppStart = "opted_in_from_app_start"
    private var sourceEventPreferenceScreen = "opted_in_from_settings_screen"

    class CONFIG_UPDATE_APP_STARTUP : CustomEventTrackerCallback {

        internal var eventValue: Int = 0

        internal constructor(source: String, eventVal: Boolean) : super(source, PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP) {
            // Maps the flag to an integer: true becomes 1 and false becomes 0.
            eventValue = if (eventVal) 1 else 0
        }

        /**
         * Being private, this constructor can only be called from inside the class, and it leaves
         * eventValue at its initial 0.
         */
        private constructor(source: String) : super(source, PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP) {
        }

        override fun getEventName(isUAEvent: Boolean): String {
            return sourceEventAppStart
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }
    }

    class CONFIG_UPDATE_PREFERENCE : CustomEventTrackerCallback {

        internal var eventValue: Int = 0

        internal constructor(source: String, eventVal: Boolean) : super(source, PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP) {
            eventValue = if (eventVal) 1 else 0
        }

        private constructor(source: String) : super(source, PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP) {
        }

        /**
         * Returns opted_in_from_settings_screen whether isUAEvent is true or false.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return sourceEventPreferenceScreen
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }
    }

    class ACTION_USER_REGISTERATION(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP) {

        /**
         * Returns user_reg for both values of isUAEvent.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return actionUserRegisteration
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }
    }

}
