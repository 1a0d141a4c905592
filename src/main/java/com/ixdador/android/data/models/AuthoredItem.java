package com.ixdador.android.data.models;

public interface AuthoredItem {
    /** Get the item author's ID. */
    public String getAuthorId();
}
