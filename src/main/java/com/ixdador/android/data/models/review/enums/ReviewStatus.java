/*
 * Declares five review status constants that carry no data or behavior.
 */
package com.ixdador.android.data.models.review.enums;

public enum ReviewStatus {
    PENDING, ARCHIVED, APPROVED, FAILED, REJECTED;
}
