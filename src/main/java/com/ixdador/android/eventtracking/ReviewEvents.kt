/*
 * Defines one tracker callback per step of the company review flow. Each is a
 * CustomEventTrackerCallback built with the caller's source and the fixed status
 * PUBLISH_TO_REPORTABLE_API, not the PUBLISH_TO_ALL used for the profile events. Every
 * getEventName here ignores isUAEvent and returns a single reportable name, so these events have
 * no short-name form. Each callback keeps a mutable eventSource and values set through
 * setEventSource and setEventValue, while getEventValue returns EMPTY.
 */
package com.ixdador.android.eventtracking

object ReviewEvents {

    /**
     * Only reportable names exist in this object, and each is returned by exactly one callback
     * below.
     */
    private val reviewFlowStartedReportable : String = "IxdadorMobileAppCompanyReviewFlowStart"
    private val reviewCreatedReportable: String = "IxdadorMobileAppCompanyReviewCreated"
    private val reviewAnswerActionReportable : String = "IxdadorMobileAppCompanyReviewQuestionAnswered"
    private val reviewAnswerViewedReportable : String = "IxdadorMobileAppCompanyReviewQuestionViewed"
    private val reviewCanceledReportable : String = "IxdadorMobileAppCompanyReviewCanceled"

    /**
     * The publish status is fixed per class; only the source string is chosen by the caller.
     */
    class REVIEW_FLOW_STARTED (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API
    ){

        /**
         * isUAEvent is unused, so true and false both yield reviewFlowStartedReportable.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return reviewFlowStartedReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        /**
         * Overwrites values on each call; after two calls only the second JSON string is kept, and
         * it is also the return value.
         */
        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }

    }

    class REVIEW_CREATED (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API
    ){

        override fun getEventName(isUAEvent: Boolean) : String{
            return reviewCreatedReportable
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

    class REVIEW_ANSWER_CREATED (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API
    ){

        /**
         * The class name says created while the field says answered; this callback returns
         * reviewAnswerActionReportable, so match classes to names by this mapping when adding
         * events.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return reviewAnswerActionReportable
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

    class REVIEW_ANSWER_VIEWED (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API
    ){

        override fun getEventName(isUAEvent: Boolean) : String{
            return reviewAnswerViewedReportable
        }

        /**
         * Returns EMPTY, not the string stored by setEventValue.
         */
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

    class REVIEW_CANCEL (source: String) : CustomEventTrackerCallback(
        source,
        PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API
    ){

        /**
         * Returns reviewCanceledReportable for either value of isUAEvent.
         */
        override fun getEventName(isUAEvent: Boolean): String{
            return reviewCanceledReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        /**
         * Stores the JSON as given, with no parsing or check, and returns that same string.
         */
        override fun setEventValue(json: String) : String{
            this.values = json
            return this.values
        }

    }

}
