/*
 * Holds the fixed numbers and strings of the analytics package in nested static classes, so code
 * reads a value through a dotted path such as Constants.Events.Keys.SettingsKeys.SCREEN_NAME
 * without creating any object. Nothing here runs logic or holds mutable state: every field is
 * public static final. Most fields are set from literals, which makes them compile-time constants
 * that the Java compiler copies into each class that reads them, so changing a value means
 * rebuilding those readers, not only this class. LOG_LEVEL alone takes its value from another
 * class.
 */
package com.ixdador.android.analytics;

import com.ixdador.android.application.IxdadorConstants;

/**
 * Final, so no subclass can add to or shadow these groups; every value lives in a static nested
 * class and is reached through the class name alone.
 */
public final class Constants {

    /**
     * Three settings sit here: an int interval, a log level taken from the application's logging
     * constants, and a tracking ID string.
     */
    public static final class GoogleAnalytics {
        /**
         * A bare int: the type carries no unit, so any code that passes it on must supply the unit
         * its receiver expects.
         */
        public static final int DISPATCH_INTERVAL = 20;
        /**
         * Taken from IxdadorConstants.Logging so the analytics log level sits with the app's other
         * logging settings. Change it there, not here.
         */
        public static final int LOG_LEVEL = IxdadorConstants.Logging.GOOGLE_ANALYTICS_LOG_LEVEL;
        /**
         * A string literal, so the compiler inlines it into every class that reads it, and
         * changing it requires recompiling those classes.
         */
        public static final String TRACKING_ID = "UA-00000000-0";
    }

    // "&uid" is the key that identifies the user.
    public static final class SpecialParameters {
        /**
         * The leading ampersand is part of the value. Without it the string is a different key
         * that would not match "&uid".
         */
        public static final String USER_ID_KEY = "&uid";
    }

    /**
     * Strings here form three layers: four category constants directly on this class, one nested
     * group of action values per kind of event, and Keys with screen names and labels. All
     * category values are distinct snake_case strings.
     */
    public static final class Events {

        // Common Categories
        public static final String CATEGORY_UI_ACTION = "ui_action";
        public static final String CATEGORY_PUSH_NOTIFICATION = "push_notification";
        /**
         * ServiceActions and WebActions both use the identical strings "failure" and "success", so
         * only the category string tells a failed service action from a failed web action.
         */
        public static final String CATEGORY_SERVICE_ACTION = "service_action";
        public static final String CATEGORY_WEB_ACTION = "web_action";

        // Common Actions
        public static final class UiActions {
            /**
             * Each UI action value is its field name in lower case, such as BUTTON_PRESS giving
             * "button_press". The one exception is UNKNOWN_UI_ACTION. Thirteen named actions are
             * listed plus that fallback.
             */
            public static final String BUTTON_PRESS = "button_press";
            public static final String SCROLL = "scroll";
            /**
             * The share outcomes do not share one prefix: "share_success" against
             * "shared_canceled" and "shared_failed", so a match on "share_" finds only the first,
             * while "shared_" finds the other two.
             */
            public static final String SHARE_SUCCESS = "share_success";
            public static final String SHARED_CANCELED = "shared_canceled";
            public static final String SHARED_FAILED = "shared_failed";
            public static final String SWIPE = "swipe";
            public static final String SWITCH_PRESS = "switch_press";
            /**
             * Field actions and view actions form parallel trios of change, enter and exit. The
             * values differ only in the word field or view.
             */
            public static final String TEXT_FIELD_CHANGE = "text_field_change";
            public static final String TEXT_FIELD_ENTER = "text_field_enter";
            public static final String TEXT_FIELD_EXIT = "text_field_exit";
            public static final String TEXT_VIEW_CHANGE = "text_view_change";
            public static final String TEXT_VIEW_ENTER = "text_view_enter";
            public static final String TEXT_VIEW_EXIT = "text_view_exit";
            /**
             * Its value is just "unknown", not "unknown_ui_action", so it is the only entry in
             * this group whose value is not its field name in lower case.
             */
            public static final String UNKNOWN_UI_ACTION = "unknown";
        }

