/*
 * Turns review, conversation and comment models into multipart form bodies for Retrofit uploads.
 * Each builder adds one text part per field through the getTypedPart overloads, which replace null
 * values with empty text or "false". Photos are added as file parts named by getUniqueFilename.
 * Keys ending in [] are added once per element, so repeated parts with the same name carry the
 * elements in order. The conversation and comment builders return null instead of a body when an
 * attached photo file has zero length.
 */
package com.ixdador.android.net.utils;

import android.net.Uri;
import android.util.Log;

import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.data.models.generated.ConversationPhoto;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.ReviewItem;
import com.ixdador.android.data.models.review.ReviewTag;
import com.ixdador.android.data.utils.UriUtils;
import com.ixdador.android.utils.StorageUtils;

import java.io.File;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class FormDataUtils {


    /**
     * Names use the bracketed form data[...], and the [] suffix lets a name repeat once per
     * element.
     */
    public static final String REVIEW_LOCATION = "data[location]";
    public static final String REVIEW_IS_ANONYMOUS = "data[is_anonymous]";
    public static final String REVIEW_JOB_TITLE = "data[job_title]";
    public static final String REVIEW_EMPLOYEE_STATUS = "data[employee_status]";
    public static final String REVIEW_TAGS_TAG = "data[tags][][tag]";
    public static final String REVIEW_TAGS_TOPIC = "data[tags][][topic]";
    public static final String REVIEW_TAGS_RATING = "data[tags][][rating]";
    public static final String REVIEW_ITEMS_TOPIC = "data[items][][topic]";
    public static final String REVIEW_ITEMS_COMMENT = "data[items][][comment]";
    public static final String REVIEW_PHOTOS = "photos[]";
    public static final String REVIEW_CAPTIONS = "captions[]";

    public static final String CONVERSATION_SUBJECT = "subject";
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String CONVERSATION_GROUP_ID = "group_id";
    public static final String CONVERSATION_BODY = "body";
    public static final String CONVERSATION_PHOTO = "photo";

    public static final String COMMENT_CONVERSATION_ID = "";
    public static final String COMMENT_PARENT_COMMENT_ID = "";
    public static final String COMMENT_BODY = "body";
    public static final String COMMENT_PHOTO = "photo";


    public static MultipartTypedOutput getMultiPartRequestBody(MobileReviewAdapter reviewAdapter) {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

        multipartTypedOutput.addPart(REVIEW_LOCATION, getTypedPart(reviewAdapter.getLocationId()));
        multipartTypedOutput.addPart(REVIEW_IS_ANONYMOUS, getTypedPart(reviewAdapter.isAnonymous()));
        multipartTypedOutput.addPart(REVIEW_JOB_TITLE, getTypedPart(reviewAdapter.getJobTitle()));
        multipartTypedOutput.addPart(REVIEW_EMPLOYEE_STATUS, getTypedPart(reviewAdapter.getEmployeeStatus()));

        // The tag list is iterated with no null check, so it must be non-null. Each tag adds its
        // parts in the order tag, topic, rating, so the nth part of each of the three names
        // belongs to the same tag. For example, two tags give six parts: tag, topic, rating, tag,
        // topic, rating.
        for (ReviewTag tag : reviewAdapter.getAssortedReviewTags()) {
            multipartTypedOutput.addPart(REVIEW_TAGS_TAG, getTypedPart(tag.getTag()));
            multipartTypedOutput.addPart(REVIEW_TAGS_TOPIC, getTypedPart(tag.getTopic()));
            multipartTypedOutput.addPart(REVIEW_TAGS_RATING, getTypedPart(tag.getRating()));
        }

        // At most one review item is sent, and only when it is present.
        ReviewItem reviewItem = reviewAdapter.getReviewItem();
        if (reviewItem != null) {
            multipartTypedOutput.addPart(REVIEW_ITEMS_TOPIC, getTypedPart(reviewItem.getTopic()));
            multipartTypedOutput.addPart(REVIEW_ITEMS_COMMENT, getTypedPart(reviewItem.getComment()));
        }

        if (reviewAdapter.getPhotos() != null) {
            // Photo and caption parts are added in pairs, so the nth photos[] part matches the nth
            // captions[] part. The index makes filenames distinct within one request: three photos
            // get 0, 1 and 2 appended to the clock-based name.
            int photoIndex = 0;
            for (LocationPhoto photo : reviewAdapter.getPhotos()) {
                TypedUriWithFileName typedPhoto = TypedRequestDataUtils.getTypedPhoto(Uri.parse(photo.getImageUrl()), getUniqueFilename(photoIndex));
                multipartTypedOutput.addPart(REVIEW_PHOTOS, typedPhoto);
                multipartTypedOutput.addPart(REVIEW_CAPTIONS, getTypedPart(photo.getCaption()));
                photoIndex++;
            }
        }

        return multipartTypedOutput;
    }

    public static MultipartTypedOutput getMultiPartRequestBody(Conversation conversation) {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

        multipartTypedOutput.addPart(CONVERSATION_TYPE, getTypedPart(conversation.getConversationType()));
        multipartTypedOutput.addPart(CONVERSATION_SUBJECT, getTypedPart(conversation.getSubject()));
        multipartTypedOutput.addPart(CONVERSATION_GROUP_ID, getTypedPart(conversation.getGroup_id()));
        multipartTypedOutput.addPart(CONVERSATION_BODY, getTypedPart(conversation.getBody()));

        ConversationPhoto photo = conversation.getPhoto();
        if (photo != null) {
            // The image URL is read as a file path. File.length returns 0 both for an empty file
            // and for a missing one, so either case lands in the else branch.
            File file = new File(Uri.parse(photo.getImageUrl()).getPath());
            final long length = file.length();
            Log.d("UPLOAD File Size", UriUtils.bytes2String(length));
            if (length > 0) {
                TypedUriWithFileName typedPhoto = TypedRequestDataUtils.getTypedPhoto(Uri.parse(photo.getImageUrl()), getUniqueFilename(0));
                multipartTypedOutput.addPart(CONVERSATION_PHOTO, typedPhoto);
            } else {
                // Discards the text parts already added. Callers receive null and must handle the
                // absence of a body.
                multipartTypedOutput = null;
            }

        }
        return multipartTypedOutput;
    }

    /**
     * Uses the same photo rules as the conversation builder, but only the body text is sent. No
     * conversation id or parent comment id part is added here.
     */
    public static MultipartTypedOutput getMultiPartRequestBody(ConversationComment conversationComment) {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

        multipartTypedOutput.addPart(COMMENT_BODY, getTypedPart(conversationComment.getBody()));

        ConversationPhoto photo = conversationComment.getPhoto();
        if (photo != null) {
            File file = new File(Uri.parse(photo.getImageUrl()).getPath());
            final long length = file.length();
            Log.d("UPLOAD File Size", UriUtils.bytes2String(length));
            if (length > 0) {
                TypedUriWithFileName typedPhoto = TypedRequestDataUtils.getTypedPhoto(Uri.parse(photo.getImageUrl()), getUniqueFilename(0));
                multipartTypedOutput.addPart(COMMENT_PHOTO, typedPhoto);
            } else {
                multipartTypedOutput = null;
            }

        }
        return multipartTypedOutput;
    }

    /**
     * A null value becomes an empty text part, so each field key is present in the body.
     */
    public static TypedString getTypedPart(String value) {
        return TypedRequestDataUtils.getTypedString(value == null ? "" : value);
    }

    /**
     * A null value is sent as "false" rather than left out. Boolean.TRUE is sent as "true".
     */
    public static TypedString getTypedPart(Boolean value) {
        return TypedRequestDataUtils.getTypedString(value == null ? TypedRequestDataUtils.FALSE : TypedRequestDataUtils.getBooleanAsPlainText(value));
    }

    /**
     * Sends toString, which for an enum that does not override it is the constant's declared name.
     * A null value becomes empty text.
     */
    public static TypedString getTypedPart(Enum object) {
        return TypedRequestDataUtils.getTypedString(object == null ? "" : object.toString());
    }


    /**
     * Appends the index to a clock-derived name; for example, index 3 adds "3" to the end.
     */
    public static String getUniqueFilename(int photoIndex) {
        return StorageUtils.getFilenameFromSystemClock() + Integer.toString(photoIndex);
    }
}
