/*
 * Declares the app's REST endpoints as Retrofit 1 annotated interface methods, grouped into a
 * Public interface with no methods and a Secure interface holding the rest. Most Secure methods
 * pair an HTTP verb and a relative path with @Path, @Query and @Body arguments, return void, and
 * hand the parsed response type to a trailing callback. Several endpoints are reached by more than
 * one method. They differ only in the response model, as with the V1 and V2 praise lists, or in
 * the body form, JSON object versus multipart, so the caller picks the model by picking the
 * method. Paging mostly uses page and page_size numbers, while the activity feed pages by a cursor
 * string.
 */
package com.ixdador.android.net.dataservice;

import com.ixdador.android.data.models.BlockedUser;
import com.ixdador.android.data.models.CommentWrapper;
import com.ixdador.android.data.models.ConversationWrapper;
import com.ixdador.android.data.models.Message;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.PathIdList;
import com.ixdador.android.data.models.ThreadMessage;
import com.ixdador.android.data.models.ThreadsAll;
import com.ixdador.android.data.models.ThreadsMessages;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.Upvote;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.collections.CommentList;
import com.ixdador.android.data.models.collections.ConversationList;
import com.ixdador.android.data.models.collections.JobList;
import com.ixdador.android.data.models.collections.LocationOrganizationList;
import com.ixdador.android.data.models.collections.LocationPhotoList;
import com.ixdador.android.data.models.collections.PraiseList;
import com.ixdador.android.data.models.collections.PraiseListV2;
import com.ixdador.android.data.models.collections.Praises;
import com.ixdador.android.data.models.collections.ProfileFollowList;
import com.ixdador.android.data.models.collections.ProfileList;
import com.ixdador.android.data.models.collections.ReviewList;
import com.ixdador.android.data.models.collections.TraitsList;
import com.ixdador.android.data.models.collections.UpvoteList;
import com.ixdador.android.data.models.contacts.PraiseInvitation;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.data.models.generated.Education;
import com.ixdador.android.data.models.generated.FollowedOrganizationWrapper;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.LocationPhotoWrapper;
import com.ixdador.android.data.models.generated.LocationPhotosWrapper;
import com.ixdador.android.data.models.generated.NearbyLocationsForSingleOrganization;
import com.ixdador.android.data.models.generated.NearbyOrganizations;
import com.ixdador.android.data.models.generated.Position;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.VolunteerExperience;
import com.ixdador.android.data.models.generated.group.AllGroups;
import com.ixdador.android.data.models.generated.group.GroupMembership;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.eventtracking.reportable.model.ReportableEvents;
import com.ixdador.android.net.service.Callback;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedOutput;

/**
 * Serves only as a namespace for the two nested interfaces and declares no endpoints of its own.
 */
public interface IxdadorApiService {

    public interface Public {
    }

    /**
     * Every path here begins with /v1, so the API version lives in the URL rather than in any
     * header set by this interface.
     */
    public interface Secure {

        /**
         * Same path as getProfile plus an uber_rating query value; because the argument is a
         * primitive int it is always sent, so a rating of 4 requests /v1/profile?uber_rating=4.
         */
        @GET("/v1/profile")
        void getProfilewithTestUberData(@Query("uber_rating") int rating, Callback<Profile.ApiWrapper> callback);

        @GET("/v1/profile")
        void getProfile(Callback<Profile.ApiWrapper> callback);

        /**
         * page and page_size are appended on every call; page 2 with size 20 requests
         * /v1/profile/blocked?page=2&page_size=20.
         */
        @GET("/v1/profile/blocked")
        void getBlockedUsers(@Query("page") int page, @Query("page_size") int pageSize, Callback<BlockedUser.BlockedUserList> callback);

        /**
         * Sends the whole Profile object as the body through the adapter's converter and reads the
         * reply as a generic NetObject.
         */
        @PUT("/v1/profile")
        void updateProfile(@Body Profile profile, Callback<NetObject> callback);

        /**
         * The image goes out as a raw TypedOutput whose own bytes and mime type form the body;
         * Callback<Void> means no response body is parsed into a model.
         */
        @PUT("/v1/profile/avatar")
        void uploadAvatar(@Body TypedOutput image, Callback<Void> callback);

