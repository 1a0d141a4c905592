/*
 * Defines four tracker callbacks, one per search tab, each built on CustomEventTrackerCallback
 * with PUBLISH_STATUS.PUBLISH_TO_ALL. Every class chooses between two private names held in the
 * enclosing object: the short name when getEventName is called with isUAEvent true, and the longer
 * reportable name otherwise. The value setter stores the given JSON in values and hands it back,
 * while getEventValue returns EMPTY. The four classes differ only in which name pair they read.
 */
package com.ixdador.android.eventtracking

object SearchEvents {

    // Urban Airship and Reporting search events
    private var searchJob = "search_Job"
    /**
     * Each Reportable string is the name returned when isUAEvent is false; the string paired with
     * it just above is returned when isUAEvent is true.
     */
    private var searchJobReportable = "IxdadorMobileAppJobListingSearchTabClicked"

    private var searchPeople = "search_People"
    private var searchPeopleReportable = "IxdadorMobileAppProfileSearchTabClicked"

    private var searchCompany = "search_Company"
    private var searchCompanyReportable = "IxdadorMobileAppCompanySearchTabClicked"

    private var searchConversation = "search_Conversation"
    private var searchConversationReportable = "IxdadorMobileAppConversationSearchTabClicked"

    class SEARCH_JOBS(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {

        override fun getEventName(isUAEvent: Boolean): String {
            // For example, SEARCH_JOBS(src).getEventName(true) gives search_Job, and
            // getEventName(false) gives IxdadorMobileAppJobListingSearchTabClicked.
            return if (isUAEvent) searchJob else searchJobReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        /**
         * Writes json into the inherited values field and returns that field, so the caller gets
         * back the same string it passed in.
         */
        override fun setEventValue(json: String): String {
            values = json
            return values
        }
    }

    class SEARCH_PEOPLE(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) searchPeople else searchPeopleReportable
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

    class SEARCH_COMPANY(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) searchCompany else searchCompanyReportable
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

    class SEARCH_CONVERSATION(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) searchConversation else searchConversationReportable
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

        override fun setEventValue(json: String): String {
            values = json
            return values
        }
    }
}
