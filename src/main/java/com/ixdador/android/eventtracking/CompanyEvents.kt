/*
 * Defines two company list-view tracking events, nearby and top rated, each a
 * CustomEventTrackerCallback published with PUBLISH_TO_ALL. Each picks its name from this object's
 * private strings according to the isUAEvent flag and returns EMPTY from getEventValue. Each also
 * stores JSON passed to setEventValue in the inherited values field before returning it.
 */
package com.ixdador.android.eventtracking

object CompanyEvents {

    private var companyNearbyView: String ="companyNearbyView"
    private var companyTopRatedView: String ="companyTopRatedView"
    private var companyNearbyViewReportable: String ="IxdadorMobileAppCompaniesNearbyListViewed"
    private var companyTopRatedViewReportable: String ="IxdadorMobileAppCompaniesTopRatedListViewed"


    class COMPANY_NEARBY_VIEW(source: String) :
        CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        /**
         * true returns the short name; false returns the IxdadorMobileApp-prefixed reportable
         * name.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) companyNearbyView else companyNearbyViewReportable
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }


        /**
         * The event value is fixed at EMPTY regardless of what setEventValue has stored in values.
         */
        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json : String) : String {
            values = json
            return values
        }
    }

    class COMPANY_TOP_RATED_VIEW(source: String) :
        CustomEventTrackerCallback(source, CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL) {
        /**
         * Mirrors COMPANY_NEARBY_VIEW: true selects companyTopRatedView, and false selects the
         * IxdadorMobileApp-prefixed companyTopRatedViewReportable.
         */
        override fun getEventName(isUAEvent: Boolean): String {
            return if (isUAEvent) companyTopRatedView else companyTopRatedViewReportable
        }

        override fun setEventSource(eventSource: String) {
            this.eventSource = eventSource
        }


        override fun getEventValue(): String {
            return EMPTY
        }

        override fun setEventValue(json : String) : String {
            values = json
            return values
        }
    }
}
