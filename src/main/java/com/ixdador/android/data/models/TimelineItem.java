/*
 * Contract for timeline entries: an id, a long timestamp and a type string.
 */
package com.ixdador.android.data.models;

public interface TimelineItem
{
	String	getId();

	long	getTimelineDateTime();

	String	getTimelineType();
}
