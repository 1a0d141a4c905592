package com.ixdador.android.data.models;

import java.util.Date;

public interface DatedItem {
    /** Get the item's last-modified {@link java.util.Date}. */
    public Date getUpdatedAtDate();

    /** Get the item's creation {@link java.util.Date}. */
    public Date getCreatedAtDate();
}
