/*
 * Limits a string to at most 255 characters; null and empty pass.
 */
package com.ixdador.android.data.models.generated.constraint;

public class String255 extends Constraint.StringConstraint {
    public String255() {
        super(0, 255);
    }
}
