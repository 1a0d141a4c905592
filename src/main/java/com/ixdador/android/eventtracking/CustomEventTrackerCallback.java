package com.ixdador.android.eventtracking;

import android.util.Log;

import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.eventtracking.reportable.model.ReportableEvent;
import com.ixdador.android.eventtracking.reportable.model.ReportableEvents;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base class for Reportable API Callbacks to UA. Override this to publish an event to both UA and Ixdador reportable API.
 */
public abstract class CustomEventTrackerCallback {

    /* GENERIC key values used in any event's hashmap */
    public static String key_application_version = "application_version";
    /**
     * These keys name entries in an event's value map. The fields are static and not final, so any
     * code can reassign them for every event.
     */
    public static String key_app_version = "app_version";
    public static String key_os_version = "os_version";
    public static String key_campaign_key = "campaign_key";
    public static String key_application_platform = "application_platform";
    public static String key_application_package = "application_package";
    public static String key_device_Id_ua = "device_id_ua";
    public static String key_conversation_key =  "conversation_key";
    public static String key_comment_key = "comment_key";
    public static String key_conversation_count = "conversation_count";
    public static String key_intent_data_tag = "external_content_url";
    public static String key_intent_image_tag = "is_image";
    public static String key_page_number = "page_number";
    public static String key_group_count = "group_count";
    public static String key_group_list = "group_list";
    public static String key_group_id = "group_key";
    /**
     * The string here is the same as key_location_key's. Putting either one into the same map
     * replaces the other's entry.
     */
    public static String key_company_key = "location_key";
    public static String key_profile_count = "profile_count";
    public static String key_profile_key = "profile_key";
    public static String key_recipient_profile_key = "recipient_profile_key";
    public static String key_viewer_profile_key = "viewee_profile_key";
    public static String key_email_address  = "recipient_email_addresses";
    public static String key_work_experience_count  = "work_experience_count";
    public static String key_key_education_count = "education_count";
    public static String key_volunteer_count = "volunteer_count";
    public static String key_job_listing_count = "job_listing_count";
    public static String key_job_listing_key = "job_listing_key";
    public static String key_message_thread_key = "message_thread_key";
    public static String key_message_key = "message_key";
    public static String key_question_number = "question_number";
    public static String key_location_key = "location_key";
    public static String key_question_tag = "question_tag";
    public static String key_question_version = "question_version";
    public static String key_answer_value = "answer_value";

    /**
     * getEventValue returns this when values is null, so that method never returns null.
     */
    public String EMPTY = "0";
    /**
     * Chooses the destinations publishEvent sends to. With PUBLISH_TO_ALL, the UA event goes out
     * before the reportable one.
     */
    public enum PUBLISH_STATUS {
        PUBLISH_TO_URBAN_AIRSHIP, // Publish to UA
        PUBLISH_TO_REPORTABLE_API, // Publish to Reportable API
        PUBLISH_TO_ALL // UA and Reportable API
    }
    /**
     * This default is always overwritten, because the only non-private constructor assigns
     * publishStatus.
     */
    public PUBLISH_STATUS publishStatus = PUBLISH_STATUS.PUBLISH_TO_URBAN_AIRSHIP;
    //Optional value that can be published with an event.
    public String values = null;
    protected String eventSource;
    //events to be synced go in here.
    private List<ReportableEvent> listToSync = Collections.synchronizedList(new ArrayList<ReportableEvent>());
    HashMap<String,String> eventValueMap;

    /**
     * Neither private constructor creates eventValueMap. Subclasses must go
     * through the two-argument constructor.
     */
    private CustomEventTrackerCallback() {

    }

    @Deprecated
    private CustomEventTrackerCallback(String eventSource) {
        setEventSource(eventSource);
    }

