/*
 * Defines one tracker callback per profile event. Each is a CustomEventTrackerCallback built with
 * a caller-supplied source and the fixed status PUBLISH_TO_ALL. The enclosing object's private
 * strings hold the event names, and each callback's getEventName returns one of them. The first
 * three callbacks choose between a short name and a reportable name by the isUAEvent flag, while
 * the rest return one reportable name either way. After construction, setEventSource overwrites
 * eventSource and setEventValue stores a JSON string in values, and the shown code requires no
 * order between these calls.
 */
package com.ixdador.android.eventtracking

object ProfileEvents {
    /**
     * Short names, returned only when getEventName is called with isUAEvent true; each pairs with
     * one reportable name below.
     */
    private val profileView : String = "profile_self_view"
    private val profileOtherView : String = "profile_view"
    private val profileActivityViewSelf : String = "profile_activity_self_view"

    private val profileViewReportableEvent : String = "IxdadorMobileAppMyProfileViewed"
    private val profileOtherViewReportableEvent : String = "IxdadorMobileAppProfileViewed"
    private val profileActivityViewSelfReportableEvent = "IxdadorMobileAppMyProfileActivityViewed"
    /**
     * Has no short counterpart, so EDIT_PHOTO returns this name for both values of isUAEvent.
     */
    private val profileActivityEditPhotoReportableEvent = "IxdadorMobileAppMyProfilePhotoUploaded"

    private val profileEditButtonClickedReportableEvent : String = "IxdadorMobileAppMyProfileEditButtonClicked"
    private val profileSaveButtonClickedReportableEvent : String = "IxdadorMobileAppMyProfileSaveButtonClicked"

    /**
     * Only the source comes from the caller; the publish status is fixed at PUBLISH_TO_ALL by the
     * class itself.
     */
    class VIEW_SELF (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_ALL
    ) {

        /**
         * For example, getEventName(true) gives profileView and getEventName(false) gives
         * profileViewReportableEvent.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return if(isUAEvent) {
                profileView
            }else {
                profileViewReportableEvent
            }
        }

        /**
         * Returns EMPTY whatever setEventValue has stored in values.
         */
        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        /**
         * Replaces any earlier value rather than merging with it, and returns the same string it
         * stored.
         */
        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }

    }

    class VIEW_OTHER (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_ALL
    ){
        /**
         * Same true/false split as VIEW_SELF, using the profileOtherView pair of names.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return if(isUAEvent) {
                profileOtherView
            }else {
                profileOtherViewReportableEvent
            }
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }

    }

    class VIEW_ACTIVITY_SELF (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_ALL
    ){
        /**
         * Same true/false split, using the profileActivityViewSelf pair of names.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return if(isUAEvent) {
                profileActivityViewSelf
            }else {
                profileActivityViewSelfReportableEvent
            }
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }

    }

    class EDIT_PHOTO (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_ALL
    ){
        /**
         * isUAEvent is ignored, so asking for the short name still yields the reportable
         * photo-upload name.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return profileActivityEditPhotoReportableEvent
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }

    }

    class PROFILE_EDIT_CLICKED (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_ALL
    ) {
        /**
         * Like EDIT_PHOTO, returns one name for either flag value.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return profileEditButtonClickedReportableEvent
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }

    }

    class PROFILE_EDIT_SAVED (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_ALL
    ) {
        /**
         * Returns profileSaveButtonClickedReportableEvent whether isUAEvent is true or false.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return profileSaveButtonClickedReportableEvent
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        /**
         * Calling twice keeps only the second JSON string in values.
         */
        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }
    }
}