        /**
         * Same two strings as the matching fields in WebActions. Equality between
         * ServiceActions.FAILURE and WebActions.FAILURE holds.
         */
        public static final class ServiceActions {
            public static final String FAILURE = "failure";
            public static final String SUCCESS = "success";
        }

        public static final class WebActions {
            public static final String FAILURE = "failure";
            /**
             * WebActions has one value beyond the failure and success pair shared with
             * ServiceActions.
             */
            public static final String GET = "get";
            public static final String SUCCESS = "success";
        }

        public static final class PushNotificationActions {
            /**
             * Two push notification actions, each value its field name in lower case.
             */
            public static final String ACTIVATED = "activated";
            public static final String RECEIVED = "received";
        }

        // Screen names and labels, grouped by screen or context.
        public static final class Keys {

            /**
             * Holds a single label and no screen name. "show_navigation" appears nowhere else in
             * this file.
             */
            public static final class RootKeys {
                public static final String SHOW_NAVIGATION_LABEL = "show_navigation";
            }
            
            public static final class NavigationKeys {
                /**
                 * Unlike most groups below, the screen name field here is DRAWER_SCREEN_NAME, not
                 * SCREEN_NAME, and every label field also carries the DRAWER_ prefix.
                 */
                public static final String DRAWER_SCREEN_NAME = "Navigation Drawer";
                public static final String DRAWER_SHOW_SEARCH_LABEL = "show_search";
                public static final String DRAWER_SHOW_INVITE_FRIENDS_LABEL = "show_invite_friends";
                public static final String DRAWER_SHOW_CONVERSATIONS_LABEL = "show_conversations";
                public static final String DRAWER_SHOW_JOBS_LABEL = "show_jobs";
                public static final String DRAWER_SHOW_COMPANIES_LABEL = "show_companies";
                /**
                 * "show_company" and "show_companies" differ only at the end. "show_company" is
                 * also the value of fields in UserProfile, Companies and Search.
                 */
                public static final String DRAWER_SHOW_COMPANY_LABEL = "show_company";
                public static final String DRAWER_SHOW_PEOPLE_LABEL = "show_people";
                public static final String DRAWER_SHOW_MESSAGES_LABEL = "show_messages";
                public static final String DRAWER_SHOW_SETTINGS_LABEL = "show_settings";
                public static final String DRAWER_SHOW_SHARE_PROFILE_LABEL = "show_share_profile";
                public static final String DRAWER_SHOW_HELP_LABEL = "show_help";
            }

            /**
             * Declares only a screen name, with no labels.
             */
            public static final class AuthenticationKeys {
                public static final String SCREEN_NAME = "Authentication";
            }

            public static final class SettingsKeys {
                public static final String SCREEN_NAME = "Settings";
                public static final String CHANGE_LOGIN_INFO_LABEL = "change_login_info";
                public static final String EDIT_PROFILE_LABEL = "edit_profile";
                /**
                 * The field name is singular but the value is plural, "switch_notifications". Any
                 * comparison sees the value.
                 */
                public static final String SWITCH_NOTIFICATION_LABEL = "switch_notifications";
                public static final String LOG_OUT_LABEL = "log_out";
                public static final String SHOW_ABOUT_LABEL = "show_about";
                public static final String SHOW_PRIVACY_LABEL = "show_privacy";
                public static final String SHOW_TERMS_OF_USE_LABEL = "show_terms_of_use";
            }

