/*
 * Base Gson model for image metadata: URL, file name, size, content type, image update time and
 * record update time. Each value is kept exactly as read from JSON, as strings or a boxed Integer.
 * getUpdatedAt overrides the inherited accessor so the value comes from this class's "updated_at"
 * field. LocationPhoto extends this class.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;

@SuppressWarnings( "unused" )
public class Photo extends NetObject {

    @SerializedName( "image_url" ) protected String imageUrl ;
    /**
     * Boxed, so a missing size is null rather than zero.
     */
    @SerializedName( "image_file_size" ) protected Integer imageFileSize ;
    @SerializedName( "image_file_name" ) protected String imageFileName ;
    @SerializedName( "image_content_type" ) protected String imageContentType ;
    /**
     * A raw string; nothing here parses it into a date.
     */
    @SerializedName( "image_updated_at" ) protected String imageUpdatedAt ;
    @SerializedName( "updated_at" ) protected String updatedAt ;

    public String getImageFileName() { return imageFileName; }
    public String getImageContentType() { return imageContentType; }
    public Integer getImageFileSize() { return imageFileSize; }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUpdatedAt() {
        return imageUpdatedAt;
    }

    /**
     * Returns the raw "updated_at" string read into this class, or null when the key was absent.
     */
    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }
}
