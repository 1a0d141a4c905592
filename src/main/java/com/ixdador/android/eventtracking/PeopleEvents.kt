/*
 * Maps the people screens' tracking events to their names: each nested class extends
 * CustomEventTrackerCallback with a publish status, and its getEventName picks between two names
 * held as private fields of this object. When isUAEvent is true the snake_case name is returned,
 * otherwise the Ixdador-prefixed one. The see-more button classes inherit everything from their
 * list-view parent except the name. Values passed to setEventValue go into the inherited values
 * field, while getEventValue always returns EMPTY.
 */
package com.ixdador.android.eventtracking

object PeopleEvents {
    private var peopleFollowingViewReportable: String
    private var peopleFollowingViewMoreButtonReportable: String
    private var peopleFollowingView: String

    private var peopleSuggestedToFollowViewReportable: String
    private var peopleSuggestedToFollowViewMoreButtonReportable: String
    private var peopleSuggestedToFollowView: String

    private var peopleLandingPageReportable: String
    private var peopleLandingPage: String

    /**
     * The fields have no initializers, so this block must assign every one of them. The nested
     * classes read the fields through this object, which runs the block on first access.
     */
    init {
        peopleFollowingViewReportable = "IxdadorMobileAppFollowedProfilesListViewed"
        peopleFollowingViewMoreButtonReportable = "IxdadorMobileAppFollowedProfilesSeeMoreButtonClicked"
        peopleFollowingView = "people_following_view"

        peopleSuggestedToFollowViewReportable = "IxdadorMobileAppRecommendedProfilesListViewed"
        peopleSuggestedToFollowViewMoreButtonReportable = "IxdadorMobileAppRecommendedProfilesSeeMoreButtonClicked"
        peopleSuggestedToFollowView = "people_suggested_to_follow_view"

        peopleLandingPageReportable = "IxdadorMobileAppProfilesPageViewed"
        peopleLandingPage = "people_landing_page"
    }

    class PEOPLE_LANDING_VIEW(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            // For example, getEventName(true) yields "people_landing_page" and getEventName(false)
            // yields "IxdadorMobileAppProfilesPageViewed".
            return if (isUAEvent) peopleLandingPage else peopleLandingPageReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }

    }

    /**
     * Open so that PEOPLE_FOLLOWING_VIEW_MORE_BUTTON can reuse its source handling, its value
     * handling and its PUBLISH_TO_ALL status.
     */
    open class PEOPLE_FOLLOWING_VIEW(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) peopleFollowingView else peopleFollowingViewReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }

    }

    class PEOPLE_FOLLOWING_VIEW_MORE_BUTTON(source: String) : PEOPLE_FOLLOWING_VIEW(source) {
        /**
         * Ignores isUAEvent, so both true and false give
         * "IxdadorMobileAppFollowedProfilesSeeMoreButtonClicked".
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return peopleFollowingViewMoreButtonReportable
        }
    }

    /**
     * Unlike the following view, this class is built with PUBLISH_TO_REPORTABLE_API, and its
     * see-more subclass inherits that status along with everything but the name.
     */
    open class PEOPLE_SUGGESTED_TO_FOLLOW_VIEW(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) peopleSuggestedToFollowView else peopleSuggestedToFollowViewReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }

    }

    class PEOPLE_SUGGESTED_TO_FOLLOW_VIEW_MORE_BUTTON(source: String) : PEOPLE_SUGGESTED_TO_FOLLOW_VIEW(source) {
        override fun getEventName(isUAEvent: Boolean): String {
            return peopleSuggestedToFollowViewMoreButtonReportable
        }
    }

}
