/*
 * Sets up a toolbar header: applies the icon font, loads the signed-in profile's avatar as a
 * circle, shows a search action and sets the title. fillProfileImage either hides the avatar and
 * action or shows the avatar and posts enableSearchAction to the main thread. That posted task
 * wires the action to open SearchActivity in a tab chosen from the SEARCH_MODE kept in the action
 * view's tag.
 */
package com.ixdador.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.utils.UIUtils;
import com.squareup.picasso.Picasso;

public class HeaderLoader {
    public enum SEARCH_MODE {
        DEFAULT, COMPANY, JOB, PEOPLE, CONVERSATION
    };

    public static String HIDE_TITLE = "";

    /**
     * Returns null only for a null header; otherwise the profile image view, hidden or shown
     * according to hideAll.
     */
    public static ImageView fillProfileImage(final Context context, View header, boolean hideAll, SEARCH_MODE mode){
        if (header == null) {
            return null;
        }
        // The whole header gets FontAwesome, so text views such as the action can show icon glyphs
        // like the search icon set later.
        FontChanger.changeTypeface(context, header, FontChanger.FONT_AWESOME);
        Profile profile = Profile.myProfile(context);
        ImageView imageView = (ImageView) header.findViewById(R.id.profile_image);
        if (hideAll) {
            header.findViewById(R.id.action).setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
        else {
            // With no profile the image view keeps whatever drawable it had, but is still made
            // visible.
            if (profile != null) {
                Picasso.with(context)
                    .load(profile.getAvatarUrl())
                    .error(R.drawable.ic_no_photo)
                    .transform(new UIUtils.CircleTransform())
                    .resize(200,200)
                    .placeholder(R.drawable.ic_no_photo)
                    .into(imageView);
            }
            imageView.setVisibility(View.VISIBLE);
            enableSearchAction(context, header, mode);
        }
        return imageView;
    }

    private static void enableSearchAction(final Context context, final View header, final SEARCH_MODE mode) {
        // Posting to the main looper puts the view changes on the UI thread even when called from
        // another thread; they take effect on a later loop pass, after fillProfileImage has
        // returned.
        new Handler(Looper.getMainLooper())
            .post(new Runnable() {
                @Override
                public void run() {
                    final TextView action = (TextView) header.findViewById(R.id.action);
                    action.setText(R.string.fa_icon_search);
                    action.setVisibility(View.VISIBLE);

                    // The mode is read back from the tag at click time, so changing the tag later
                    // changes which search tab opens.
                    action.setTag(mode);

                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SearchActivity.Parameters.Builder builder = new SearchActivity.Parameters.Builder();
                            SEARCH_MODE innerMode = (SEARCH_MODE) action.getTag();

                            switch (innerMode) {
                                case JOB:
                                    builder.setMode(SearchActivity.Mode.TABBED_JOBS);
                                    break;
                                case COMPANY:
                                    builder.setMode(SearchActivity.Mode.TABBED_COMPANY);
                                    break;
                                case PEOPLE:
                                    builder.setMode(SearchActivity.Mode.TABBED_PEOPLE);
                                    break;
                                case CONVERSATION:
                                    builder.setMode(SearchActivity.Mode.TABBED_CONVERSATIONS);
                                    break;
                                case DEFAULT:
                                    builder.setMode(SearchActivity.Mode.getDefault());
                                    break;
                            }

                            // The third argument is true only when the context is a MainActivity.
                            SearchActivity.launchSearchActivity(context, builder.parameters(), context instanceof MainActivity, 2);
                        }
                    });
                }
            });
    }

    public static void disableSearchAction(View view) {
        view.findViewById(R.id.action).setVisibility(View.GONE);
    }

    public static void addTitle(Context context, View header, String title) {
        if(header != null) {
            TextView view = (TextView) header.findViewById(R.id.toolbar_title);
            if(title != null) {
                view.setText(title);
                view.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the title's space in the layout, unlike GONE.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

}