        /**
         * Takes no body and no parameters, and the reply is read as a plain Object.
         */
        @POST("/v1/profile/resume-check")
        void updateResume(Callback<Object> emptyCallback);

        /**
         * Educations, positions and volunteer experiences share one pattern: POST to the
         * collection path to create, then PUT or DELETE on collection/{id}, with the id
         * substituted into the path.
         */
        @POST("/v1/profile/educations")
        void newEducation(@Body Education.EducationForPost education, Callback<Education.ApiWrapper> callback);

        @PUT("/v1/profile/educations/{id}")
        void updateEducation(@Path("id") String educationId, @Body Education.EducationForPost education, Callback<Education.ApiWrapper> callback);

        @DELETE("/v1/profile/educations/{id}")
        void deleteEducation(@Path("id") String educationId, Callback<Object> callback);

        @POST("/v1/profile/positions")
        void newPosition(@Body Position.PositionForPost position, Callback<Position.ApiWrapper> callback);

        @PUT("/v1/profile/positions/{id}")
        void updatePosition(@Path("id") String positionId, @Body Position.PositionForPost position, Callback<Position.ApiWrapper> callback);

        @DELETE("/v1/profile/positions/{id}")
        void deletePosition(@Path("id") String positionId, Callback<Object> callback);

        @POST("/v1/profile/volunteer_experiences")
        void newVolunteer(@Body VolunteerExperience.VolunteerForPost volunteerExperiance, Callback<VolunteerExperience.ApiWrapper> callback);

        @PUT("/v1/profile/volunteer_experiences/{id}")
        void updateVolunteer(@Path("id") String volunteerExperianceId, @Body VolunteerExperience.VolunteerForPost volunteerExperiance, Callback<VolunteerExperience.ApiWrapper> callback);

        @DELETE("/v1/profile/volunteer_experiences/{id}")
        void deleteVolunteer(@Path("id") String volunteerExperianceId, Callback<Object> callback);

        /**
         * Like getProfileById with an added uber_rating value; id abc with rating 5 requests
         * /v1/profiles/abc?uber_rating=5.
         */
        @GET("/v1/profiles/{id}")
        void getProfileByIdwithTestUberData(@Path("id") String id, @Query("uber_rating") int rating, Callback<Profile.ApiWrapper> callback);
        @GET("/v1/profiles/{id}")
        void getProfileById(@Path("id") String id, Callback<Profile.ApiWrapper> callback);

        // Users you have praised API methods
        @GET("/v1/profile/praised")
        void getPraiseesForCurrentUser(Callback<PraiseList.Praisees> callback);

        // Users who have praised you API methods
        @GET("/v1/profile/praises?sort=-created_at")
        void getPraisesForLoggedInUser(@Query("page") int page, @Query("page_size") int pageSize,
                                       Callback<PraiseList.Praisers> callback);

        @GET("/v1/profiles/{id}/praises?sort=-created_at")
        void getPraisesForUserById(@Path("id") String id, @Query("page") int page, @Query("page_size") int pageSize,
                                   Callback<PraiseList.Praisers> callback);

        /**
         * Uses the same fixed sort and paging values as the other praise lists, but the reply is
         * parsed into the single Praises model.
         */
        @GET("/v1/profile/praises-all?sort=-created_at")
        void getPraisesReceivedAndSentForLoggedInUser(@Query("page") int page, @Query("page_size") int pageSize, Callback<Praises> callback);

        @PUT("/v1/profile/praised/{id}")
        void praiseUserById(@Path("id") String id, @Body Praise praiseMessage, Callback<NetObject> callback);

        /**
         * Deprecated; praiseUserV2 sends the same PraiseV2 body as a POST to
         * /v1/profile/praise-new, while this variant uses PUT and carries no path id.
         */
        @Deprecated
        @PUT("/v1/profile/praises")
        void praiseUserWithOutIDIdV2(@Body PraiseV2 praiseMessageV2, Callback<NetObject> callback);

        /**
         * Deprecated; same PUT as praiseUserWithOutIDIdV2 with the praised id added as a path
         * segment.
         */
        @Deprecated
        @PUT("/v1/profile/praises/{id}")
        void praiseUserByIdV2(@Path("id") String praisedId, @Body PraiseV2 praiseMessageV2, Callback<NetObject> callback);

