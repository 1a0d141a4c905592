/*
 * Defines the tracking callbacks for the groups screens: six subclasses of
 * CustomEventTrackerCallback, each supplying an event name, a source and an optional JSON payload.
 * The nested classes read the object's private strings directly, so changing one string changes
 * the name reported by every instance that uses it. Only VIEW chooses between two names and lets
 * the caller pick the PUBLISH_STATUS. The other five each report a single name and pass
 * PUBLISH_TO_REPORTABLE_API to the base constructor.
 */
package com.ixdador.android.eventtracking

object GroupEvents {
    /**
     * This name is returned by VIEW when isUAEvent is true; the next string is returned when it is
     * false.
     */
    private var groupView = "groups_view"
    private var groupViewReportable = "IxdadorMobileAppGroupsPageViewed"

    private var ixdadorMobileAppGroupsMyListViewedReportable = "IxdadorMobileAppGroupsMyListViewed"

    private var ixdadorMobileAppGroupsAllListViewedReportable = "IxdadorMobileAppGroupsAllListViewed"

    private var ixdadorMobileAppGroupsSeeMoreButtonClickedReportable = "IxdadorMobileAppGroupsSeeMoreButtonClicked"

    private var ixdadorMobileAppGroupsDiscoverMoreButtonClickedReportable = "IxdadorMobileAppGroupsDiscoverMoreButtonClicked"

    private var IxdadorMobileAppMyGroupClicked = "IxdadorMobileAppGroupClicked" //IxdadorMobileAppGroupClicked

    /**
     * Unlike its siblings, the publish status comes from the constructor argument, so the call
     * site decides which PUBLISH_STATUS the base class receives.
     */
    class VIEW(source: String, publishStatus : PUBLISH_STATUS) : CustomEventTrackerCallback(source, publishStatus) {
        override fun getEventName(isUAEvent: Boolean): String {
            // Example: getEventName(true) returns "groups_view" and getEventName(false) returns
            // "IxdadorMobileAppGroupsPageViewed".
            if (isUAEvent)
                return groupView
            else
                return groupViewReportable
        }

        override fun getEventValue(): String {
            // Returns the EMPTY constant whatever setEventValue has stored in values.
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String): String {
            // Overwrites the inherited values with the JSON string as given, with no parsing, and
            // returns that same string.
            values = json
            return values
        }
    }
    class MY_GROUPS_VIEW(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        /**
         * isUAEvent is ignored, so true and false both return the my-list reportable name.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return ixdadorMobileAppGroupsMyListViewedReportable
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

    class MY_GROUPS_VIEW_MORE(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        /**
         * The flag is ignored here too, so both event kinds get the same see-more name.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return ixdadorMobileAppGroupsSeeMoreButtonClickedReportable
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
    class ALL_GROUPS_VIEW(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        override fun getEventName(isUAEvent: Boolean): String {
            return ixdadorMobileAppGroupsAllListViewedReportable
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
    class ALL_GROUPS_VIEW_MORE(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        override fun getEventName(isUAEvent: Boolean): String {
            // Both flag values return the discover-more name, as in the other single-name classes.
            return ixdadorMobileAppGroupsDiscoverMoreButtonClickedReportable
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

    /**
     * A click on one group is reported under one name; which list the click came from is expressed
     * only through getGroupLabel, not through the event name.
     */
    class GROUP_CLICKED(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        override fun getEventName(isUAEvent: Boolean): String {
            return IxdadorMobileAppMyGroupClicked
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
        /**
         * Maps the flag to a fixed label: true gives "MY_GROUPS" and false gives "ALL_GROUPS". The
         * method reads no instance state, so it returns the same result on any GROUP_CLICKED
         * object.
         */
        fun getGroupLabel(isMyGroup : Boolean) : String{
            if(isMyGroup){
                return "MY_GROUPS"
            }
            else{
                return "ALL_GROUPS"
            }
        }
    }
}