            /**
             * The screen name "Edit Profile" matches no other group, though several labels here
             * repeat those in EditBasicProfile and the experience groups.
             */
            public static final class EditProfileKeys {
                public static final String SCREEN_NAME = "Edit Profile";
                /**
                 * These three selection fields have no _LABEL suffix, yet their values are
                 * snake_case like the labels around them.
                 */
                public static final String SELECT_LOOKING = "select_looking";
                public static final String SELECT_LISTENING = "select_listening";
                public static final String SELECT_NEITHER = "select_neither";
                public static final String CONFIRM_STATUS_LABEL = "confirm_status_change";
                public static final String CHANGE_STATUS_LABEL = "change_status";
                public static final String CANCEL_STATUS_LABEL = "cancel_status_change";
                /**
                 * The same "edit_profile_image" value is declared in EditBasicProfile, so the
                 * label alone does not show which of the two screens it came from.
                 */
                public static final String EDIT_PROFILE_IMAGE_LABEL = "edit_profile_image";
                public static final String FIRST_NAME_LABEL = "first_name";
                public static final String LAST_NAME_LABEL = "last_name";
                public static final String EMAIL_LABEL = "email";
                public static final String PHONE_LABEL = "phone";
                public static final String CITY_LABEL = "city";
                public static final String SELECT_STATE_LABEL = "select_state";
                public static final String EDIT_MORE_LABEL = "edit_more";
                /**
                 * "save" is the value of a field in nine groups here, from EditProfileKeys to
                 * CompanyReviewPreview. A "save" string means something only when paired with a
                 * screen name.
                 */
                public static final String SAVE_LABEL = "save";
            }

            /**
             * The screen name is the single word "Picker". Both labels are generic, and "save" is
             * shared with many groups.
             */
            public static final class PickerViewKeys {
                public static final String SCREEN_NAME = "Picker";
                public static final String SAVE_LABEL = "save";
                public static final String SELECT_VALUE_LABEL = "select_value";
            }

            /**
             * Four labels for refresh, stop, forward and back, each its field name in lower case
             * minus the _LABEL suffix.
             */
            public static final class EmbeddedWebKeys {
                public static final String SCREEN_NAME = "Embedded Web";
                public static final String REFRESH_LABEL = "refresh";
                public static final String STOP_LABEL = "stop";
                public static final String FORWARD_LABEL = "forward";
                public static final String BACK_LABEL = "back";
            }

            /**
             * From this group on, the class names drop the Keys suffix used by the groups above.
             * They are still nested inside Keys.
             */
            public static final class EditBasicProfile {
                public static final String SCREEN_NAME = "Edit Basic Profile";
                public static final String SELECT_JOB_CHARACTERISTIC_LABEL = "select_job_characteristic";
                public static final String EDIT_PROFILE_IMAGE_LABEL = "edit_profile_image";
                public static final String FIRST_NAME_LABEL = "first_name";
                public static final String LAST_NAME_LABEL = "last_name";
                public static final String SKIP_LABEL = "skip";
                public static final String SAVE_LABEL = "save";
            }

            /**
             * Every field, including the screen name, carries the SELECTION_ prefix, so this group
             * has no field called SCREEN_NAME.
             */
            public static final class TraitTagSelection {
                public static final String SELECTION_SCREEN_NAME = "Trait Tag Selection";
                public static final String SELECTION_SELECT_TRAIT_CHARACTERISTIC_LABEL = "select_trait_characteristic";
                public static final String SELECTION_SKIP_LABEL = "skip";
                public static final String SELECTION_SAVE_LABEL = "save";
            }

            public static final class AddExperience {
                public static final String SCREEN_NAME = "Add Experience";
                public static final String ADD_WORK_EXPERIENCE_LABEL = "add_work_experience";
                public static final String EDIT_EXPERIENCE_LABEL = "edit_experience";
                public static final String DELETE_EXPERIENCE_LABEL = "delete_experience";
                /**
                 * "show_buttons" and "hide_buttons" are also declared in Messages with the same
                 * values.
                 */
                public static final String SHOW_BUTTONS_LABEL = "show_buttons";
                public static final String HIDE_BUTTONS_LABEL = "hide_buttons";
                public static final String ADD_EDUCATION_EXPERIENCE_LABEL = "add_education_experience";
                /**
                 * The value repeats the field's spelling, "add_volenteer_experience". Any code
                 * that matches this label must use the exact string.
                 */
                public static final String ADD_VOLENTEER_EXPERIENCE_LABEL = "add_volenteer_experience";
                public static final String SKIP_LABEL = "skip";
                public static final String SAVE_LABEL = "save";
            }

