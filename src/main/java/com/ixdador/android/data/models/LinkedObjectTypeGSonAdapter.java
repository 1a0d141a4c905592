/*
 * Configures a RuntimeTypeAdapterFactory for NetObject.LinkedObject that reads the JSON "type"
 * field to choose among six linked classes, listed in CLASS_TYPE_TUPLES with their labels.
 */
package com.ixdador.android.data.models;

import android.util.Pair;

import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.net.dataservice.gson.RuntimeTypeAdapterFactory;

/**
 * Registers LinkedObject interface implementing classes with the RuntimeTypeAdapterFactory.
 *
 */
final class LinkedObjectTypeGSonAdapter extends RuntimeTypeAdapterFactory<NetObject.LinkedObject> {

    /**
     * Placeholder given to setNullObject; its getId returns null.
     */
    private static class UnexpectedLinkedObject implements NetObject.LinkedObject {
        @Override public String getId() {
            return null;
        }
    }

    /**
     * Each pair is a Linked class and its type label; adding a linked type means adding a pair
     * here.
     */
    private static Pair[] CLASS_TYPE_TUPLES = new Pair[]{
        new Pair<>(Profile.Linked.class, "profiles"),
        new Pair<>(Conversation.Linked.class, "conversations"),
        new Pair<>(Location.Linked.class, "locations"),
        new Pair<>(Organization.Linked.class, "organizations"),
        new Pair<>(LocationPhoto.Linked.class, "location_photos"),
        new Pair<>(Review.Linked.class, "reviews")
    };

    LinkedObjectTypeGSonAdapter() {
        super(NetObject.LinkedObject.class, "type");
        setNullObject(new UnexpectedLinkedObject());
        // The raw Pair array is read with typed loop variables, so each pair's first element must
        // be a LinkedObject class and its second a String.
        for(Pair<Class<NetObject.LinkedObject>, String> typeTuple:CLASS_TYPE_TUPLES) {
            registerSubtype(typeTuple.first, typeTuple.second);
        }
    }
}
