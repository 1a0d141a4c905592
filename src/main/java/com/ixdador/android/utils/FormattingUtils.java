/*
 * Builds display strings and loads images for profile screens. Names are formatted with a resource
 * pattern read through a Context stored once by setContext, so that call must come before
 * getSingleLineName. Location text uses the Context passed in, and images load through Picasso
 * into an ImageView. Markdown is rendered to HTML by Markdown4j, with the raw text kept on
 * failure.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.Profile;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

import org.markdown4j.Markdown4jProcessor;

/**
 * All formatting of int, float, string in here.
 *
 */
public final class FormattingUtils {

    /**
     * Captured once at class load, so later changes to the default locale do not reach
     * getSingleLineName.
     */
    private static final Locale invariantLocale;
    private static Context context;

    //TODO: if running with no context it will eventually fail
    //but it won't know
    public static void setContext(Context ct) {
        // Only the first non-null Context is kept; later calls are ignored.
        if (context == null) {
            context = ct;
        }
    }

    static {
        invariantLocale = Locale.getDefault();
    }

    public static String getSingleLineName(Profile prof) {
        return String.format(invariantLocale,
                             context.getString(R.string.one_line_profile_name),
                             prof.getFirstName(), prof.getLastName());
    }

    public static String getSingleProfileCounts(Profile profile) {
        // For 3 reviews and 5 conversations this yields "3 Reviews - 5 Convos".
        StringBuilder builder = new StringBuilder();
        builder.append(profile.getReviewsCount())
                .append(" Reviews")
                .append(" - ")
                .append(profile.getConversationsCount())
                .append(" Convos");
        return builder.toString();
    }

    public static void loadImageViaPicasso(ImageView imgView, String url) {
        loadCircularImageViaPicasso(imgView, url, R.drawable.ic_no_photo);
    }

    public static void loadCircularImageViaPicasso(ImageView imgView,
                                                   String url,
                                                   int defaultImageResource) {
        // The same drawable serves as placeholder and error image; fit plus centerCrop scales the
        // image to fill the view's measured size.
        Picasso.with(imgView.getContext())
                .load(url)
                .error(defaultImageResource)
                .placeholder(defaultImageResource)
                .fit()
                .centerCrop()
                .into(imgView);
    }

    public static String getProfileLocation(Context context, Profile prof) {
        // Returns "" when the city or state is missing or empty, as isLocationEmpty tells.
        if (isLocationEmpty(prof)) {
            return "";
        }
        return String.format(context.getString(R.string.string_multifield_2),
                             prof.getCity(),
                             prof.getState());
    }

    public static String getFormattedString(Context context, String str1, String str2) {
        return String.format(context.getString(R.string.string_multifield_2),
                             str1, str2);
    }

    public static String formatMarkdownSource(CharSequence bodyText) {
        String text = bodyText.toString();
        try {
            // On IOException, text still holds the unprocessed input, so the raw source is
            // returned.
            text = new Markdown4jProcessor().process(bodyText.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static boolean isLocationEmpty(Profile prof) {
        // Any null or empty city or state counts as empty; the state is checked through its string
        // value.
        return (prof.getCity() == null || prof.getCity().isEmpty()
                || prof.getState() == null || prof.getState().getStringValue().isEmpty());
    }
}