        /**
         * Requests exactly the same URL as hasCurrentUserPraisedOtherByIdV2; the two differ only
         * in whether the reply is parsed into PraiseList or PraiseListV2 models.
         */
        @GET("/v1/profile/praised/{id}")
        void hasCurrentUserPraisedOtherById(@Path("id") String praisedId, Callback<PraiseList.SinglePraisee> callback);

        /**
         * The score sort is fixed in the path and only page varies; no page_size is sent, so the
         * page length is whatever the server defaults to.
         */
        @GET("/v1/profiles?sort=-score")
        void getPeopleFeed(@Query("page") int page, Callback<ProfileList> callback);

        @GET("/v1/profile/praised/{id}")
        void hasCurrentUserPraisedOtherByIdV2(@Path("id") String praisedId, Callback<PraiseListV2.SinglePraisee> callback2);

        /**
         * V2 twin of getPraisesForUserById: the request is identical and only the response model,
         * PraiseListV2.PraisersV2, differs.
         */
        @GET("/v1/profiles/{id}/praises?sort=-created_at")
        void getPraisesForUserByIdV2(@Path("id") String id, @Query("page") int page, @Query("page_size") int pageSize,
                                     Callback<PraiseListV2.PraisersV2> callback);

        /**
         * V2 twin of getPraisesForLoggedInUser with the same fixed sort and paging values.
         */
        @GET("/v1/profile/praises?sort=-created_at")
        void getPraisesForLoggedInUserV2(@Query("page") int page, @Query("page_size") int pageSize,
                                         Callback<PraiseListV2.PraisersV2> callback);

        @POST("/v1/profile/praise-new")
        void praiseUserV2(@Body PraiseV2 praiseMessageV2, Callback<NetObject> callback);

        @PUT("/v1/profile/affiliated/{id}")
        void affiliateUser(@Path("id") String praisedId, @Body Praise.Affiliation affiliationMessage, Callback<NetObject> callback);

        /**
         * Same PUT path as affiliateUser; only the body type differs, PraiseV2.Affiliation instead
         * of Praise.Affiliation, so the serialized fields follow that class.
         */
        @PUT("/v1/profile/affiliated/{id}")
        void affiliateUserV2(@Path("id") String praisedId, @Body com.ixdador.android.data.models.generated.PraiseV2.Affiliation affiliationMessage, Callback<NetObject> callback);

        @GET("/v1/locations/{id}")
        void getLocation(@Path("id") String id, @Query("include") String include, Callback<LocationOrganization> callback);

        /**
         * jobTitleQuery is sent under the bracketed key q[company_name] and locationQuery under l;
         * any null String among include, the two queries and sort is dropped, while page, an int,
         * is always sent.
         */
        @GET("/v1/locations")
        void searchCompanies(@Query("include") String include, @Query("q[company_name]") String jobTitleQuery, @Query("l") String locationQuery, @Query("sort") String sort, @Query("page") int page, Callback<LocationOrganizationList> callback);

        /**
         * r carries the int distance next to the location text l, so location X, distance 10, page
         * 1 and size 20 give ?l=X&r=10&page=1&page_size=20.
         */
        @GET("/v1/organizations")
        void getNearbyCompanyList(@Query("l") String locationQuery, @Query("r") int distance, @Query("page") int page, @Query("page_size") int page_size, Callback<NearbyOrganizations> callback);

        @GET("/v1/profile/followed/locations")
        void getFollowedCompany(@Query("page") int page, @Query("page_size") int page_size, Callback<FollowedOrganizationWrapper> callback);

        /**
         * Scoped to one organization through the path, with the same l, r and paging values as
         * getNearbyCompanyList.
         */
        @GET("/v1/organizations/{organization_id}/locations")
        void getNearbyLocationOfCompany(@Path("organization_id") String organization_id, @Query("l") String locationQuery, @Query("r") int distance, @Query("page") int page, @Query("page_size") int page_size, Callback<NearbyLocationsForSingleOrganization> callback);

        @DELETE("/v1/profile/followed/locations/{organization_id}")
        void unFollowLocationsOfCompany(@Path("organization_id") String organization_id, @Query(value = "location_ids") List<String> ids, Callback<Object> callback);

