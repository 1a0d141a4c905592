/*
 * Lets enums expose a text value and match lookup text against it.
 */
package com.ixdador.android.data.models.generated.enums;

public interface StringEnum {
    String getStringValue();
    boolean stringValueEquals(String lookupValue, boolean useCasing);

}
