/*
 * Supplies four message tracking callbacks: the thread list view, the single thread view, sending
 * a new message and replying. All four are constructed with PUBLISH_TO_ALL and the caller's
 * source. Each pairs a short lowercase name with a reportable name, both taken from the private
 * strings above and chosen by the isUAEvent flag. The source can later be replaced through
 * setEventSource, and a JSON payload can be stored through setEventValue.
 */
package com.ixdador.android.eventtracking

object MessageEvents {
    private var messageView = "message_threads_view"
    private var specificMessageThreadView = "specific_message_thread_view"
    private var sendNewMessage = "send_new_message"
    private var actionReplyMessage = "reply_message"
    private var messageViewReportable = "IxdadorMobileAppMessageThreadsListViewed"

    private var specificMessageThreadViewReportable = "IxdadorMobileAppMessageThreadViewed"

    private var sendNewMessageReportable = "IxdadorMobileAppMessageThreadSent"

    private var actionReplyMessageReportable = "IxdadorMobileAppMessageReplied"

    class MESSAGE_VIEW(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            // Example: getEventName(true) gives "message_threads_view" and getEventName(false)
            // gives "IxdadorMobileAppMessageThreadsListViewed".
            if (isUAEvent)
                return messageView
            else
                return messageViewReportable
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
     * Uses the same two-name pattern as MESSAGE_VIEW, but the names refer to one open thread
     * rather than to the thread list.
     */
    class SPECIFIC_MESSEGE_THREAD_VIEW(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            if (isUAEvent)
                return specificMessageThreadView
            else
                return specificMessageThreadViewReportable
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

    class SEND_NEW_MESSAGE(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            // True gives "send_new_message" and false gives the reportable
            // "IxdadorMobileAppMessageThreadSent".
            if (isUAEvent)
                return sendNewMessage
            else
                return sendNewMessageReportable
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
     * Replies keep their own pair of names, separate from SEND_NEW_MESSAGE, so the two actions
     * produce different event names.
     */
    class ACTION_REPLY_MESSAGE(source: String) : CustomEventTrackerCallback(source, PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            if (isUAEvent)
                return actionReplyMessage
            else
                return actionReplyMessageReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun setEventValue(json: String): String {
            // Stores the JSON unchanged in the inherited values and returns that same string;
            // getEventValue above does not read it.
            values = json
            return values
        }
    }
}