            public static final class AddWorkExperience {
                public static final String SCREEN_NAME = "Add Work Experience";
                public static final String COMPANY_LABEL = "company";
                public static final String POSITION_LABEL = "position";
                /**
                 * IS_CURRENT has no _LABEL suffix. Its value "is_current" is shared with
                 * AddVolenteerExperience.
                 */
                public static final String IS_CURRENT = "is_current";
                public static final String CITY_LABEL = "city";
                public static final String SELECT_STATE_LABEL = "select_state";
                /**
                 * The four date fields, from month and year to month and year, have identical
                 * values in the education and volunteer groups below.
                 */
                public static final String SELECT_FROM_MONTH_LABEL = "select_from_month";
                public static final String SELECT_FROM_YEAR_LABEL = "select_from_year";
                public static final String SELECT_TO_MONTH_LABEL = "select_to_month";
                public static final String SELECT_TO_YEAR_LABEL = "select_to_year";
                public static final String CANCEL_LABEL = "cancel";
                public static final String SAVE_LABEL = "save";
            }

            public static final class AddEducationalExperience {
                /**
                 * The screen value reads "Add Education Experience", not the word in the class
                 * name, and this group has no IS_CURRENT field, unlike the work and volunteer
                 * groups.
                 */
                public static final String SCREEN_NAME = "Add Education Experience";
                public static final String SCHOOL_LABEL = "school";
                public static final String DEGREE_LABEL = "degree";
                public static final String FIELD_OF_STUDY_LABEL = "field_of_study";
                public static final String CITY_LABEL = "city";
                public static final String SELECT_STATE_LABEL = "select_state";
                public static final String SELECT_FROM_MONTH_LABEL = "select_from_month";
                public static final String SELECT_FROM_YEAR_LABEL = "select_from_year";
                public static final String SELECT_TO_MONTH_LABEL = "select_to_month";
                public static final String SELECT_TO_YEAR_LABEL = "select_to_year";
                public static final String CANCEL_LABEL = "cancel";
                public static final String SAVE_LABEL = "save";
            }

            public static final class AddVolenteerExperience {
                public static final String SCREEN_NAME = "Add Volenteer Experience";
                public static final String ORGANIZATION_LABEL = "organization";
                public static final String ROLE_LABEL = "role";
                public static final String IS_CURRENT = "is_current";
                /**
                 * The field is CAUSE_LABEL but the value is "select_cause". The value, not the
                 * field name, is what any reader of the string sees.
                 */
                public static final String CAUSE_LABEL = "select_cause";
                public static final String CITY_LABEL = "city";
                public static final String SELECT_STATE_LABEL = "select_state";
                public static final String SELECT_FROM_MONTH_LABEL = "select_from_month";
                public static final String SELECT_FROM_YEAR_LABEL = "select_from_year";
                public static final String SELECT_TO_MONTH_LABEL = "select_to_month";
                public static final String SELECT_TO_YEAR_LABEL = "select_to_year";
                public static final String CANCEL_LABEL = "cancel";
                public static final String SAVE_LABEL = "save";
            }

