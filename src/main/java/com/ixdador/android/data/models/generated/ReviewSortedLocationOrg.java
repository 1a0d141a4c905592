/*
 * A LocationOrganization subtype that adds no fields or methods.
 */
package com.ixdador.android.data.models.generated;

public class ReviewSortedLocationOrg extends LocationOrganization {

}
