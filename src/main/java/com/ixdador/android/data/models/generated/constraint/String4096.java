/*
 * Limits a string to at most 4096 characters; null and empty pass.
 */
package com.ixdador.android.data.models.generated.constraint;

public class String4096 extends Constraint.StringConstraint {
    public String4096() {
        super(0, 4096);
    }
}