        /**
         * Takes one photo id as a plain String, while getLocationPhotosForReview fills the same
         * segment from a PathIdList.
         */
        @GET("/v1/locations/{contentId}/photos/{photoId}")
        void getLocationPhotoForLocation(@Path("contentId") String contentId, @Path("photoId") String photoId, Callback<LocationPhotoWrapper> callback);

        /**
         * Retrofit fills the path segment from PathIdList's toString(), so the several ids appear
         * in whatever form that method writes them.
         */
        @GET("/v1/locations/{contentId}/photos/{photoIds}")
        void getLocationPhotosForReview(@Path("contentId") String contentId, @Path("photoIds") PathIdList photoIds, Callback<LocationPhotosWrapper> callback);

        /**
         * contentType supplies the first path segment, so this is a general form of
         * getLocationPhotoForLocation; the reply is a bare LocationPhoto rather than a wrapper.
         */
        @GET("/v1/{contentType}/{contentId}/photos/{photoId}")
        void getLocationPhoto(@Path("contentType") String contentType, @Path("contentId") String contentId, @Path("photoId") String photoId, Callback<LocationPhoto> callback);

        /**
         * Paged by page only; no page_size is sent.
         */
        @GET("/v1/{contentType}/{contentId}/photos")
        void getLocationPhotos(@Path("contentType") String contentType, @Path("contentId") String contentId, @Query("page") int page, Callback<LocationPhotoList> callback);

        /**
         * sort is a caller-supplied string here, unlike the sort values fixed inside other paths.
         */
        @GET("/v1/locations/{id}/reviews")
        void getLocationReviews(@Path("id") String contextID, @Query("sort") String sort, @Query("page") int page, Callback<ReviewList> callback);

        @GET("/v1/profile/reviews")
        void getMyReviews(@Query("page") int page, @Query("page_size") int pageSize, Callback<ReviewList> callback);

        @GET("/v1/reviews/{id}")
        void getReview(@Path("id") String id, Callback<Review> callback);

        @DELETE("/v1/reviews/{reviewId}")
        void deleteLocationReview(@Path("reviewId") String id, Callback<Object> callback);

        /**
         * Sends the full Review as the PUT body and parses the reply as a Review.
         */
        @PUT("/v1/reviews/{reviewId}")
        void editLocationReview(@Path("reviewId") String id, @Body Review review, Callback<Review> callback);

        /**
         * The caller assembles the MultipartTypedOutput; its parts and its multipart content type
         * are sent exactly as built.
         */
        @POST("/v1/locations/{id}/reviews")
        void newLocationReview(@Path("id") String contextID, @Body MultipartTypedOutput body, Callback<Review> callback);

        // Jobs Methods
        @GET("/v1/jobs")
        void searchJobs(@Query("q[keywords]") String keywords, @Query("l") String locationQuery, @Query("page") int page, @Query("location_id") String locationId, Callback<JobList> callback);

        // Profile Methods
        @GET("/v1/profiles")
        void searchProfiles(@Query("q[keywords]") String keywords, @Query("l") String locationQuery, @Query("page") int page, Callback<ProfileList> callback);

        /**
         * Paged by page and page_size, with the reply parsed into ProfileFollowList, the same
         * model getSuggestedProfileList uses.
         */
        @GET("/v1/profile/followed/profiles")
        void getFollowedProfiles(@Query("page") int page, @Query("page_size") int pageSize, Callback<ProfileFollowList> callback);

        /**
         * The target user id travels in the path, while the String body goes through the adapter's
         * converter like any other body.
         */
        @PUT("/v1/profile/blocked/{id}")
        void blockUser(@Path("id") String id, @Body String requestBody, Callback<NetObject> callback);

        @PUT("/v1/profile/followed/profiles/{id}")
        void followProfile(@Path("id") String id, @Body String requestBody, Callback<NetObject> callback);

        /**
         * The wildcard callback type fixes no reply model for this method, the same as for
         * sendNewMessage.
         */
        @PUT("/v1/profile/threads/{id}/messages")
        void replyToMessage(@Path("id") String id, @Body ThreadMessage.PostMessage requestBody, Callback<?> callback);

        /**
         * Undoes blockUser with a DELETE on the same path.
         */
        @DELETE("/v1/profile/blocked/{id}")
        void unblockUser(@Path("id") String id, Callback<NetObject> callback);