            public static final class UserProfile {
                public static final String SCREEN_NAME = "User Profile";
                public static final String JOIN_COMMUNITY_LABEL = "join_community";
                /**
                 * These three values begin with "add_", while their field names do not, for
                 * example EXPERIENCE_LABEL holds "add_experience".
                 */
                public static final String EXPERIENCE_LABEL = "add_experience";
                public static final String TRAIT_LABEL = "add_trait";
                public static final String PRAISE_LABEL = "add_praise";
                public static final String SHOW_INFO_LABEL = "show_info";
                public static final String SHOW_COMPANY_LABEL = "show_company";
                public static final String SHOW_ACTIVITY_LABEL = "show_activity";
                public static final String SHOW_PEOPLE_LABEL = "show_people";
                public static final String SHOW_CONVERSATION_LABEL = "show_conversation";
                /**
                 * "up_vote" is the value in five groups: UserProfile, PhotoList, ReviewDetails,
                 * Community and ConversationDetails.
                 */
                public static final String UP_VOTE_LABEL = "up_vote";
                public static final String SHOW_USER_LABEL = "show_user";
                public static final String SHOW_PRAISES_LABEL = "show_praises";
            }

            public static final class CompanyProfile {
                public static final String SCREEN_NAME = "Company Profile";
                public static final String SHOW_CAREER_SITE_LABEL = "show_career_site";
                public static final String SHOW_REVIEWS_LABEL = "show_reviews";
                public static final String WRITE_REVIEW_LABEL = "write_review";
                public static final String SHOW_REVIEW_DETAILS_LABEL = "show_review_details";
                public static final String SHOW_MAP_LABEL = "show_map";
                /**
                 * "show_jobs" is also the value in NavigationKeys and Search, and "apply" below is
                 * shared with Search and Jobs.
                 */
                public static final String SHOW_JOBS_LABEL = "show_jobs";
                public static final String SHOW_SEARCH_LABEL = "show_search";
                public static final String SHOW_ALL_JOBS_LABEL = "show_all_jobs";
                public static final String APPLY_LABEL = "apply";
            }

            public static final class CompanySetRatings {
                public static final String SCREEN_NAME = "Company Set Ratings";
                /**
                 * The three rating values match those in CompanyRatingsReview, declared in a
                 * different order. Order has no effect, because each value is reached by field
                 * name.
                 */
                public static final String RATE_POOR_LABEL = "rate_poor";
                public static final String RATE_GOOD_LABEL = "rate_good";
                public static final String RATE_OKAY_LABEL = "rate_okay";
                public static final String SKIP_LABEL = "skip";
                public static final String NEXT_LABEL = "next";
                /**
                 * Quitting has its own confirm and cancel labels, so the prompt and each of its
                 * answers give separate strings.
                 */
                public static final String QUIT_LABEL = "quit";
                public static final String CANCEL_QUIT_LABEL = "cancel_quit";
                public static final String CONFIRM_QUIT_LABEL = "confirm_quit";
            }

            public static final class CompanyReviewPreview {
                public static final String SCREEN_NAME = "Company Review Preview";
                public static final String EDIT_COMPANY_PHOTO_LABEL = "edit_company_photo";
                public static final String EDIT_RATINGS_LABEL = "edit_ratings";
                /**
                 * The field is ANONYMOUS_LABEL but the value is "review_anonymous".
                 */
                public static final String ANONYMOUS_LABEL = "review_anonymous";
                public static final String SUMMARY_LABEL = "summary";
                public static final String SAVE_LABEL = "save";
            }

            public static final class CompanyRatingsReview {
                public static final String SCREEN_NAME = "Company Ratings Review";
                public static final String RATE_POOR_LABEL = "rate_poor";
                public static final String RATE_OKAY_LABEL = "rate_okay";
                public static final String RATE_GOOD_LABEL = "rate_good";
                public static final String DONE_LABEL = "done";
            }

            public static final class PhotoCaption {
                public static final String SCREEN_NAME = "Photo Caption";
                public static final String CAPTION_LABEL = "caption";
                /**
                 * Select and deselect are separate labels, so a toggle must choose one of the two
                 * strings by its new state.
                 */
                public static final String SELECT_CAPTION_LABEL = "select_caption";
                public static final String DESELECT_CAPTION_LABEL = "deselect_caption";
                public static final String CANCEL_LABEL = "cancel";
                public static final String ADD_LABEL = "add";
                public static final String USE_AS_COVER_LABEL = "use_as_cover";
            }

