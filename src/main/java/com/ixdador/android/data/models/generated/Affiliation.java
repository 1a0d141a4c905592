package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.enums.AffiliationType;

public class Affiliation extends NetObject
{

    @SerializedName("affiliation_type")
    protected AffiliationType affiliationType;
    /**
     * Stored as the raw JSON string, with no parsing. Its getter and setter override NetObject's,
     * so code working on a NetObject reads and writes this field.
     */
    @SerializedName("updated_at")
    protected String updatedAt;
    @SerializedName("affiliate")
    protected String affiliate;

    /**
     * Gets the value of the affiliationType property.
     * 
     * @return
     *     possible object is
     *     {@link AffiliationType }
     *     
     */
    public AffiliationType getAffiliationType() {
        return affiliationType;
    }

    /**
     * Sets the value of the affiliationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AffiliationType }
     *     
     */
    public void setAffiliationType(AffiliationType value) {
        this.affiliationType = value;
    }

    /**
     * Gets the value of the updatedAt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets the value of the updatedAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    @Override
    public void setUpdatedAt(String value) {
        this.updatedAt = value;
    }

    /**
     * Gets the value of the affiliate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAffiliate() {
        return affiliate;
    }

    /**
     * Sets the value of the affiliate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAffiliate(String value) {
        this.affiliate = value;
    }

}
