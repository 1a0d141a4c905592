/*
 * Abstract feed entry that supplies its owner's first and last names, photo URL and content type.
 */
package com.ixdador.android.data.models;

/**
 * Item from the activity feed.
 */
public abstract class ActivityFeedItem extends NetObject {

    public abstract String getOwnerFirstName();
    public abstract String getOwnerLastName();

    public abstract String getOwnerPhotoUrl();
    public abstract ContentItemType getItemType();
}
