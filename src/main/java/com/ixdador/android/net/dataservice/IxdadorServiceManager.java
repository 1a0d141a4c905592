/*
 * Sends the app's REST calls through two Retrofit 1 adapters that a static block builds once. One
 * adapter adds only JSON Accept headers, the other also adds an auth header, and both share one
 * HTTP thread pool and a single callback thread. Most static methods pass their arguments to
 * secureServiceInstance and relay preExecute, success and failure to the caller's Callback. Some
 * first change the body: they normalize it, cache page 1 in DataCache, reverse it, unwrap it or
 * take its first element. Profile loads also post IxdadorProfileLoadedEvent on apiEventBus. The
 * first use of the class runs the initializer, so the bus Handler binds to that thread's Looper.
 */
package com.ixdador.android.net.dataservice;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.bus.NoThrowBus;
import com.ixdador.android.bus.SafeBus;
import com.ixdador.android.data.models.BlockedUser;
import com.ixdador.android.data.models.CommentWrapper;
import com.ixdador.android.data.models.ConversationWrapper;
import com.ixdador.android.data.models.Message;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.ThreadMessage;
import com.ixdador.android.data.models.ThreadsAll;
import com.ixdador.android.data.models.ThreadsMessages;
import com.ixdador.android.data.models.collections.ConversationList;
import com.ixdador.android.data.models.collections.PraiseList;
import com.ixdador.android.data.models.collections.PraiseListV2;
import com.ixdador.android.data.models.collections.Praises;
import com.ixdador.android.data.models.collections.ProfileFollowList;
import com.ixdador.android.data.models.collections.ReviewList;
import com.ixdador.android.data.models.collections.TraitsList;
import com.ixdador.android.data.models.contacts.PraiseInvitation;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.data.models.generated.Education;
import com.ixdador.android.data.models.generated.FollowedOrganizationWrapper;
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
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.net.service.IxdadorHttpClient;
import com.ixdador.android.sharedpref.DataCache;
import com.ixdador.android.utils.ExecutorHandlerIfcDelegator;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedOutput;

/**
 * Funnel all Retrofit implementations here.
 */
public class IxdadorServiceManager {

    /**
     * Used for tracking start/stop of web calls
     */
    private static AtomicInteger webCallCount = new AtomicInteger(0);

