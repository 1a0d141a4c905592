/*
 * Content whose anonymity, reportability, writability and author a caller can query.
 */
package com.ixdador.android.data.models;

public interface IxdadorUserContent {
    boolean isContentAnonymous();

    boolean isContentReportable();

    boolean isContentWritable();

    String getContentAuthor();
}