    /**
     * Subclasses should use this constructor when implementing their class.
     * (eventSource is set in the subclass with setEventSource)
     * @param eventSource
     */
    public CustomEventTrackerCallback(String eventSource, PUBLISH_STATUS publishStatus) {
        // setEventSource is abstract and runs here, before the subclass's field initializers. An
        // override must not rely on subclass fields.
        setEventSource(eventSource);
        this.publishStatus = publishStatus;

        // Created here so that addEventValue and publishReportableEvent always have a non-null
        // map.
        eventValueMap   = new HashMap<>();
    }

    /**
     * gets Event Value
     */
    public String getEventValue() {
        // A null value becomes "0". An empty string is returned as is.
        if(values == null) {
            return EMPTY;
        }

        return values;
    }

    /**
     * A new empty map is created only when none exists yet. A null value is stored with its key.
     */
    public synchronized void addEventValue(String key,String value) {
        if(eventValueMap == null) {
            eventValueMap = new HashMap<>();
        }

        eventValueMap.put(key,value);
    }

    /**
     * Get the event name
     *
     * @return The string corresponding to the event name to publish
     */
    public abstract String getEventName(boolean isPublishedUA);

    /**
     * set the event source
     */
    public abstract void setEventSource(String eventSource);

    /**
     * set the event value
     */
    public abstract String setEventValue(String eventValue);

    /**
     * Every call starts a new thread, so publishes never block the caller and are not ordered
     * relative to each other. The name, values and map are read when the thread runs, not when
     * this is called.
     */
    public void publishEvent() {
        Thread publishCustomUThread = new Thread() {
            @Override
            public void run() {
                // There is no default case. A new PUBLISH_STATUS constant would publish nothing
                // until it is added here.
                switch(publishStatus) {
                    case PUBLISH_TO_ALL:
                        publishUAEvent();
                        publishReportableEvent();
                        break;
                    case PUBLISH_TO_REPORTABLE_API:
                        publishReportableEvent();
                        break;
                    case PUBLISH_TO_URBAN_AIRSHIP:
                        publishUAEvent();
                        break;
                }
            }
        };
        publishCustomUThread.start();
    }

    private void publishReportableEvent(){
        ReportableEvent reportableEvent = new ReportableEvent();
        reportableEvent.setName(getEventName(false));
        synchronized (this) {
            reportableEvent.setValues(new HashMap<>(eventValueMap));
        }

        ReportableEvents events = new ReportableEvents();
        // events is given listToSync before the list is refilled below.
        events.setEvents(listToSync);

        // Locking the list uses the same monitor as its synchronizedList wrapper, so clear and add
        // act as one step. The lock is held across reportEventList, so concurrent publishes from
        // this instance wait for that call.
        synchronized (listToSync) { // Just to be safe.
            listToSync.clear();
            listToSync.add(reportableEvent);

            IxdadorServiceManager.reportEventList(events, new Callback<NetObject>() {
                @Override
                public void preExecute() {
                }

                @Override
                public void success(NetObject netObject, Response response) {
                    // The outcome is only logged. A failed event is neither retried nor kept.
                    Log.i("JC API_EVENT : SUCCESS", CustomEventTrackerCallback.class.toString() + getEventName(false));
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.i("JC API_EVENT : FAILED", CustomEventTrackerCallback.class.toString() + getEventName(false));
                }
            });
        }
    }

    private void publishUAEvent(){
        CustomEvent event;
        // getEventValue never returns null, so this branch is skipped only when values is "".
        if (getEventValue() != null && !getEventValue().isEmpty()) {
            event = new CustomEvent.Builder(getEventName(true))
                    .setEventValue(getEventValue())
                    .create();
        } else {
            event = new CustomEvent.Builder(getEventName(true))
                    .create();
        }

        UAirship.shared().getAnalytics().addEvent(event);

        Log.i("UA EVENT", CustomEventTrackerCallback.class.toString() + ":" + (getEventSource() != null ? getEventSource() : " No Screen registered") + " -> " + "Event Pushed to UA: " + getEventName(true));
    }

    public String getEventSource()
    {
        return eventSource;
    }
}