            public static final class PhotoList {
                public static final String SCREEN_NAME = "Photo List";
                public static final String ADD_PHOTO_LABEL = "add_photo";
                public static final String EDIT_CAPTION_LABEL = "edit_caption";
                /**
                 * "set_as_cover" here differs from "use_as_cover" in PhotoCaption, so the two
                 * screens give different strings for similar actions.
                 */
                public static final String SET_AS_COVER_LABEL = "set_as_cover";
                public static final String DELETE_PHOTO_LABEL = "delete_photo";
                public static final String REPORT_PHOTO_LABEL = "report_photo";
                public static final String UP_VOTE_LABEL = "up_vote";
                public static final String SHOW_MORE_LABEL = "show_more";
            }

            public static final class ReviewDetails {
                public static final String SCREEN_NAME = "Review Details";
                public static final String UP_VOTE_LABEL = "up_vote";
                /**
                 * "make_anonymous" also appears in ConversationDetails with the same value.
                 */
                public static final String MAKE_ANONYMOUS_LABEL = "make_anonymous";
                public static final String REPORT_LABEL = "report";
                public static final String DELETE_LABEL = "delete";
                public static final String EDIT_LABEL = "edit";
            }

            public static final class Companies {
                /**
                 * "search" is shared with Community and Jobs, so the screen name is what separates
                 * these searches.
                 */
                public static final String SCREEN_NAME = "Companies";
                public static final String SEARCH_LABEL = "search";
                public static final String SHOW_COMPANY_JOBS_LABEL = "show_company_jobs";
                public static final String SHOW_REVIEWED_LABEL = "show_reviewed";
                public static final String SHOW_NEARBY_LABEL = "show_nearby";
                public static final String SHOW_COMPANY_LABEL = "show_company";
            }

            public static final class Community {
                public static final String SCREEN_NAME = "Community";
                public static final String SEARCH_LABEL = "search";
                public static final String ADD_CONVERSATION_LABEL = "add_conversation";
                public static final String SHOW_PEOPLE_LABEL = "show_people";
                public static final String SHOW_CONVERSATIONS_LABEL = "show_conversations";
                /**
                 * The field name is singular but the value is plural, "show_groups".
                 */
                public static final String SHOW_GROUP_LABEL = "show_groups";
                public static final String SHOW_PERSON_LABEL = "show_person";
                public static final String SHOW_CONVERSATION_LABEL = "show_conversation";
                public static final String UP_VOTE_LABEL = "up_vote";
                public static final String READ_MORE_LABEL = "read_more";
            }

            public static final class ConversationDetails {
                public static final String SCREEN_NAME = "Conversation Details";
                public static final String UP_VOTE_LABEL = "up_vote";
                /**
                 * Post actions for add, report, delete and edit each have their own value with the
                 * _post suffix.
                 */
                public static final String ADD_POST_LABEL = "add_post";
                public static final String REPORT_POST_LABEL = "report_post";
                public static final String DELETE_POST_LABEL = "delete_post";
                public static final String EDIT_POST_LABEL = "edit_post";
                public static final String MAKE_ANONYMOUS_LABEL = "make_anonymous";
            }

            public static final class ConversationCreation {
                public static final String SCREEN_NAME = "Conversation Creation";
                public static final String TITLE_LABEL = "title";
                public static final String BODY_LABEL = "body";
                public static final String SET_PHOTO_LABEL = "set_photo";
                /**
                 * Adding and removing a tag give two different strings.
                 */
                public static final String ADD_TAG_LABEL = "add_tag";
                public static final String REMOVE_TAG_LABEL = "remove_tag";
                public static final String SUBMIT_LABEL = "submit";
                public static final String CANCEL_LABEL = "cancel";
            }

