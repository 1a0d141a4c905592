/*
 * Limits a string to at most 140 characters; null and empty pass.
 */
package com.ixdador.android.data.models.generated.constraint;

public class JobTitle extends Constraint.StringConstraint {
    public JobTitle() {
        super(0, 140);
    }
}
