/*
 * Limits a string to at most 100 characters; null and empty pass.
 */
package com.ixdador.android.data.models.generated.constraint;

public class String100 extends Constraint.StringConstraint {
    public String100() {
        super(0, 100);
    }
}