    /**
     * to provide a communication channel with the application
     */
    public static final EventBus apiEventBus = SafeBus.wrap(new NoThrowBus(ThreadEnforcer.ANY, IxdadorServiceManager.class.getCanonicalName() + "EventBus") {

        // The no-argument Handler constructor binds to the Looper of the thread that is running
        // the class's static initialization, and Android throws if that thread has no Looper.
        // Every event posted on apiEventBus is therefore delivered on that thread, whichever
        // thread called post.
        final Handler handler = new Handler();

        // Posting never delivers on the caller's thread. The event is queued to the Handler and
        // reaches subscribers later, so code that posts and then reads shared state cannot assume
        // the subscribers have already run.
        @Override
        public void post(final Object event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doPost(event);
                }
            });
        }

        // A helper is needed because super.post inside the anonymous Runnable would refer to
        // Runnable, not to the bus, and this method reaches NoThrowBus.post directly. Calling
        // post(event) here instead would requeue the event on the Handler endlessly.
        private void doPost(Object event) {
            super.post(event);
        }
    });

    /** Adapters shared by {@link #secureServiceInstance} and {@link #publicServiceInstance}*/
    private static final RestAdapter publicRestAdapter;
    /**
     * Both adapters come from one builder, and the public adapter is built before the builder's
     * interceptor is replaced. Swapping those two build steps would give the public adapter the
     * auth header too. Apart from that they share client, endpoint, converter, error handler and
     * executors.
     */
    private static final RestAdapter secureRestAdapter;

    /** Services for accessing secure REST endpoints */
    public static final IxdadorApiService.Secure secureServiceInstance;

    /** Services for accessing non-secure REST endpoints */
    public static final IxdadorApiService.Public publicServiceInstance;

    // ----------------------------------------------------------------------------------------------------------------
    // static initializer (executed once when class is initiated)
    // ----------------------------------------------------------------------------------------------------------------
    static {

        // Runs for every request on the public adapter and, through the secure interceptor below,
        // for every secure request too. Both adapters therefore always send the same Accept and
        // Accept-Charset headers.
        final RequestInterceptor publicRequestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // ADD NON-SECURE HEADERS
                request.addHeader("Accept", "application/json");
                request.addHeader("Accept-Charset", "utf-8");
            }
        };

        // Calls the public interceptor first and then adds the auth header, so a change to the
        // base headers reaches both adapters. Retrofit calls the interceptor for each request, so
        // whatever IxdadorHttpClient.addAuthHeader reads is read when that request is built, not
        // once at class load.
        final RequestInterceptor secureRequestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // ADD NON-SECURE HEADERS
                publicRequestInterceptor.intercept(request);

                // ADD SECURE HEADERS
                IxdadorHttpClient.addAuthHeader(request);
            }
        };

        // SETUP OUR REST ADAPTER - This is a bridge from Retrofit API call to underlying HTTP client
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setClient(new IxdadorHttpClient())
                .setEndpoint(APIInfo.ENDPOINT)
                .setLogLevel(IxdadorConstants.Logging.RETROFIT_LOG_LEVEL)
                .setRequestInterceptor(publicRequestInterceptor)
                .setConverter(new GsonConverter(IxdadorGsonFactory.createGson()))
                .setErrorHandler(new IxdadorErrorHandler());

        // GET HARDWARE AWARE THREAD POOL - one thread per core, plus one
        int cores = Runtime.getRuntime().availableProcessors();

        // CREATE THREAD POOL FITTED FOR YOUR HARDWARE
        ExecutorService xSvcHttp =
                Executors.newFixedThreadPool(cores + 1, new HttpThreadFactory());

        // SINGLE THREADED POOL FOR USE IN ASYNC REQUESTS
        ExecutorService xSvcCallback =
                Executors.newSingleThreadExecutor(new HttpThreadFactory());

        // SETUP the UNSECURE REST ADAPTER
        publicRestAdapter = builder.setExecutors(xSvcHttp, xSvcCallback).build();

        // SETUP THE SECURE REST ADAPTER
        secureRestAdapter =
                builder.setRequestInterceptor(secureRequestInterceptor) // Supply extra secure headers
                       .setExecutors(xSvcHttp, xSvcCallback)
                       .build();

        // INSTANTIATE THE REST API
        secureServiceInstance = ExecutorHandlerIfcDelegator.get(secureRestAdapter.create(IxdadorApiService.Secure.class), xSvcHttp, null);

        // Both adapters share xSvcHttp, sized as available cores plus one: a 4-core device gets 5
        // HTTP threads, and public and secure calls compete for them. Retrofit is given the
        // single-thread xSvcCallback as its callback executor, so the callbacks it runs are
        // serialized on that one thread, and a slow callback holds up the rest. Both service
        // instances are passed through ExecutorHandlerIfcDelegator.get with the HTTP pool.
        publicServiceInstance = ExecutorHandlerIfcDelegator.get(publicRestAdapter.create(IxdadorApiService.Public.class), xSvcHttp, null);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Payload methods
    // ----------------------------------------------------------------------------------------------------------------

    public static String getLoginSettingsUrl(Map<String, String> headersOut) {
        // The caller's map is handed to IxdadorHttpClient.addAuthHeader, so the map must be
        // mutable and is written in place. The returned URL is the url_change_login string
        // resource formatted with APIInfo.ENDPOINT as its argument.
        IxdadorHttpClient.addAuthHeader(headersOut);
        String baseUrl = IxdadorApplication.getAppContext().getString(R.string.url_change_login, APIInfo.ENDPOINT);

        return baseUrl;
    }

    /**
     * Convenience method for posting an event
     */
    public static void postEventList(ReportableEvents event) {
        // Fire-and-forget: all three hooks are empty, so neither success nor failure of the report
        // reaches any caller. Use reportEventList when the outcome matters.
        secureServiceInstance.reportEventList(event, new Callback<NetObject>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(NetObject praisees, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The caller's callback goes straight to the service with no wrapper, so there is no
     * normalization, caching or event posting on this path.
     */
    public static void sendMultipleInvitesForPraise(PraiseInvitation praiseInvitation, Callback callback) {
        secureServiceInstance.sendPraiseInvites(praiseInvitation, callback);
    }

    /**
     * Only page_number and page_size go to the service. The wrapper relays every hook unchanged,
     * so the caller sees exactly what the service delivers.
     */
    public static void getListOfProfilesFollowed(String userProfileId, int page_number, int page_size, final Callback<ProfileFollowList> callback) {
        secureServiceInstance.getFollowedProfiles(page_number, page_size, new Callback<ProfileFollowList>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(ProfileFollowList profileList, Response response) {
                callback.success(profileList, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The same id fills both parameters of the service's followProfile. The callback is passed
     * through unwrapped.
     */
    public static void followProfile(String profileToBeFollowedID, Callback callback) {
        secureServiceInstance.followProfile(profileToBeFollowedID, profileToBeFollowedID, callback);
    }

    public static void unfollowProfile(String profileToBeFollowedID, Callback callback) {
        secureServiceInstance.unFollowProfile(profileToBeFollowedID, callback);
    }

    /**
     * page is final because the anonymous callback reads it later to decide on caching. The body
     * is normalized before it is cached or delivered, so DataCache and the caller both get the
     * normalized form.
     */
    public static void getMyGroups(final int page, int page_size, final Callback<GroupMembership> callback) {
        secureServiceInstance.getMyGroups(page, page_size, new Callback<GroupMembership>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(GroupMembership groupMembership, Response response) {
                // normalize the memberships
                groupMembership.normalizeMemberships();

                // Only the first page is cached. A refresh requesting page 1 replaces the
                // MY_GROUPS_LIST entry, while loading page 2 or 3 during scrolling leaves the
                // cache holding page 1. Failures never touch the cache.
                if (page == 1) {
                    DataCache.replaceAddRequest(DataCache.DATA_TYPES.MY_GROUPS_LIST, groupMembership, response);
                }

                callback.success(groupMembership, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Same paging rule as getMyGroups, but for DISCOVER_GROUPS_LIST and with no normalization
     * step. For example, page 1 replaces the cached entry and page 4 leaves it as it was.
     */
    public static void getAllGroups(final int page, int pageSize, final Callback<AllGroups> callback) {
        secureServiceInstance.getAllGroups(page, pageSize, new Callback<AllGroups>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(AllGroups groups, Response response) {
                if (page == 1) {
                    DataCache.replaceAddRequest(DataCache.DATA_TYPES.DISCOVER_GROUPS_LIST, groups, response);
                }
                callback.success(groups, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * @param groupId  an id for a particular group to leave
     */
    public static void leaveGroup(String groupId, Callback<NetObject> callback) {
        // The callback is handed to deleteGroupMembership directly, so its preExecute is called
        // only if the service call itself calls it.
        secureServiceInstance.deleteGroupMembership(groupId, callback);
    }

    /**
     * Calls the same endpoint as getProfile but unwraps the body, delivering profile.getProfiles()
     * as the Profile result instead of the ApiWrapper.
     */
    public static void fetchUserProfile(final Callback<Profile> callback) {
        secureServiceInstance.getProfile(new Callback<Profile.ApiWrapper>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Profile.ApiWrapper profile, Response response) {
                // A null body ends the call quietly: the caller gets neither success nor failure.
                // A caller waiting for one of them, for example to hide a spinner, will wait
                // forever.
                if (null == callback || null == profile) {
                    return;
                }
                // post only queues the event on the bus Handler's thread. Subscribers may
                // therefore see it after, or while, the caller's success runs on the callback
                // thread.
                apiEventBus.post(new IxdadorProfileLoadedEvent());
                callback.success(profile.getProfiles(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Unlike fetchUserProfile, the ApiWrapper itself is delivered. The null-body and event rules
     * are the same: no delivery for a null body, and the event is queued before success.
     */
    public static void getProfile(final Callback<Profile.ApiWrapper> callback) {
        secureServiceInstance.getProfile(new Callback<Profile.ApiWrapper>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Profile.ApiWrapper profile, Response response) {
                if (null == callback || null == profile) {
                    return;
                }
                apiEventBus.post(new IxdadorProfileLoadedEvent());
                callback.success(profile, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The ProgressToggleCallback wrapper calls preExecute from its constructor. The caller's
     * preExecute therefore runs on the calling thread before the request is issued, and
     * webCallCount rises at once. Success posts the loaded event and unwraps getProfiles().
     */
    public static void getProfileById(String userId, final Callback<Profile> callback) {
        secureServiceInstance.getProfileById(userId, new ProgressToggleCallback<>(new Callback<Profile.ApiWrapper>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Profile.ApiWrapper praisees, Response response) {
                apiEventBus.post(new IxdadorProfileLoadedEvent());
                callback.success(praisees.getProfiles(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        }));
    }

    /**
     * The caller's preExecute is never forwarded here, so only success and failure reach it. The
     * same holds for the position, volunteer and education create and update methods below.
     */
    public static void updateMyProfile(Profile profile, final Callback<NetObject> callback) {
        secureServiceInstance.updateProfile(profile, new Callback<NetObject>() {

            @Override
            public void preExecute() {

            }

            @Override
            public void success(NetObject netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Behaves the same as getProfileById: it uses the same wrapper, the same immediate preExecute
     * and counter increment, and the same unwrapping and event post.
     */
    public static void fetchProfileById(String userId, final Callback<Profile> callback) {
        secureServiceInstance.getProfileById(userId, new ProgressToggleCallback<>(new Callback<Profile.ApiWrapper>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Profile.ApiWrapper praisees, Response response) {
                apiEventBus.post(new IxdadorProfileLoadedEvent());
                callback.success(praisees.getProfiles(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        }));
    }

    /**
     * The position id and the body go to updatePosition. The server's ApiWrapper reaches success
     * unchanged, and preExecute is swallowed.
     */
    public static void updatePositionById(String positionID, Position.PositionForPost positionForPost, final Callback<Position.ApiWrapper> callback) {
        secureServiceInstance.updatePosition(positionID, positionForPost, new Callback<Position.ApiWrapper>() {

            @Override
            public void preExecute() {

            }

            @Override
            public void success(Position.ApiWrapper netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Uses IxdadorCallback's onPreExecute, onSuccess and onFailure hooks with NON_BLOCKING and
     * POST_SUCCESS, relaying each to the caller. The profile id fills both parameters of
     * reportUserAvatar.
     */
    public static void reportProfileAvatar( String profileId,  final Callback<Object> callback) {
        secureServiceInstance.reportUserAvatar(profileId, profileId, new IxdadorCallback<Object>(IxdadorCallback.ToggleProgress.NON_BLOCKING,
                                                                                      IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {


            @Override
            public void onPreExecute() {
                callback.preExecute();
            }

            @Override
            public void onSuccess(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Same pattern as reportProfileAvatar: the photo id is passed twice, the same IxdadorCallback
     * flags are used, and every hook is relayed.
     */
    public static void reportPhoto( String photoId,  final Callback<Object> callback) {
        secureServiceInstance.reportPhoto(photoId, photoId, new IxdadorCallback<Object>(IxdadorCallback.ToggleProgress.NON_BLOCKING,
                                                                                      IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {


            @Override
            public void onPreExecute() {
                callback.preExecute();
            }

            @Override
            public void onSuccess(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Creates a position from the post body. The returned ApiWrapper is relayed as is, and the
     * caller's preExecute is not called.
     */
    public static void postNewPosition(Position.PositionForPost positionForPost, final Callback<Position.ApiWrapper> callback) {
        secureServiceInstance.newPosition(positionForPost, new Callback<Position.ApiWrapper>() {

            @Override
            public void preExecute() {

            }

            @Override
            public void success(Position.ApiWrapper netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Unlike the create and update calls, this relays preExecute, success and failure, with the
     * body typed as Object. The volunteer and education deletes follow the same shape.
     */
    public static void deletePosition(String employmentID, final Callback<Object> callback) {
        secureServiceInstance.deletePosition(employmentID, new Callback<Object>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Mirrors updatePositionById for volunteer entries: the id and body go through, the ApiWrapper
     * comes back, and there is no preExecute.
     */
    public static void updateVolunteerById(String volunteerID, VolunteerExperience.VolunteerForPost vol, final Callback<VolunteerExperience.ApiWrapper> callback) {
        secureServiceInstance.updateVolunteer(volunteerID, vol, new Callback<VolunteerExperience.ApiWrapper>() {

            @Override
            public void preExecute() {

            }

            @Override
            public void success(VolunteerExperience.ApiWrapper netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Mirrors postNewPosition for volunteer entries, with no id because the server assigns one.
     */
    public static void postNewVolunteer(VolunteerExperience.VolunteerForPost vol, final Callback<VolunteerExperience.ApiWrapper> callback) {
        secureServiceInstance.newVolunteer(vol, new Callback<VolunteerExperience.ApiWrapper>() {

            @Override
            public void preExecute() {

            }

            @Override
            public void success(VolunteerExperience.ApiWrapper netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Relays all three hooks. The parameter is named employmentID but is passed to
     * deleteVolunteer.
     */
    public static void deleteVolunteer(String employmentID, final Callback<Object> callback) {
        secureServiceInstance.deleteVolunteer(employmentID, new Callback<Object>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Mirrors updatePositionById for education entries.
     */
    public static void updateEducationById(String educationID, Education.EducationForPost vol, final Callback<Education.ApiWrapper> callback) {
        secureServiceInstance.updateEducation(educationID, vol, new Callback<Education.ApiWrapper>() {

            @Override
            public void preExecute() {

            }

            @Override
            public void success(Education.ApiWrapper netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Mirrors postNewPosition for education entries.
     */
    public static void postNewEducation(Education.EducationForPost edu, final Callback<Education.ApiWrapper> callback) {
        secureServiceInstance.newEducation(edu, new Callback<Education.ApiWrapper>() {

            @Override
            public void preExecute() {

            }

            @Override
            public void success(Education.ApiWrapper netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Relays all three hooks. The id is passed to deleteEducation.
     */
    public static void deleteEducation(String employmentID, final Callback<Object> callback) {
        secureServiceInstance.deleteEducation(employmentID, new Callback<Object>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The avatar goes up as a raw TypedOutput and the response body is typed Void, so success
     * carries no parsed data, only the Response.
     */
    public static void uploadAvatar( final TypedOutput avatar,  final Callback<Void> callback) {
        secureServiceInstance.uploadAvatar(avatar, new Callback<Void>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Void aVoid, Response response) {
                callback.success(aVoid, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The location id, sort order and page number are forwarded. Unlike the group and conversation
     * lists, no page is cached here.
     */
    public static void getLocationReviews(String location_id, String order, int pageNo, final Callback<ReviewList> callback){
        secureServiceInstance.getLocationReviews(location_id, order, pageNo, new Callback<ReviewList>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(ReviewList reviewList, Response response) {
                callback.success(reviewList, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The review is sent as a prebuilt multipart body. The caller assembles the parts, so this
     * method adds no fields of its own.
     */
    public static void postNewLocationReview(String locationId, MultipartTypedOutput locationReview, final Callback<Review> callback){
        secureServiceInstance.newLocationReview(locationId, locationReview, new Callback<Review>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Review review, Response response) {
                callback.success(review, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Wrapped in ProgressToggleCallback, like the profile lookups. The caller's preExecute runs
     * immediately at call time and webCallCount counts this request until success or failure.
     */
    public static void getUsersYouHavePraised(final Callback<PraiseList.Praisees> callback) {
        secureServiceInstance.getPraiseesForCurrentUser(new ProgressToggleCallback<>(new Callback<PraiseList.Praisees>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(PraiseList.Praisees praises, Response response) {
                callback.success(praises, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        }));
    }

    public static void hasUserPraisedThisUser(String profileId, final Callback<Praise> callback) {
        // preExecute is not relayed, and the caller gets a single Praise, not the list.
        secureServiceInstance.hasCurrentUserPraisedOtherById(profileId, new Callback<PraiseList.SinglePraisee>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(PraiseList.SinglePraisee praisee, Response response) {
                // This hands on only the first praise. An empty list, meaning no praise yet, is
                // handed on as a failure, like the server's 404 for that case.
                if (praisee.getPraises().isEmpty()) {
                    // The synthesized error is made by RetrofitError.unexpectedError, so it
                    // carries the request URL and the IllegalStateException as its cause but no
                    // Response. Code that checks HTTP status must allow for getResponse() being
                    // null here.
                    callback.failure(RetrofitError.unexpectedError(response.getUrl(), new IllegalStateException("Not praised yet")));
                } else {
                    callback.success(praisee.getPraises().get(0), response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The order in which the overrides are declared does not matter. All three hooks are relayed
     * unchanged.
     */
    public static void getPraisesReceivedAndSentForLoggedInUser(final int page, final int page_size, final Callback<Praises> callback) {
        secureServiceInstance.getPraisesReceivedAndSentForLoggedInUser(page, page_size, new Callback<Praises>() {

            @Override
            public void success(Praises praisers, Response response) {
                callback.success(praisers, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void preExecute() {
                callback.preExecute();
            }
        });
    }

    /**
     * The target profile id comes from praise.getProfileId(), so the Praise must already hold it.
     * preExecute is not relayed.
     */
    public static void praiseUser(Praise praise, final Callback<NetObject> callback) {
        secureServiceInstance.praiseUserById(praise.getProfileId(), praise, new Callback<NetObject>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(NetObject netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The trait list is relayed as received, and the caller's preExecute is not called.
     */
    public static void getListOfTraits(final Callback<TraitsList> callback) {
        secureServiceInstance.getListOfTraits(new Callback<TraitsList>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(TraitsList traitsList, Response response) {
                callback.success(traitsList, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * keywords, order, include and page go straight to the service. page is final so the success
     * hook can test it.
     */
    public static void getConversations(String keywords, String order, String include, final int page, final Callback<ConversationList> callback) {
        secureServiceInstance.getConversations(keywords, order, include, page, new Callback<ConversationList>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(ConversationList conversationList, Response response) {
                // Only page 1 replaces the CONVERSATION_LIST cache entry. For example, a search
                // for page 1 overwrites it and page 2 leaves it, whatever keywords or order were
                // used.
                if (page == 1) {
                    DataCache.replaceAddRequest(DataCache.DATA_TYPES.CONVERSATION_LIST, conversationList, response);
                }
                callback.success(conversationList, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public static void getConversation(String conversationId, final Callback<Conversation> callback) {
        secureServiceInstance.getConversation(conversationId, new Callback<Conversation>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Conversation conversation, Response response) {
                // The body is unwrapped to its wrapped field. A null body is delivered as a null
                // success, not dropped as in fetchUserProfile.
                callback.success((null != conversation) ? conversation.wrapped : null, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Uses IxdadorCallback's default constructor rather than the explicit progress flags that the
     * report and block calls pass.
     */
    public static void postNewConversation(MultipartTypedOutput multipartConversation, final Callback<ConversationWrapper> callback) {
        secureServiceInstance.newConversation(multipartConversation, new IxdadorCallback<ConversationWrapper>() {
            @Override
            public void onPreExecute() {
                callback.preExecute();
            }

            @Override
            public void onSuccess(ConversationWrapper conversationWrapper, Response response) {
                callback.success(conversationWrapper, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public static void deleteConversation(String conversationId, final Callback<Object> callback) {
        secureServiceInstance.deleteConversation(conversationId, new Callback<Object>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Object object, Response response) {
                callback.success(object, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * This overload sends a PostConversation object, while the one below sends a multipart body.
     * Which one Java picks depends on the declared type of the second argument.
     */
    public static void editConversation(String conversationId, Conversation.PostConversation conversation, final Callback<ConversationWrapper> callback) {
        secureServiceInstance.editConversation(conversationId, conversation, new Callback<ConversationWrapper>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(ConversationWrapper conversationWrapper, Response response) {
                callback.success(conversationWrapper, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The multipart edit, for changes that carry parts such as attachments. Hooks are relayed the
     * same way.
     */
    public static void editConversation(String conversationId, MultipartTypedOutput multipartTypedOutput, final Callback<ConversationWrapper> callback){
        secureServiceInstance.editConversation(conversationId, multipartTypedOutput, new Callback<ConversationWrapper>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(ConversationWrapper conversationWrapper, Response response) {
                callback.success(conversationWrapper, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Private. It is reached only through the public postNewComment when parentId is empty, and
     * posts a top-level comment on the conversation.
     */
    private static void postNewComment(String conversationId, MultipartTypedOutput multipart, final Callback<CommentWrapper> callback) {
        secureServiceInstance.newConversationComment(conversationId, multipart, new Callback<CommentWrapper>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(CommentWrapper commentWrapper, Response response) {
                callback.success(commentWrapper, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The comment object argument is not sent in either branch, and only the multipart body goes
     * to the server.
     */
    public static void postNewComment(String conversationId, String parentId, ConversationComment.PostConversationComment conversationComment, MultipartTypedOutput multipart, final Callback<CommentWrapper> callback) {
        // TextUtils.isEmpty is true for both null and "". For example, parentId null posts a
        // top-level comment, and parentId "c42" posts a reply under that comment.
        if (TextUtils.isEmpty(parentId)) {
            postNewComment(conversationId, multipart, callback);        // comment
        } else {
            // reply
            secureServiceInstance.newConversationCommentReply(conversationId, parentId, multipart, new Callback<CommentWrapper>() {
                @Override
                public void preExecute() {
                    callback.preExecute();
                }

                @Override
                public void success(CommentWrapper commentWrapper, Response response) {
                    callback.success(commentWrapper, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        }
    }

    /**
     * Edits the comment identified by commentId within conversationId. The five-argument overload
     * below delegates here for top-level comments.
     */
    public static void editComment(String conversationId, String commentId, ConversationComment.PostConversationComment postConversationComment, final Callback<CommentWrapper> callback){
        secureServiceInstance.editComment(conversationId, commentId, postConversationComment, new Callback<CommentWrapper>() {
            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(CommentWrapper comment, Response response) {
                callback.success(comment, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public static void editComment(String conversationId, String parentId, String commentId, ConversationComment.PostConversationComment postConversationComment, final Callback<CommentWrapper> callback){
        // An empty commentId means the target is the parent itself, so parentId moves into the
        // commentId slot of the four-argument overload. For example, (conv, "p1", null) edits p1,
        // and (conv, "p1", "r7") edits reply r7 under p1.
        if (TextUtils.isEmpty(commentId)) {
            editComment(conversationId, parentId, postConversationComment, callback);        // comment
        } else {
            // reply
            secureServiceInstance.editComment(conversationId, parentId, commentId , postConversationComment, new Callback<CommentWrapper>() {
                        @Override
                        public void preExecute() {
                            callback.preExecute();
                        }

                        @Override
                        public void success(CommentWrapper comment, Response response) {
                            callback.success(comment, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.failure(error);
                        }
            });
        }

    }

    /**
     * Same dispatch as editComment. An empty replyId deletes the parent comment through the
     * three-argument overload, and otherwise only the named reply under parentId is deleted.
     */
    public static void deleteComment(String conversationId, String parentId, String replyId, final Callback<Object> callback){
        if(TextUtils.isEmpty(replyId)){
            deleteComment(conversationId, parentId, callback);
        } else {
            secureServiceInstance.deleteComment(conversationId, parentId, replyId, new Callback<Object>() {

                @Override
                public void preExecute() {
                    callback.preExecute();
                }

                @Override
                public void success(Object object, Response response){
                    callback.success(object, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        }
    }

    /**
     * Deletes the comment parentId in conversationId. Both the public call and the replyId-empty
     * branch above end here.
     */
    public static void deleteComment(String conversationId, String parentId, final Callback<Object> callback){
        secureServiceInstance.deleteComment(conversationId, parentId, new Callback<Object>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Object object, Response response){
                callback.success(object, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Messages
    // ----------------------------------------------------------------------------------------------------------------

    @Deprecated
    public static void pollForNewMessages(final Callback<Message.GenericMessageList> messageListCallback) {
        // Always asks for page 1 with 10 items, so repeated polls see only the 10 newest heads the
        // server returns first. The caller's preExecute is never called.
        secureServiceInstance.getInboxMessageHeads(1, 10, new IxdadorCallback<Message.GenericMessageList>(IxdadorCallback.ToggleProgress.NON_BLOCKING,
                                                                                                  IxdadorCallback.OnSuccessToggleType.PRE_SUCCESS) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Message.GenericMessageList genericMessageList, Response response) {
                messageListCallback.success(genericMessageList, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                messageListCallback.failure(error);
            }
        });
    }

    /**
     * Paging arguments are forwarded and the hooks relayed unchanged.
     */
    public static void getThreads(int page, int page_size, final Callback<ThreadsAll> callback) {
        secureServiceInstance.getThreads(page, page_size, new Callback<ThreadsAll>() {

            @Override
            public void success(ThreadsAll threads, Response response) {
                callback.success(threads, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void preExecute() {
                callback.preExecute();
            }
        });
    }

    public static void getThreadMessages(String conId, int page, int page_size, final Callback<ThreadsMessages> callback) {
        secureServiceInstance.getThreadMessages(conId, page, page_size, new Callback<ThreadsMessages>() {

            @Override
            public void success(ThreadsMessages threads, Response response) {
                if (null != threads && null != threads.getData()) {
                    // Reverses the page's message list in place inside the parsed body, so the
                    // caller gets the items in the opposite order to the server's. For example, a
                    // server order [m3, m2, m1] is delivered as [m1, m2, m3]. A null body or null
                    // list skips the reversal.
                    Collections.reverse(threads.getData());
                }
                callback.success(threads, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void preExecute() {
                callback.preExecute();
            }
        });
    }

    /**
     * Passes the caller's callback directly. The same applies to sendReplyToThread, where
     * message_id selects the thread.
     */
    public static void sendNewMessage(ThreadMessage.PostMessage message, final Callback<Object> callback) {
        secureServiceInstance.sendNewMessage(message, callback);
    }

    public static void sendReplyToThread(String message_id, ThreadMessage.PostMessage message, final Callback<Object> callback) {
        secureServiceInstance.replyToMessage(message_id, message, callback);
    }

    /**
     * Relays every IxdadorCallback hook, built with its default constructor, to the caller.
     */
    public static void deleteMessageThread(String id, final Callback<Object> callback) {
        secureServiceInstance.deleteMessageThread(id, new IxdadorCallback<Object>() {
            @Override
            public void onPreExecute() {
                callback.preExecute();
            }

            @Override
            public void onSuccess(Object netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The thread id fills both parameters of markThreadAsRead. markThreadAsUnread below follows
     * the same pattern.
     */
    public static void markThreadAsRead(String id, final Callback<Object> callback) {
        secureServiceInstance.markThreadAsRead(id, id, new IxdadorCallback<Object>() {
            @Override
            public void onPreExecute() {
                callback.preExecute();
            }

            @Override
            public void onSuccess(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public static void markThreadAsUnread(String id, final Callback<Object> callback) {
        secureServiceInstance.markThreadAsUnread(id, id, new IxdadorCallback<Object>() {
            @Override
            public void onPreExecute() {
                callback.preExecute();
            }

            @Override
            public void onSuccess(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The page size is fixed at 10, so page 3 asks for items 21 to 30. The caller's preExecute is
     * not called.
     */
    public static void getBlockedUsers(final int pageNumber, final Callback<BlockedUser.BlockedUserList> blockedUserListCallback) {
        secureServiceInstance.getBlockedUsers(pageNumber, 10, new IxdadorCallback<BlockedUser.BlockedUserList>(IxdadorCallback.ToggleProgress.NON_BLOCKING,
                                                                                                   IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(BlockedUser.BlockedUserList blockedUserList, Response response) {
                blockedUserListCallback.success(blockedUserList, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                blockedUserListCallback.failure(error);
            }
        });
    }

    /**
     * The id is passed twice to blockUser, as in the report calls. Only success and failure reach
     * the caller.
     */
    public static void blockUser(String id, final Callback<NetObject> blockUserCallback) {
        secureServiceInstance.blockUser(id, id, new IxdadorCallback<NetObject>(IxdadorCallback.ToggleProgress.NON_BLOCKING,
                                                                      IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(NetObject netObject, Response response) {
                blockUserCallback.success(netObject, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                blockUserCallback.failure(error);
            }
        });
    }

    /**
     * Unlike blockUser, the id is passed once. Only success and failure are relayed.
     */
    public static void unblockUser(String id, final Callback<NetObject> unblockUserCallback) {
        secureServiceInstance.unblockUser(id, new IxdadorCallback<NetObject>(IxdadorCallback.ToggleProgress.NON_BLOCKING,
                                                                    IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(NetObject netObject, Response response) {
                unblockUserCallback.success(netObject, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                unblockUserCallback.failure(error);
            }
        });
    }

    /**
     * The message id fills both parameters of reportMessage, and the caller's preExecute is
     * skipped.
     */
    public static void reportMessage(String id, final Callback<Object> reportMessageCallback) {
        secureServiceInstance.reportMessage(id, id, new IxdadorCallback<Object>(IxdadorCallback.ToggleProgress.NON_BLOCKING,
                                                                          IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Object object, Response response) {
                reportMessageCallback.success(object, response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                reportMessageCallback.failure(error);
            }
        });
    }

    /**
     * All three hooks are relayed, and the body is normalized before success so the caller never
     * sees the raw data set.
     */
    public static void getFollowedCompanyList(final int page_number, int page_size, final Callback<FollowedOrganizationWrapper> callback) {
        secureServiceInstance.getFollowedCompany(page_number, page_size, new Callback<FollowedOrganizationWrapper>() {
            @Override
            public void success(FollowedOrganizationWrapper profile, Response response) {
                //Normalizing the company data after calling the api
                profile.normalizeDataSet();
                callback.success(profile, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void preExecute() {
                callback.preExecute();
            }
        });
    }

    /**
     * The organization id and the list of its location ids are sent in one call, and the server's
     * reply is relayed as an Object.
     */
    public static void unFollowLocationsOfCompany(String organizationID, List<String> locationIDs, final Callback<Object> callback) {
        secureServiceInstance.unFollowLocationsOfCompany(organizationID, locationIDs, new Callback<Object>() {


            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(Object o, Response response) {
                callback.success(o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * location, radius and paging go to the service unchanged, and the result is relayed without
     * caching.
     */
    public static void getNearbyCompanyList(String location, final int radius, int page_number, int page_size, final Callback<NearbyOrganizations> callback) {
        secureServiceInstance.getNearbyCompanyList(location, radius, page_number, page_size, new Callback<NearbyOrganizations>() {
            @Override
            public void success(NearbyOrganizations nearbyOrganizations, Response response) {
                callback.success(nearbyOrganizations, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void preExecute() {
                callback.preExecute();
            }
        });
    }

    /**
     * The same as getNearbyCompanyList but narrowed to one organization's locations.
     */
    public static void getNearbyLocationOfCompany(String organizationID, String location, final int radius, int page_number, int page_size, final Callback<NearbyLocationsForSingleOrganization> callback) {
        secureServiceInstance.getNearbyLocationOfCompany(organizationID, location, radius, page_number, page_size, new Callback<NearbyLocationsForSingleOrganization>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(NearbyLocationsForSingleOrganization nearbyLocations, Response response) {
                callback.success(nearbyLocations, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * preExecute is not relayed. The empty-list failure here has no Response attached, as in
     * hasUserPraisedThisUser.
     */
    public static void hasUserPraisedThisUserV2(String profileId, final Callback<PraiseV2> callback) {
        secureServiceInstance.hasCurrentUserPraisedOtherByIdV2(profileId, new Callback<PraiseListV2.SinglePraisee>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(PraiseListV2.SinglePraisee praisee, Response response) {
                // As in hasUserPraisedThisUser: only the first praise is handed on, and an empty
                // list is handed on as a failure.
                if (praisee.getPraises().isEmpty()) {
                    callback.failure(RetrofitError.unexpectedError(response.getUrl(), new IllegalStateException("Not praised yet")));
                } else {
                    callback.success(praisee.getPraises().get(0), response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Takes the target id from the praise and passes it in the request as well as the body.
     * praiseUserV2 below sends the body alone.
     */
    @Deprecated
    public static void praiseUserByIdV2(PraiseV2 praise, final Callback<NetObject> callback) {
        secureServiceInstance.praiseUserByIdV2(praise.getProfileId(), praise, new Callback<NetObject>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(NetObject netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }


    /**
     * Sends only the PraiseV2 body, so any target must be inside it. preExecute is not relayed.
     */
    public static void praiseUserV2(PraiseV2 praise, final Callback<NetObject> callback) {
        secureServiceInstance.praiseUserV2(praise, new Callback<NetObject>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(NetObject netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Body-only like praiseUserV2 but through praiseUserWithOutIDIdV2. Success and failure are
     * relayed.
     */
    @Deprecated
    public static void praiseUserWithOutIDIdV2(PraiseV2 praise, final Callback<NetObject> callback) {
        secureServiceInstance.praiseUserWithOutIDIdV2(praise, new Callback<NetObject>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(NetObject netObject, Response response) {
                callback.success(netObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Has no body, but calling a static method forces the class to initialize on the calling
     * thread if it has not already. That builds the adapters and binds the bus Handler to this
     * thread's Looper.
     */
    public static void init() {
    }

    /**
     * webCallCount is a static AtomicInteger shared by every ProgressToggleCallback on any thread.
     * A result of 1 means the count has just gone from 0 (idle) to one call in flight.
     */
    private static void incrementToggleCounter() {
        int currentCount = webCallCount.incrementAndGet();
        if (1 == currentCount) {
        }
    }

    /**
     * Pairs with incrementToggleCounter. A result of 0 means the last tracked call has finished.
     * For example, with two profile loads in flight, the count goes 2, then 1, then 0.
     */
    private static void decrementToggleCounter() {
        int currentCount = webCallCount.decrementAndGet();
        if (0 == currentCount) {
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Data collection call backs
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Wraps a callback, taking care of the increment/decrements
     * of the loading status
     */
    private static class ProgressToggleCallback<T> implements Callback<T> {

        private Callback<T> callback;

        /**
         * Calls preExecute from the constructor. Because the wrapper is built as an argument
         * expression, the caller's preExecute runs and the counter rises before the service method
         * receives it.
         */
        protected ProgressToggleCallback(Callback<T> callback) {
            this.callback = callback;
            preExecute();
        }

        @Override
        public void preExecute() {
            // The caller is notified first and the shared counter is raised afterwards.
            callback.preExecute();
            incrementToggleCounter();
        }

        @Override
        public void success(T t, Response response) {
            // The caller's success runs before the counter falls, so the count still includes this
            // call while the caller handles the result. failure follows the same order.
            callback.success(t, response);
            decrementToggleCounter();
        }

        @Override
        public void failure(RetrofitError error) {
            callback.failure(error);
            decrementToggleCounter();
        }
    }


    // ----------------------------------------------------------------------------------------------------------------
    // Tracking methods
    // ----------------------------------------------------------------------------------------------------------------

    public static void reportEventList(ReportableEvents reportableEvents, Callback<NetObject> callback) {
        // Unlike postEventList, the caller's callback receives the outcome directly.
        secureServiceInstance.reportEventList(reportableEvents, callback);
    }
    // ----------------------------------------------------------------------------------------------------------------
    // Utilities
    // ----------------------------------------------------------------------------------------------------------------

    private static class HttpThreadFactory implements ThreadFactory {
        /**
         * Static, so each factory takes the next pool number. The HTTP pool is created first in
         * the static block and names its threads http-pool-1-thread-N, and the callback pool uses
         * http-pool-2.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        /**
         * Per factory, so thread numbers restart at 1 in each pool. The five threads of a 4-core
         * HTTP pool become thread-1 to thread-5.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        HttpThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the SecurityManager's thread group when one is installed, and otherwise the
            // group of the thread that creates the factory, which here is the thread running class
            // initialization.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "http-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(@NonNull final Runnable r) {
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    // Process.setThreadPriority with one argument changes the calling thread. It
                    // must therefore run inside the new thread, which is why the task is wrapped
                    // before the thread is created.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            };
            Thread t = new Thread(group, wrapper,
                    namePrefix + threadNumber.getAndIncrement());
            // A new Thread inherits daemon status from the thread that creates it, so this resets
            // it to non-daemon whichever pool thread spawned it.
            if (t.isDaemon())
                t.setDaemon(false);
            return t;
        }
    }
}
