/*
 * Serves canned sample data through a Retrofit service whose HTTP client never touches the
 * network. The static initializer builds IxdadorMockService from a RestAdapter wired to
 * MockClient, so callers use ixdadorMockService with callbacks as they would a real service.
 * MockClient sleeps a random time and picks a sample object by the request URL's suffix. It
 * serializes that object with POJOUtils and returns it as a 200 response, which the Gson converter
 * turns back into the callback's type. Each path in the interface must match one of the suffix
 * constants for its call to get data.
 */
package com.ixdador.android.net.dataservice;

import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.SampleData;
import com.ixdador.android.data.models.collections.JobList;
import com.ixdador.android.data.models.collections.MenuList;
import com.ixdador.android.data.models.collections.ReviewList;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

import java.io.IOException;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.mime.TypedByteArray;

@Deprecated

public class ApiManager {

    public static IxdadorMockService ixdadorMockService ;

    /**
     * The builder requires an endpoint, but it is never contacted, since MockClient answers every
     * request itself.
     */
    private static RestAdapter mockRestAdapter = new RestAdapter.Builder()
            .setClient(new MockClient())
            .setEndpoint("www.google.com")
            .setLogLevel(IxdadorConstants.Logging.RETROFIT_LOG_LEVEL)
            .setConverter(new GsonConverter(IxdadorGsonFactory.createGson()))
            .build();

    static {
        // This runs after mockRestAdapter is assigned, because static initializers execute in
        // textual order.
        ixdadorMockService = mockRestAdapter.create(IxdadorMockService.class);
    }

    public interface IxdadorMockService {
        @GET("/random_profile")
        void getRandomProfile(Callback<Profile> callback);

        @GET("/random_joblist")
        void getRandomJoblist(Callback<JobList> callback);

        @GET("/degree_list")
        void getDegreeList(Callback<MenuList.DegreeList> callback);

        @GET("/field_list")
        void getFieldOfStudyList(Callback<MenuList.FieldOfStudyList> callback);

        @GET("/random_reviewlist")
        void getRandomReviewList(Callback<ReviewList> callback);

    }




    public static class MockClient implements Client {
        @Override
        public Response execute(Request request) throws IOException {
            // simulate a random network delay of up to 5 seconds
            try {
                // Math.random()*100000 lies in [0, 100000), and the int modulo 5000 gives 0 to
                // 4999 ms; for example 0.12345 gives 12345, then 2345 ms.
                int waitTime = (int) (Math.random()*100000) % 5000;
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                // An interrupt only cuts the delay short; the response is still built and
                // returned.
                e.printStackTrace();
            }
            // A URL matching none of the suffixes gets an empty body with status 200.
            String response = "";
            if (request.getUrl().endsWith(RANDOM_PROF)) {
                response = POJOUtils.toSerializable(SampleData.newSampleProfile());
            } else if (request.getUrl().endsWith(RANDOM_JOBLIST)) {
                response = POJOUtils.toSerializable(SampleData.newJobList());
            } else if (request.getUrl().endsWith(RANDOM_REVIEWLIST)) {
                response = POJOUtils.toSerializable(SampleData.newReviewList());
            }else if(request.getUrl().endsWith(DEGREE_LIST)){
                response = POJOUtils.toSerializable(SampleData.newDegreeList());
            }else if(request.getUrl().endsWith(FIELD_LIST)){
                response = POJOUtils.toSerializable(SampleData.newFieldOfStudyList());
            }


            return new Response(request.getUrl(), 200, "nothing",
                    Collections.EMPTY_LIST, new TypedByteArray("applications/json",
                    response.getBytes()));
        }
    }



    /**
     * These are compile-time constants, so MockClient can use them although they are declared
     * after it.
     */
    private static final String RANDOM_PROF = "/random_profile";
    private static final String RANDOM_JOBLIST = "/random_joblist";
    private static final String RANDOM_REVIEWLIST = "/random_reviewlist";
    private static final String DEGREE_LIST = "/degree_list";
    private static final String FIELD_LIST = "/field_list";


}