            public static final class Search {
                public static final String SCREEN_NAME = "Search";
                public static final String SHOW_PERSON_LABEL = "show_person";
                public static final String SHOW_COMPANY_LABEL = "show_company";
                public static final String SHOW_COMPANIES_LABEL = "show_companies";
                public static final String SHOW_JOBS_LABEL = "show_jobs";
                /**
                 * The field is SHOW_CONVOS_LABEL but the value is "show_conversations", the same
                 * string as the matching NavigationKeys and Community fields.
                 */
                public static final String SHOW_CONVOS_LABEL = "show_conversations";
                public static final String SHOW_PEOPLE_LABEL = "show_people";
                /**
                 * Location can come from the current position or from typed text, and each source
                 * has its own label.
                 */
                public static final String USE_CURRENT_LOCATION_LABEL = "use_current_location";
                public static final String LOCATION_LABEL = "location";
                public static final String TERM_LABEL = "term";
                public static final String APPLY_LABEL = "apply";
            }

            public static final class Jobs {
                /**
                 * Two labels, both shared with other groups: "search" with Companies and
                 * Community, "apply" with CompanyProfile and Search.
                 */
                public static final String SCREEN_NAME = "Jobs";
                public static final String SEARCH_LABEL = "search";
                public static final String APPLY_LABEL = "apply";
            }

            /**
             * This group has no screen name. Every value carries the "image_picker_" prefix
             * instead, so these labels stay distinct from all others in this file.
             */
            public static final class ImagePicker {
                public static final String TAKE_PHOTO_LABEL = "image_picker_take_photo";
                public static final String CHOOSE_PHOTO_LABEL = "image_picker_choose_photo";
                public static final String CONFIRM_SELECTION_LABEL = "image_picker_confirm_selection";
                public static final String CANCEL_SELECTION_LABEL = "image_picker_cancel_selection";
            }

            /**
             * No screen name. Every value starts with "nav_bar_options_", which keeps the strings
             * unique.
             */
            public static final class NavigationBarOptions {
                public static final String SHARE_PROFILE_LABEL = "nav_bar_options_share_profile";
                public static final String VIEW_POINTS_LABEL = "nav_bar_options_view_points";
                public static final String VIEW_FRIENDS_LABEL = "nav_bar_options_view_friends";
                public static final String OTHER_LABEL = "nav_bar_options_other";
                public static final String SIGN_OUT_LABEL = "nav_bar_options_sign_out";
                public static final String REPORT_LABEL = "nav_bar_options_report";
            }

            /**
             * No screen name. Every value starts with "review_prompt_".
             */
            public static final class ReviewPrompt {
                public static final String SHOW_REMINDER_LABEL = "review_prompt_show_reminder";
                public static final String SHOW_EXPERIENCES_LABEL = "review_prompt_show_experiences";
                public static final String PROCEED_LABEL = "review_prompt_proceed";
                public static final String POSTPONE_LABEL = "review_prompt_postpone";
            }

            /**
             * No screen name. Every value starts with "action_menu_", not a prefix taken from the
             * class name.
             */
            public static final class UserProfileFloatingMenu {
                public static final String ADD_REVIEW_LABEL = "action_menu_add_review";
                public static final String ADD_CONVERSATION_LABEL = "action_menu_add_conversation";
                public static final String CREATE_GROUP_LABEL = "action_menu_create_group";
                /**
                 * The field is ADD_MESSAGE_LABEL but the value is "action_menu_send_message".
                 */
                public static final String ADD_MESSAGE_LABEL = "action_menu_send_message";
                public static final String ADD_PRAISE_LABEL = "action_menu_add_praise";
            }

            /**
             * No screen name. Every value starts with "praise_prompt_".
             */
            public static final class PraiseRelationshipPrompt {
                public static final String CANCEL_LABEL = "praise_prompt_cancel";
                public static final String NEXT_LABEL = "praise_prompt_next";
                public static final String CONFIRM_LABEL = "praise_prompt_confirm";
            }

