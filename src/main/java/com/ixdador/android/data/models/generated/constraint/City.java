/*
 * Limits a string to at most 100 characters; null and empty pass.
 */
package com.ixdador.android.data.models.generated.constraint;

public class City extends Constraint.StringConstraint {
    public City() {
        super(0, 100);
    }
}
