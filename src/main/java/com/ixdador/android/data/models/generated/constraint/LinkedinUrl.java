/*
 * Accepts null or an http or https LinkedIn URL whose path starts with in or pub.
 */
package com.ixdador.android.data.models.generated.constraint;

public class LinkedinUrl extends Constraint.StringConstraint {
    public LinkedinUrl() {
        super(0, Integer.MAX_VALUE, null, "^(http|https)://www.linkedin.com/(in|pub)/.*");
    }
}