            public static final class Messages {
                public static final String SCREEN_NAME = "Messages";
                public static final String SHOW_BUTTONS_LABEL = "show_buttons";
                public static final String NEW_MESSAGE_LABEL = "new_message";
                public static final String SHOW_PERSON_LABEL = "show_person";
                public static final String REPORT_MESSAGE_LABEL = "report_message";
                public static final String DELETE_MESSAGE_LABEL = "delete_message";
                public static final String HIDE_BUTTONS_LABEL = "hide_buttons";
                /**
                 * Report, delete and block each have a confirm and a cancel label, giving six
                 * strings for three dialogs. The delete pair has the same values as in
                 * SendMessage.
                 */
                public static final String CONFIRM_REPORT_LABEL = "confirm_report";
                public static final String CANCEL_REPORT_LABEL = "cancel_report";
                public static final String CONFIRM_DELETE_LABEL = "confirm_delete";
                public static final String CANCEL_DELETE_LABEL = "cancel_delete";
                public static final String BLOCK_SENDER_LABEL = "block_sender";
                public static final String CONFIRM_BLOCK_LABEL = "confirm_block";
                public static final String CANCEL_BLOCK_LABEL = "cancel_block";
                public static final String SHOW_INBOX_LABEL = "show_inbox";
                public static final String SHOW_SENT_LABEL = "show_sent";
            }

            public static final class MessageThread {
                public static final String SCREEN_NAME = "Message Thread";
                public static final String SHOW_PERSON_LABEL = "show_person";
                /**
                 * The value "mark_message_unread" adds the word message, which is absent from the
                 * field name.
                 */
                public static final String MARK_UNREAD_LABEL = "mark_message_unread";
                public static final String DELETE_MESSAGE_LABEL = "delete_message";
                public static final String REPLY_MESSAGE_LABEL = "reply_to_message";
                public static final String REPORT_MESSAGE_LABEL = "report_message";
                public static final String BLOCK_SENDER_LABEL = "block_sender";
            }

            public static final class SendMessage {
                /**
                 * This group declares two screen names and no SCREEN_NAME field, so a reader must
                 * pick the one that fits the new message or the thread reply.
                 */
                public static final String NEW_MESSAGE_SCREEN_NAME = "New Message";
                public static final String THREAD_REPLY_SCREEN_NAME = "Thread Reply";
                public static final String SHOW_PERSON_LABEL = "show_person";
                public static final String SHOW_SUBJECT_PICKER_LABEL = "show_subject_picker";
                public static final String SELECT_SUBJECT_LABEL = "select_subject";
                public static final String MESSAGE_SUBJECT_LABEL = "message_subject";
                public static final String MESSAGE_BODY_LABEL = "message_body";
                public static final String ATTACH_RESUME_LABEL = "attach_resume";
                /**
                 * Same values as CANCEL_DELETE_LABEL and CONFIRM_DELETE_LABEL in Messages.
                 */
                public static final String CANCEL_DELETE_LABEL = "cancel_delete";
                public static final String CONFIRM_DELETE_LABEL = "confirm_delete";
                public static final String SEND_MESSAGE_LABEL = "send_message";
            }

            public static final class PraiseList {
                public static final String SCREEN_NAME = "Praise List";
                public static final String SHOW_PERSON_LABEL = "show_person";
                /**
                 * "show_action_items" appears only in this group.
                 */
                public static final String SHOW_ACTION_ITEMS_LABEL = "show_action_items";
                public static final String REPORT_COMMENT_LABEL = "report_comment";
            }

            public static final class BlockedUsers {
                public static final String SCREEN_NAME = "Blocked Users";
                public static final String UNBLOCK_USER_LABEL = "unblock_user";
                /**
                 * "show_person" is the value in seven groups, from Community through BlockedUsers,
                 * so on its own it does not say which screen it came from.
                 */
                public static final String SHOW_PERSON_LABEL = "show_person";
            }

        }

    }

}
