/*
 * Accepts null or a string matching the https Google Plus URL prefix, with no length cap.
 */
package com.ixdador.android.data.models.generated.constraint;

public class GoogleplusUrl extends Constraint.StringConstraint {
    public GoogleplusUrl() {
        super(0, Integer.MAX_VALUE, null, "^https://plus.google.com/.*");
    }
}
