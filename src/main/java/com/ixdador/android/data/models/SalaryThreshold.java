/*
 * Represents a minimum salary as a whole-number amount with an hourly or annual type. It is built
 * directly or from a Profile's preferred salary fields, and formats itself as a US-dollar string
 * with a per-hour or per-year label. Type converts both ways to the profile's PreferredSalaryType.
 */
package com.ixdador.android.data.models;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.enums.PreferredSalaryType;
import com.ixdador.android.data.models.generated.enums.StringEnum;

import java.text.NumberFormat;
import java.util.Locale;

public class SalaryThreshold
{
    /**
     * Defaults that the Profile constructor keeps when it finds no value: 0, hourly.
     */
    private int amount = 0;
    private Type type = Type.HOURLY;

    public enum Type implements StringEnum
    {
        HOURLY ("HOURLY"),
        ANNUAL ("ANNUAL");

        private final String stringValue;

        Type(String stringValue)
        {
            this.stringValue = stringValue;
        }

        /**
         * HOURLY maps to HOURLY and ANNUALLY to ANNUAL; any other value leaves null.
         */
        public static Type fromPreferredSalaryType(PreferredSalaryType preferredSalaryType)
        {
            Type type = null;
            switch (preferredSalaryType)
            {
                case HOURLY:
                    type = HOURLY;
                    break;
                case ANNUALLY:
                    type = ANNUAL;
                    break;
            }
            return type;
        }

        @Override
        public String getStringValue()
        {
            return stringValue;
        }

        @Override
        public boolean stringValueEquals(String stringValue, boolean caseSensitive)
        {
            // The case-insensitive branch lowercases both sides with Locale.US, so the result does
            // not change with the device locale.
            if ( caseSensitive )
                return this.stringValue.equals(stringValue);
            else
                return this.stringValue.toLowerCase(Locale.US).equals(stringValue.toLowerCase(Locale.US));
        }

        /**
         * The reverse of fromPreferredSalaryType: ANNUAL becomes ANNUALLY.
         */
        public PreferredSalaryType getPreferredSalaryType()
        {
            PreferredSalaryType type = null;
            switch (this)
            {
                case HOURLY:
                    type = PreferredSalaryType.HOURLY;
                    break;
                case ANNUAL:
                    type = PreferredSalaryType.ANNUALLY;
                    break;
            }
            return type;
        }
    }

    public SalaryThreshold(int amount, Type type) {
        this.amount = amount;
        this.type = type;
    }

    public SalaryThreshold(Profile profile) {
        PreferredSalaryType salaryType = profile.getPreferredSalaryType();
        // Null profile fields leave the defaults, so a profile with neither field set yields 0
        // hourly.
        if ( salaryType != null ) this.type = Type.fromPreferredSalaryType(salaryType);
        Integer salaryMin = profile.getPreferredSalaryMin();
        if ( salaryMin != null ) this.amount = salaryMin;
    }

    public int getAmount() {
        return amount;
    }

    public Type getType() {
        return type;
    }

    /**
     * Example: 50000 ANNUAL formats as "$50,000.00", followed by a space and the per_year string.
     */
    public String getDollarValue() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        String amount = format.format(this.amount);
        int valueResourceId = (this.type == Type.ANNUAL) ? R.string.per_year : R.string.per_hour;
        String value = IxdadorApplication.getAppContext().getString(valueResourceId);
        return amount + " " + value;
    }
}
