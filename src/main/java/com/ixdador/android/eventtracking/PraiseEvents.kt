/*
 * Names the praise flow's tracking events: each nested class extends CustomEventTrackerCallback
 * with a fixed publish status and answers getEventName from private fields of this object. Classes
 * built with PUBLISH_TO_ALL choose between a snake_case name and an Ixdador-prefixed name by the
 * isUAEvent flag. The three built with PUBLISH_TO_REPORTABLE_API have only a prefixed name and
 * return it for either flag value. All of them store setEventValue's argument in the inherited
 * values field and report EMPTY from getEventValue.
 */
package com.ixdador.android.eventtracking

object PraiseEvents {
    private var praiseLandingViewReportable: String
    private var praiseLandingView: String

    private var praiseSomeoneStartReportable: String
    private var praiseSomeoneStart: String

    private var askForPraiseReportable: String
    private var askForPraise: String
    private var askForPraiseContactReportable: String
    private var askForPraiseContact: String
    private var askForPraiseEmailReportable: String
    private var askForPraiseEmail: String

    /**
     * Only a prefixed name exists for the created and invitation events, matching the classes that
     * return it without checking isUAEvent.
     */
    private var praiseCreatedReportable: String

    private var praiseInvitationEmailReportable: String

    private var praiseInvitationContactsReportable: String

    /**
     * No private field has an initializer, so each must be assigned here. A new field without a
     * line in this block will not compile.
     */
    init {
        praiseLandingViewReportable = "IxdadorMobileAppPraiseActivityViewed"
        praiseLandingView = "praise_landing_view"

        praiseSomeoneStartReportable = "IxdadorMobileAppPraiseFlowStart"
        praiseSomeoneStart = "praise_someone_start"

        askForPraiseReportable = "IxdadorMobileAppPraiseInvitationButtonClicked"
        askForPraise = "ask_for_praise"
        askForPraiseContactReportable = "IxdadorMobileAppPraiseInvitationViaContacts"
        askForPraiseContact = "ask_for_praise_contact"
        askForPraiseEmailReportable = "IxdadorMobileAppPraiseInvitationViaEmail"
        askForPraiseEmail = "ask_for_praise_email"

        praiseCreatedReportable = "IxdadorMobileAppPraiseCreated"

        praiseInvitationEmailReportable = "IxdadorMobileAppPraiseInvitationViaEmailCreated"

        praiseInvitationContactsReportable = "IxdadorMobileAppPraiseInvitationViaContactsCreated"
    }

    class PRAISE_LANDING_VIEW(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        /**
         * Replaces the inherited eventSource with the given value, so the latest call wins over
         * earlier ones.
         */
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            // With isUAEvent true this returns "praise_landing_view"; with false,
            // "IxdadorMobileAppPraiseActivityViewed".
            return if (isUAEvent) praiseLandingView else praiseLandingViewReportable
        }

        /**
         * Returns EMPTY regardless of what setEventValue stored in values.
         */
        override fun getEventValue(): String {
            return EMPTY
        }

        /**
         * Stores the given string unchanged in values and hands the same string back, so a caller
         * can use the result directly.
         */
        override fun setEventValue(json: String): String {
            values = json
            return values
        }

    }

    /**
     * getEventName(true) gives "praise_someone_start" and getEventName(false) gives
     * "IxdadorMobileAppPraiseFlowStart".
     */
    class PRAISE_SOMEONE_VIEW(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) praiseSomeoneStart else praiseSomeoneStartReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }

    }

    class ASK_FOR_PRAISE(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            // getEventName(false) yields "IxdadorMobileAppPraiseInvitationButtonClicked". The
            // contact and email classes below follow the same two-name pattern with their own
            // fields.
            return if (isUAEvent) askForPraise else askForPraiseReportable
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
     * Built with PUBLISH_TO_REPORTABLE_API, unlike the landing, praise-someone and ask-for-praise
     * classes.
     */
    class PRAISE_CREATED(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            // isUAEvent is not read, so true and false both give "IxdadorMobileAppPraiseCreated".
            return praiseCreatedReportable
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
     * Passes PUBLISH_TO_ALL, so like ASK_FOR_PRAISE it returns either its snake_case or its
     * prefixed name depending on the flag.
     */
    class ASK_FOR_PRAISE_CONTACT(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) askForPraiseContact else askForPraiseContactReportable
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
     * The email variant of the ask-for-praise event: getEventName(true) gives
     * "ask_for_praise_email" and false gives "IxdadorMobileAppPraiseInvitationViaEmail".
     */
    class ASK_FOR_PRAISE_EMAIL(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) askForPraiseEmail else askForPraiseEmailReportable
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
     * Same shape as PRAISE_CREATED, differing only in the name it returns.
     */
    class PRAISE_INVITATION_FROM_EMAIL(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            return praiseInvitationEmailReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        /**
         * As in every class here, the values stored by this method are not read back by
         * getEventValue.
         */
        override fun setEventValue(json: String): String {
            values = json
            return values
        }

    }

    class PRAISE_INVITATION_FROM_CONTACTS(source: String) :
            CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_REPORTABLE_API) {
        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }

        override fun getEventName(isUAEvent: Boolean): String {
            // Also ignores isUAEvent, returning
            // "IxdadorMobileAppPraiseInvitationViaContactsCreated" for either value.
            return praiseInvitationContactsReportable
        }

        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json: String): String {
            values = json
            return values
        }

    }

}
