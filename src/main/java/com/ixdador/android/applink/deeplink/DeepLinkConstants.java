/*
 * Holds the strings shared by the deep-link handlers: intent keys, the /app/... paths that
 * DeepLinkActivity and UAShipJCDeepLinkAction compare link strings against, the event source tag,
 * and the query parameter names of the new-review link.
 */
package com.ixdador.android.applink.deeplink;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class DeepLinkConstants {
    public static final String DEEPLINK_ACTION_KEY = "deeplink_action";
    public static final String DEEPLINK_ACTION_ID_KEY = "deeplink_data_id";
    public static final String DEEPLINK_ACTION_QUERY_DATA = "deeplink_data_content";

    /**
     * Path suffixes; the handlers test these with endsWith or contains, so a path must not occur
     * inside another path that is checked earlier.
     */
    public static final String DEEP_LINK_DONOTHING = "/app/nothing";
    public static final String DEEP_LINK_THREAD = "/app/thread";
    public static final String DEEP_LINK_PROFILE = "/app/profile";
    public static final String DEEP_LINK_CONVERSATION = "/app/conversation";
    public static final String DEEP_LINK_JOBS = "/app/jobs";
    public static final String DEEP_LINK_COMMUNITY = "/app/community";
    public static final String DEEP_LINK_COMPANIES = "/app/companies";
    public static final String DEEP_LINK_PEOPLE = "/app/people";
    public static final String DEEP_LINK_SHARE_RESUME = "/app/resume";

    public static final String DEEP_LINK_SEARCH_CONVERSATION = "/app/search_conversation";
    public static final String DEEP_LINK_SEARCH_PEOPLE = "/app/search_people";
    public static final String DEEP_LINK_SEARCH_COMPANY = "/app/search_company";
    public static final String DEEP_LINK_SEARCH_JOB = "/app/search_job";



    /**
     * Passed as the source of the launch and search events the handlers post.
     */
    public static final String SOURCE_PUSH = "SOURCE_PUSH";

    public static final class DEEP_LINK_CREATE_REVIEW{
        public static final String action = "/app/new_review";
        public static final String ORGANIZATION_NAME = "organization";
        public static final String LOCATION = "location";
        /**
         * Both recognised parameter names in one set, for membership checks on a link's query
         * keys.
         */
        public static final Set<String> QUERY_PARAM = new HashSet<String>(
                Arrays.asList(
                        ORGANIZATION_NAME,
                        LOCATION
                )
        );
    }
}
