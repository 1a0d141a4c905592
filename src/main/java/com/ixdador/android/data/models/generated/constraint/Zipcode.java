/*
 * Accepts five digits, optionally followed by an optional hyphen and four digits, such as 12345 or
 * 12345-6789.
 */
package com.ixdador.android.data.models.generated.constraint;

public class Zipcode extends Constraint.StringConstraint {
    public Zipcode() {
        super(0, Integer.MAX_VALUE, null, "^([0-9]{5})(?:-?([0-9]{4}))?$");
    }
}
