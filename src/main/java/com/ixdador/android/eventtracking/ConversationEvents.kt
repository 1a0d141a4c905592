/*
 * Maps conversation-feed interactions to tracker callback classes, each of which pairs one
 * snake_case event name with one reportable name. Every nested class passes its source and
 * PUBLISH_TO_ALL to CustomEventTrackerCallback. It then chooses between the two private name
 * strings in getEventName, based on the isUAEvent flag. Most classes report an EMPTY value and
 * keep any JSON passed to setEventValue in the inherited values field. CONVERSATION_CREATED
 * instead carries a conversation id as its value.
 */
package com.ixdador.android.eventtracking

object ConversationEvents {

    /**
     * Names returned when getEventName is called with isUAEvent true. They are private to the
     * object, so only the nested classes read them.
     */
    private var conversationView = "conversation_feed_view"
    private var specificConversationLoad = "specific_conversation_view"
    private var startNewConversation = "start_new_conversation"
    private var socialShareNewConversation = "social_share_conversation"
    private var replyToConversation = "reply_to_conversation"
    private var replyToComment = "reply_to_comment"
    private var likeConversation = "like_conversation"
    private var likeComment = "like_comment"
    private var likeCommentReply = "like_comment_reply"

    /**
     * Names returned when isUAEvent is false. The two reply names below are the same string, so
     * both reply events share one reportable name.
     */
    private var conversationViewReportable = "IxdadorMobileAppConversationsListViewed"
    private var specificConversationLoadReportable = "IxdadorMobileAppConversationViewed"
    private var startNewConversationReportable = "IxdadorMobileAppConversationCreateFlowStart"
    /**
     * Has no snake_case partner, so CONVERSATION_CREATED returns it whatever flag it is given.
     */
    private var conversationCreated = "IxdadorMobileAppConversationCreated"
    private var socialShareNewConversationReportable = "IxdadorMobileAppExternalContentSharedForConversation"
    private var replyToConversationReportable = "IxdadorMobileAppConversationCommentCreated"
    private var replyToCommentReportable = "IxdadorMobileAppConversationCommentCreated"
    private var likeConversationReportable = "IxdadorMobileAppConversationLiked"
    private var likeCommentReportable = "IxdadorMobileAppConversationCommentLiked"
    /**
     * Read only by CONVERSATION_PAGE_VIEW, which pairs it with the snake_case name of VIEW.
     */
    private const val conversationViewPageReportable = "IxdadorMobileAppConversationsListViewedPage"

    /**
     * Left open so CONVERSATION_PAGE_VIEW can inherit the value and source handling and change
     * only the reportable name.
     */
    open class VIEW(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            // For example, getEventName(true) gives conversation_feed_view and getEventName(false)
            // gives IxdadorMobileAppConversationsListViewed.
            return if (isUAEvent) conversationView else conversationViewReportable
        }

        override fun getEventValue(): String {
            // The event value is EMPTY whatever setEventValue has stored.
            return EMPTY
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        /**
         * Stores the caller's JSON in the inherited values field and returns that same string.
         */
        override fun setEventValue(json: String): String {
            values = json
            return values
        }
    }

    /**
     * This keeps the snake_case name of VIEW but reports under its own page-view reportable name.
     */
    class CONVERSATION_PAGE_VIEW(source: String) : VIEW(source) {
        /**
         * With isUAEvent true this returns the same name as VIEW, so only the reportable stream
         * tells a page view apart from a list view.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) conversationView else conversationViewPageReportable
        }
    }

    /**
     * Same shape as VIEW but with its own name pair, and it is not open for subclassing.
     */
    class SPECIFIC_CONVERSATION_VIEW(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) specificConversationLoad else specificConversationLoadReportable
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
     * Sends startNewConversation or startNewConversationReportable for the start of the create
     * flow. It is separate from CONVERSATION_CREATED, which sends a single name for both flags.
     */
    class START_NEW_CONVERSATION(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) startNewConversation else startNewConversationReportable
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
     * Sends socialShareNewConversation or socialShareNewConversationReportable for content shared
     * into a new conversation.
     */
    class START_NEW_CONVERSATION_SOCIAL_SHARE(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) socialShareNewConversation else socialShareNewConversationReportable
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
     * With isUAEvent false this reports the same name as ACTION_REPLY_COMMENT, so only the
     * snake_case name separates the two kinds of reply.
     */
    class ACTION_REPLY_CONVERSATION(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) replyToConversation else replyToConversationReportable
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

    class CONVERSATION_CREATED(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        /**
         * Starts as EMPTY, so getEventValue returns EMPTY until setEventValue is given an id.
         */
        internal var convoId: String = EMPTY
        // IxdadorMobileAppConversationCreated
        override fun getEventName(isUAEvent: Boolean): String {
            // Ignores isUAEvent, so both calls return IxdadorMobileAppConversationCreated.
            return conversationCreated
        }

        override fun getEventValue(): String {
            return convoId
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        /**
         * Unlike the other classes, this writes the argument to convoId rather than to values.
         * Whatever is passed here becomes the event value returned by getEventValue.
         */
        override fun setEventValue(convoID: String): String {
            convoId = convoID
            return convoId
        }
    }

    /**
     * Shares replyToCommentReportable, which equals replyToConversationReportable. Only its
     * snake_case name reply_to_comment is unique.
     */
    class ACTION_REPLY_COMMENT(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) replyToComment else replyToCommentReportable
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
     * Pairs like_conversation with IxdadorMobileAppConversationLiked, choosing between them by the
     * flag.
     */
    class ACTION_LIKE_CONVERSATION(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) likeConversation else likeConversationReportable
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
     * Pairs like_comment with IxdadorMobileAppConversationCommentLiked, choosing between them by
     * the flag.
     */
    class ACTION_LIKE_COMMENT(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) likeComment else likeCommentReportable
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

    class ACTION_LIKE_COMMENT_REPLY(source: String) : CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun getEventName(isUAEvent: Boolean): String {
            // No reportable name is defined for this event, so it returns the snake_case
            // like_comment_reply for both values of isUAEvent.
            return likeCommentReply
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