        /**
         * Undoes followProfile with a DELETE on the same path.
         */
        @DELETE("/v1/profile/followed/profiles/{id}")
        void unFollowProfile(@Path("id") String id, Callback<NetObject> callback);

        /**
         * A null location text drops the l key; page and page_size are always sent.
         */
        @GET("/v1/profile/suggested-profiles")
        void getSuggestedProfileList(@Query("l") String locationQuery,
                                     @Query("page") int page,
                                     @Query("page_size") int pageSize,
                                     Callback<ProfileFollowList> callback);

        /**
         * Starts a message with no thread id in the path, posting the same PostMessage type that
         * replyToMessage sends to an existing thread.
         */
        @PUT("/v1/profile/threads/messages")
        void sendNewMessage(@Body ThreadMessage.PostMessage message, Callback<?> callback);

        // Messaging Methods
        @Deprecated
        @GET("/v1/profile/messages/threads/{thread_id}?sort=-created_at")
        void getMessages(@Path("thread_id") String threadId, @Query("page") int page, @Query("page_size") int pageSize, Callback<Message.GenericMessageList> callback);

        @Deprecated
        @GET("/v1/profile/messages/threads/heads/received?sort=-created_at")
        void getInboxMessageHeads(@Query("page") int page, @Query("page_size") int pageSize, Callback<Message.GenericMessageList> callback);

        @Deprecated
        @GET("/v1/profile/messages/threads/heads/sent?sort=-created_at")
        void getSentMessageHeads(@Query("page") int page, @Query("page_size") int pageSize, Callback<Message.GenericMessageList> callback);

        @Deprecated
        @POST("/v1/profile/messages")
        void postMessage(@Body Message.PostMessage postMsgBody, Callback<Message.Wrapper> callback);

        /**
         * The message id is in the path and the String body is passed as a parameter named empty.
         */
        @PUT("/v1/reported_content/messages/{id}")
        void reportMessage(@Path("id") String id, @Body String empty, Callback<Object> callback);

        @GET("/v1/traits")
        void getListOfTraits(Callback<TraitsList> traitsListCallback);

        // User Generated Content, Reporting of User Generated Content
        @PUT("/v1/reported_content/profile_avatars/{userId}")
        void reportUserAvatar(@Path("userId") String userIdToReport, @Body String requestBody, Callback<Object> callback);

        /**
         * Same reporting pattern as reportUserAvatar, with the photo id in the path.
         */
        @PUT("/v1/reported_content/photos/{id}")
        void reportPhoto(@Path("id") String photoId, @Body String requestBody, Callback<Object> callback);

        // Ixdador Activity Feed
        @GET("/v1/profile/activity")
        void getMyActivityFeed(@Query("page_cursor") String pageCursor, @Query("page_size") int pageSize, Callback<ActivityFeed> callback);

        // Threading
        @GET("/v1/profile/threads")
        void getThreads(@Query("page") int page,
                        @Query("page_size") int pageSize,
                        Callback<ThreadsAll> threadsAllCallback);


        /**
         * Messages of one thread, paged by page and page_size like getThreads.
         */
        @GET("/v1/profile/threads/{id}/messages")
        void getThreadMessages(@Path("id") String threadId,
                               @Query("page") int page,
                               @Query("page_size") int pageSize,
                               Callback<ThreadsMessages> threadMessagesCallback);


        /**
         * Read and unread differ only in the last path segment; both POST a String body named
         * emptyBody.
         */
        @POST("/v1/profile/threads/{id}/read")
        void markThreadAsRead(@Path("id") String threadId,
                              @Body String emptyBody,
                              Callback<Object> callback);

        @POST("/v1/profile/threads/{id}/unread")
        void markThreadAsUnread(@Path("id") String threadId,
                                @Body String emptyBody,
                                Callback<Object> callback);

        // Messaging subsystem

        @DELETE("/v1/profile/threads/{id}/messages")
        void deleteMessageThread(@Path("id") String id, Callback<Object> callback);

        // Groups
        @GET("/v1/groups")
        void getAllGroups(@Query("page") int page,
                          @Query("page_size") int pageSize,
                          Callback<AllGroups> callback);

