/*
 * Adds nothing to LocationOrganization; it inherits that class's JSON mapping, identity, name and
 * fetching.
 */
package com.ixdador.android.data.models.generated;

public class NearbySortedLocationOrg extends LocationOrganization {

}
