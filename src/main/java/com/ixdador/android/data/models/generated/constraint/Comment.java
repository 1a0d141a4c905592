/*
 * Limits a string to at most 600 characters; null and empty pass.
 */
package com.ixdador.android.data.models.generated.constraint;

public class Comment extends Constraint.StringConstraint {
    public Comment() {
        super(0, 600);
    }
}
