package com.ixdador.android.data.models;

import android.content.Context;
import android.support.v4.content.Loader;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.collections.ProfileList;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.loaders.ProfileBatchLoader;
import com.ixdador.android.utils.LRUCache;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caches the profiles of other users shown in lists, and fetches missing ones in batches: screens
 * ask with requestProfile, start the fetch with startLoading when their list is idle (on
 * RequestedEvent), and ask again on LoadedEvent. Use it from the main thread.
 */
public class ProfileLoaderManager implements Loader.OnLoadCompleteListener<ProfileList> {

    /** Posted when a profile id was queued for fetching. */
    public static class RequestedEvent {
    }

    /** Posted when fetched profiles were added to the cache. */
    public static class LoadedEvent {
    }

    private static final int CACHE_SIZE = 200;
    private static ProfileLoaderManager PROFILE_LOADER_MANAGER;

    private final Map<String, Profile> profiles = new LRUCache<>(CACHE_SIZE);
    /** Ids queued or being fetched; ids the server did not return stay here and are not asked again. */
    private final Set<String> requested = new HashSet<>();
    private final ProfileBatchLoader loader;
    private boolean loading;
    private boolean idsQueued;

    private ProfileLoaderManager(Context context) {
        loader = new ProfileBatchLoader(context);
        loader.registerListener(0, this);
    }

    public static synchronized ProfileLoaderManager get(Context context) {
        if (PROFILE_LOADER_MANAGER == null)
            PROFILE_LOADER_MANAGER = new ProfileLoaderManager(context.getApplicationContext());
        return PROFILE_LOADER_MANAGER;
    }

    /**
     * The cached profile, or null. When missing and enqueueIfMissing, the id is queued (once) and
     * a RequestedEvent is posted.
     */
    public synchronized Profile requestProfile(String profileId, boolean enqueueIfMissing) {
        Profile profile = profileId != null ? profiles.get(profileId) : null;
        if (profile == null && enqueueIfMissing && profileId != null && requested.add(profileId)) {
            loader.addIds(profileId);
            idsQueued = true;
            IxdadorApplication.getBus().post(new RequestedEvent());
        }
        return profile;
    }

    /** Fetches the queued ids, unless a fetch is running (the ids then follow it). */
    public synchronized void startLoading() {
        if (!loading && idsQueued) {
            loading = true;
            idsQueued = false;
            if (loader.isStarted())
                loader.forceLoad();
            else
                loader.startLoading();
        }
    }

    public synchronized void submitProfile(Profile profile) {
        if (profile != null && profile.getId() != null) {
            profiles.put(profile.getId(), profile);
            requested.remove(profile.getId());
        }
    }

    @Override
    public synchronized void onLoadComplete(Loader<ProfileList> loader, ProfileList data) {
        loading = false;
        if (data != null && data.getProfiles() != null && !data.getProfiles().isEmpty()) {
            for (Profile profile : data.getProfiles())
                submitProfile(profile);
            IxdadorApplication.getBus().post(new LoadedEvent());
        } else if (this.loader.getError() != null) {
            // Failed: the ids may be asked for again.
            requested.clear();
        }
        startLoading();
    }
}