        @GET("/v1/profile/group-memberships")
        void getMyGroups(@Query("page") int page,
                         @Query("page_size") int pageSize,
                         Callback<GroupMembership> callback);

        /**
         * The membership id is passed through a parameter named Id into the {id} segment.
         */
        @DELETE("/v1/profile/group-memberships/{id}")
        void deleteGroupMembership(@Path("id") String Id, Callback<NetObject> callback);

        // Upvotes
        @PUT("/v1/profile/upvoted/{type}/{id}")
        void addUpvote(
                @Path("type") UpvotableItem.Type type,
                @Path("id") String contextId,
                @Body Upvote upvote,
                Callback<Object> callback);

        // Conversations and comments
        @GET("/v1/conversations")
        void getConversations(@Query("q[content]") String getPopularQuery,
                              @Query("sort") String sortQuery,
                              @Query("include") String algoQuery,
                              @Query("page") int page,
                              Callback<ConversationList> callback);

        @GET("/v1/conversations/{conversationId}")
        void getConversation(
                @Path("conversationId") String conversationId,
                Callback<Conversation> callback);

        /**
         * Two overloads share this PUT path: this one sends a converted PostConversation, the next
         * a multipart body, and Java picks between them by argument type at compile time.
         */
        @PUT("/v1/conversations/{conversationId}")
        void editConversation(
                @Path("conversationId") String conversationId,
                @Body Conversation.PostConversation conversation,
                Callback<ConversationWrapper> callback);

        @PUT("/v1/conversations/{conversationId}")
        void editConversation(
                @Path("conversationId") String conversationId,
                @Body MultipartTypedOutput postConversationBody,
                Callback<ConversationWrapper> callback);

        /**
         * DELETE on the same path that getConversation reads and editConversation writes to.
         */
        @DELETE("/v1/conversations/{conversationId}")
        void deleteConversation(@Path("conversationId") String conversationId, Callback<Object> callback);

        @PUT("/v1/reported_content/conversations/{conversationId}")
        void reportConversation(@Path("conversationId") String conversationId, @Body String requestBody, Callback<Object> callback);

        /**
         * Creating a conversation only has a multipart form, unlike editConversation, which also
         * has an object-body overload.
         */
        @POST("/v1/conversations")
        void newConversation(@Body MultipartTypedOutput postConversationBody, Callback<ConversationWrapper> callback);

        /**
         * sort, page and include map to their keys in parameter order, and a null sort or include
         * is left out.
         */
        @GET("/v1/conversations/{conversationId}/comments")
        void getConversationComments(
                @Path("conversationId") String conversationId,
                @Query("sort") String commentTimeQuery,
                @Query("page") int page,
                @Query("include") String algoQuery,
                Callback<CommentList> callback);

        /**
         * Overloaded with the next method: comment edits target comments/{commentId}, reply edits
         * add /replies/{replyId}, and both send the same PostConversationComment body.
         */
        @PUT("/v1/conversations/{conversationId}/comments/{commentId}")
        void editComment(
                @Path("conversationId") String conversationId,
                @Path("commentId") String commentId,
                @Body ConversationComment.PostConversationComment editCommentBody,
                Callback<CommentWrapper> callback);

        @PUT("/v1/conversations/{conversationId}/comments/{commentId}/replies/{replyId}")
        void editComment(
                @Path("conversationId") String conversationId,
                @Path("commentId") String commentId,
                @Path("replyId") String replyId,
                @Body ConversationComment.PostConversationComment editCommentBody,
                Callback<CommentWrapper> callback);

        /**
         * The comment id alone identifies the target here; no conversation id is needed, unlike
         * the edit and delete paths.
         */
        @PUT("/v1/reported_content/conversations/comments/{commentId}")
        void reportComment(@Path("commentId") String commentId, @Body String requestBody, Callback<Object> emptyCallback);

        /**
         * Deletes a top-level comment; the overload with replyId deletes a reply under it.
         */
        @DELETE("/v1/conversations/{conversationId}/comments/{commentId}")
        void deleteComment(@Path("conversationId") String conversationId,
                           @Path("commentId") String commentId,
                           Callback<Object> callback);

        @DELETE("/v1/conversations/{conversationId}/comments/{commentId}/replies/{replyId}")
        void deleteComment(@Path("conversationId") String conversationId,
                           @Path("commentId") String commentId,
                           @Path("replyId") String replyId,
                           Callback<Object> callback);

