/*
 * Supplies two job tracking callbacks, one for the job list and one for a single job, each built
 * with PUBLISH_TO_ALL and the caller's source. Each getEventName returns the short lowercase name
 * when isUAEvent is true and the reportable name otherwise.
 */
package com.ixdador.android.eventtracking

object JobsEvent {
    private var jobListView = "job_list_view"
    private var jobView = "job_View"

    /**
     * reportable analytic events
     */

    private var jobListViewReportable = "IxdadorMobileAppJobListingsListViewed"
    private var jobViewReportable = "IxdadorMobileAppJobListingViewButtonClicked"

    class JOBS_LIST_VIEW(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            if (isUAEvent)
                return jobListView
            else
                return jobListViewReportable
        }

        override fun getEventValue(): String {
            // Returns EMPTY even after setEventValue has stored JSON in values.
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String): String {
            // Replaces any earlier JSON, so the last call wins.
            values = json
            return values
        }
    }

    class JOB_VIEW(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            // Example: true gives "job_View" and false gives
            // "IxdadorMobileAppJobListingViewButtonClicked".
            if (isUAEvent)
                return jobView
            else
                return jobViewReportable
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
