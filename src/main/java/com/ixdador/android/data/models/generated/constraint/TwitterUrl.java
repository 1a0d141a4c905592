/*
 * Accepts null or a string matching the https Twitter URL prefix.
 */
package com.ixdador.android.data.models.generated.constraint;

public class TwitterUrl extends Constraint.StringConstraint {
    public TwitterUrl() {
        super(0, Integer.MAX_VALUE, null, "^https://twitter.com/.*");
    }
}