        /**
         * Deprecated object-body form of the reply POST; the multipart overload below shares its
         * path, and the parentId segment takes the commentId argument.
         */
        @Deprecated
        @POST("/v1/conversations/{conversationId}/comments/{parentId}/replies")
        void newConversationCommentReply(
                @Path("conversationId") String conversationId,
                @Path("parentId") String commentId,
                @Body ConversationComment.PostConversationComment addCommentBody,
                Callback<CommentWrapper> callback);

        @POST("/v1/conversations/{conversationId}/comments/{parentId}/replies")
        void newConversationCommentReply(
                @Path("conversationId") String conversationId,
                @Path("parentId") String commentId,
                @Body MultipartTypedOutput newCommentBody,
                Callback<CommentWrapper> callback);


        /**
         * Deprecated object-body form of the comment POST; the multipart overload below uses the
         * same path.
         */
        @Deprecated
        @POST("/v1/conversations/{conversationId}/comments")
        void newConversationComment(
                @Path("conversationId") String conversationId,
                @Body ConversationComment.PostConversationComment addCommentBody,
                Callback<CommentWrapper> callback);

        @POST("/v1/conversations/{conversationId}/comments")
        void newConversationComment(
                @Path("conversationId") String conversationId,
                @Body MultipartTypedOutput newCommentBody,
                Callback<CommentWrapper> callback);


        /**
         * Nested upvote paths take two enum values, type then subType, as consecutive segments,
         * and the body is an Upvote.
         */
        @PUT("/v1/profile/upvoted/{type}/{subtype}/{id}")
        void addUpvotedItem(
                @Path("type") UpvotableItem.Type type,
                @Path("subtype") UpvotableItem.Type subType,
                @Path("id") String itemToAddId,
                @Body Upvote body,
                Callback<Object> callback);

        /**
         * The GET and DELETE methods below mirror addUpvote and addUpvotedItem on the same one-
         * and two-level paths, either listing upvotes, reading one, or removing one.
         */
        @GET("/v1/profile/upvoted/{type}")
        void getUpvotes(
                @Path("type") UpvotableItem.Type type,
                Callback<UpvoteList> callback);

        @GET("/v1/profile/upvoted/{type}/{subtype}")
        void getUpvotedItems(
                @Path("type") UpvotableItem.Type type,
                @Path("subtype") UpvotableItem.Type subType,
                Callback<UpvoteList> callback);

        @GET("/v1/profile/upvoted/{type}/{subtype}/{id}")
        void getUpvotedItem(
                @Path("type") UpvotableItem.Type type,
                @Path("subtype") UpvotableItem.Type subType,
                @Path("id") String itemToAddId,
                Callback<Upvote> callback);

        @GET("/v1/profile/upvoted/{type}/{id}")
        void getUpvote(
                @Path("type") UpvotableItem.Type type,
                @Path("id") String contextId,
                Callback<Upvote> callback);

        @DELETE("/v1/profile/upvoted/{type}/{id}")
        void removeUpvote(
                @Path("type") UpvotableItem.Type type,
                @Path("id") String contextId,
                Callback<Object> callback);

        @DELETE("/v1/profile/upvoted/{type}/{subtype}/{id}")
        void removeUpvotedItem(
                @Path("type") UpvotableItem.Type type,
                @Path("subtype") UpvotableItem.Type subType,
                @Path("id") String itemToAddId,
                Callback<Object> callback);

        /**
         * Fetches several profiles in one request; PathIdList renders them into the single {ids}
         * segment through its toString().
         */
        @GET("/v1/profiles/{ids}")
        void getProfilesByIds(@Path("ids") PathIdList ids, Callback<ProfileList> profileList);


        @POST("/v1/profile/praise-invitation")
        void sendPraiseInvites(@Body PraiseInvitation payload, Callback<Object> callback);


        /**
         * Uploads a batch of tracked events as one POST body and reads the reply as a NetObject.
         */
        @POST("/v1/reportable-events")
        void reportEventList(@Body ReportableEvents reportableEventsList, Callback<NetObject> callback);

        void logReportableEvent(String dataService, String context, int eventCount, String eventData);

    }
}
