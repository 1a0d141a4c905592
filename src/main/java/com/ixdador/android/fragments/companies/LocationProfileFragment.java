/*
 * Shows one company location's profile: a header with name, address, review count, career link and
 * photo, above a tab host holding a reviews list and a jobs list as child fragments. The location
 * id arrives in a Parameters parcel in the arguments. onActivityCreated then starts a cursor
 * loader, and each non-null LocationOrganization it delivers is stored, sent to the activity as
 * serialized text and written into the header views. The child lists report scrolling through
 * onScroll. That drives the collapsing header: the header and tabs move up, the name shrinks and
 * moves toward the toolbar, and a solid background layer fades in. The hosting activity must
 * implement both FragmentCallback and ProfileFragment.ToolbarChanger, because onAttach and
 * onScroll cast it to each.
 */
package com.ixdador.android.fragments.companies;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.ScrollListeners;
import com.ixdador.android.activities.IxdadorGalleryActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.activities.WebViewActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.LocationPhotoWrapper;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.StickyTabListFragment;
import com.ixdador.android.fragments.jobs.ProfileJobListingFragment;
import com.ixdador.android.fragments.review.ProfileReviewListingFragment;
import com.ixdador.android.fragments.userprofile.ProfileFragment;
import com.ixdador.android.loaders.LocationOrganizationLoader;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.TabHostUtils;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.TabUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationProfileFragment extends BaseFragment implements StickyTabListFragment.ScrollListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    //region JCProperties

    private boolean photosExist;

    /**
     * Tab requested by the arguments, applied once in onCreateView and then cleared so a later
     * view rebuild does not switch tabs again.
     */
    private LocationProfileTab initialTabToLoad;
    /**
     * Set from outside through setForceRefreshReviews and consumed by the next non-null delivery
     * in onLoadFinished, which then resets the reviews list.
     */
    private boolean forceRefreshReviews;

    /**
     * Null until the loader first delivers a location; fillInFromLocation, showMap and
     * loadLocationProfile all test it first.
     */
    private LocationOrganization locationOrganization;

    private FragmentTabHost tabHost;
    private TabWidget tabWidget;

    private FrameLayout headerLayout;
    private FragmentCallback callback;
    private View protectedArea;
    private TextView companyNameText;
    private TextView companyAddressText;
    private TextView reviewCountText;
    private ImageView profileImage;
    private ImageView profileImagePlaceholder;

    private TextView careerUrlText;

    /**
     * Taken from Parameters.loadData when the load mode is FROM_ID; an empty or null id means
     * loadLocationProfile starts no loader.
     */
    private String locationId;

    /**
     * Returned by getBusRegistrationManager for the base class to use.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    //endregion

    //region Members for sizing
    private float headerHeight;
    /**
     * The header collapses over a scroll range of headerHeight minus toolbarHeight pixels, which
     * onScroll uses as its full range.
     */
    private int toolbarHeight;
    //endregion

    //region Members for scaling the name text
    private float nameTextSizeStart;
    /**
     * The name's text size starts at nameTextSizeStart and moves toward nameTextSizeEnd in step
     * with the scroll fraction in onScroll.
     */
    private float nameTextSizeEnd;
    //endregion

    //region Enums
    public enum LoadMode {
        /**
         * The only mode; onCreate reads the load data as a location id in this mode.
         */
        FROM_ID
    }

    /**
     * Each constant's name is used as its tab tag and its ordinal as its tab position, so the
     * order here must match the addTab order in onCreateView.
     */
    public enum LocationProfileTab {
        REVIEWS,
        JOBS
    }
    //endregion

    //region Constructors and Initializer

    // PUBLIC API
    public static LocationProfileFragment newInstance(final Parameters params) {
        // Stores the parameters under Parameters' own key, so onCreate can read them back with
        // Parameters.getFromBundle.
        final LocationProfileFragment frag = new LocationProfileFragment();
        final Bundle args = new Bundle();
        params.putInBundle(args);

        frag.setArguments(args);
        return frag;
    }

    // PUBLIC API
    public static LocationProfileFragment newInstance(final Bundle args) {
        // The bundle is used as is, so it must already hold a Parameters written by putInBundle.
        final LocationProfileFragment frag = new LocationProfileFragment();
        frag.setArguments(args);
        return frag;
    }

    public LocationProfileFragment() {

    }

    public static LocationProfileTab getDefaultTab() {
        return LocationProfileTab.REVIEWS;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails with a ClassCastException unless the activity implements FragmentCallback;
        // onCreate relies on this being set before it runs.
        callback = (FragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so the screen's time is tracked only while the fragment is started.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Company Profile");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Company Profile");
    }

    //endregion

    //region Activity Lifecycle and initializations

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            final Parameters params = Parameters.getFromBundle(getArguments());

            // Pull out the load mode and make sure we handle all cases
            final LoadMode loadMode = params.getLoadMode();

            // In this mode the load data is the location id, which is also handed to the activity
            // straight away.
            if (loadMode == LoadMode.FROM_ID) {
                locationId = params.getLoadData();
                callback.setLocationId(locationId);
            }

            // The requested tab is taken only on a fresh creation; after a restore,
            // initialTabToLoad stays null and the requested tab is not applied again.
            if (savedInstanceState == null) {

                initialTabToLoad = params.getOpenToTab();

            }
        }

        // Stored in pixels, because onScroll compares them with view translations and heights,
        // which are also in pixels.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.company_prof_header_height);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        // Needed for onCreateOptionsMenu, which adds the map action, to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_company_profile, container, false);

        // The tab host is built in code and only later added to the tab container of the inflated
        // layout.
        tabHost = new FragmentTabHost(getActivity());

        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.company_profile_fragment_container);

        final Bundle bundle = new Bundle();
        // Both tabs receive the same arguments bundle, which carries a scroll key naming this
        // screen.
        bundle.putString("SCROLL_KEY", "Company Profile");
        // Reviews is added first and jobs second, so their positions match the LocationProfileTab
        // ordinals used by the click handler and by initialTabToLoad.
        tabHost.addTab(tabHost.newTabSpec(LocationProfileTab.REVIEWS.name()).setIndicator(getString(R.string.reviews), null),
                ProfileReviewListingFragment.class, bundle);
        tabHost.addTab(tabHost.newTabSpec(LocationProfileTab.JOBS.name()).setIndicator(getString(R.string.jobs), null),
                ProfileJobListingFragment.class, bundle);

        // A tab click does not switch tabs at once: it logs which tab was chosen, then waits for
        // resetScrollIfNecessary to finish before calling setCurrentTab.
        TabHostUtils.styleTabHost(tabHost, new TabHostUtils.OnClickListener() {
            @Override
            public void onClick(final TabHost host, final View tabView, final int position) {

                Analytics.getInstance().logButtonPress(position == LocationProfileTab.REVIEWS.ordinal() ?
                        "show_reviews" : "show_jobs");
                resetScrollIfNecessary(new ScrollListeners.OnScrollFinishedListener() {
                    @Override
                    public void onScrollFinished() {
                        host.setCurrentTab(position);
                    }
                });
            }
        });


        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {
                // The activity's floating action button is shown only while the reviews tab is
                // selected.
                callback.showFAB(LocationProfileTab.REVIEWS.name().equals(tabId));
            }

        });

        if (initialTabToLoad != null) {
            // A tab with index 1, for example, opens the jobs list, because the ordinal matches
            // the addTab order.
            tabHost.setCurrentTab(initialTabToLoad.ordinal());

            initialTabToLoad = null;
        }


        tabWidget = tabHost.getTabWidget();
        // The tab strip starts just below the full header; onScroll later moves it up by the
        // scroll amount until it reaches the toolbar.
        tabWidget.setTranslationY(headerHeight);

        TabUtils.formatTabs(context, tabWidget);

        final FrameLayout container2 = (FrameLayout) rootView.findViewById(R.id.company_profile_tab_container);
        container2.addView(tabHost);

        companyNameText = (TextView) rootView.findViewById(R.id.company_profile_name);
        companyAddressText = (TextView) rootView.findViewById(R.id.company_profile_address);
        reviewCountText = (TextView) rootView.findViewById(R.id.company_profile_review_count);
        careerUrlText = (TextView) rootView.findViewById(R.id.company_profile_url);
        profileImage = (ImageView) rootView.findViewById(R.id.company_profile_image);
        profileImagePlaceholder = (ImageView) rootView.findViewById(R.id.company_profile_image_placeholder);

        headerLayout = (FrameLayout) rootView.findViewById(R.id.header_layout);
        protectedArea = rootView.findViewById(R.id.company_profile_header_layout);

        // Initial header state.
        fillProtectedArea(0f);

        FontChanger.changeTypeface(getActivity(), protectedArea, "Roboto-Regular.ttf");
        FontChanger.changeTypeface(getActivity(), reviewCountText, "Roboto-Light.ttf");

        // The gallery opens only after fillInFromLocation has found at least one photo link;
        // before that, a tap does nothing.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (photosExist) {
                    final IxdadorGalleryActivity.Parameters.Builder builder = new IxdadorGalleryActivity.Parameters.Builder()
                            .setMode(IxdadorGalleryActivity.Mode.READ_ONLY)
                            .setContentType(ContentItemType.LOCATION)
                            .setContentId(locationOrganization.getLocation().getId());
                    IxdadorGalleryActivity.launchIxdadorGalleryActivity(getActivity(), builder.parameters());
                }
            }
        });

        // When the view is rebuilt after the location is already loaded, this fills the header at
        // once; otherwise it does nothing until onLoadFinished.
        fillInFromLocation();

        // Grab the resting text size.
        nameTextSizeStart = companyNameText.getTextSize();

        // Reads textSize from the toolbar title style to get the collapsed name size, and falls
        // back to the resting size if the style has none.
        final int[] textSize = new int[]{ android.R.attr.textSize };
        final TypedArray typedAttributeArray = inflater.getContext().obtainStyledAttributes(null, textSize, 0, R.style.Ixdador_Toolbar_TextView_Title);
        nameTextSizeEnd = typedAttributeArray.getDimension(0, nameTextSizeStart);
        typedAttributeArray.recycle();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until onActivityCreated, after onCreate has set the location id and the
        // tab host exists.
        loadLocationProfile();

    }

    private void loadLocationProfile() {

        // A location kept from earlier, or a missing id, means no loader is started.
        if (locationOrganization == null && !TextUtils.isEmpty(locationId)) {
            final Bundle bundle = new Bundle();
            bundle.putString("contentId", locationId);
            // Loader id 0 is used with initLoader, so if a loader with that id already exists in
            // this LoaderManager it is reused instead of a new one being created.
            getLoaderManager().initLoader(0, bundle, this);
        }
    }

    //endregion



    //region Callbacks

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Builds the loader whose getLocation result onLoadFinished reads; the cursor itself is
        // not used in this fragment.
        return new LocationOrganizationLoader(getActivity(), DroidUtils.getBundleValue(args, ""));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean result = true;
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_map) {
            // The map action is consumed here and returns true; any other item is passed to the
            // superclass.
            showMap();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Opens the search screen in its tabbed company mode, with no other parameters set.
     */
    private void showCompanySearch() {
        final SearchActivity.Parameters params =
                new SearchActivity.Parameters.Builder()
                        .setMode(SearchActivity.Mode.TABBED_COMPANY)
                        .parameters();

        SearchActivity.launchSearchActivity(getActivity(), params);
    }

    private void showMap() {

        // Nothing happens until a location has loaded; if the location has no coordinates, a toast
        // is shown instead.
        if (locationOrganization != null) {

            final Double lat = locationOrganization.getLocation().getLatitude();
            final Double lon = locationOrganization.getLocation().getLongitude();
            if (lat != null && lon != null) {

                final Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(formatLatLngUri(lat, lon, locationOrganization.getName()));

                // The map intent is started only if some app can handle it, so a device with no
                // map app shows nothing rather than crashing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

                    startActivity(intent);

                }

            } else {
                Toast.makeText(getActivity(), "No Location to show", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * For example, lat 40.5 and lng -73.9 give "geo:40.5,-73.9".
     */
    private Uri formatLatLngUri(final double lat, final double lng) {

        final String uri = "geo:" + Double.toString(lat) + "," + Double.toString(lng);

        return Uri.parse(uri);

    }

    /**
     * Used when the location name is not empty; the same point goes into both the geo part and the
     * query, followed by the label in parentheses.
     */
    private Uri formatLatLngUri(final double lat, final double lng, final String label) {

        Uri result;

        if (TextUtils.isEmpty(label)) {

            result = formatLatLngUri(lat, lng);

        } else {

            // For example, 40.5, -73.9 and "Cafe" give "geo:40.5,-73.9?q=40.5,-73.9(Cafe)".
            final String uri = "geo:" + Double.toString(lat) + "," + Double.toString(lng) +
                    "?q=" + Double.toString(lat) + "," + Double.toString(lng) +
                    "(" + label + ")";

            result = Uri.parse(uri);
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Inflates this screen's menu items, including action_map, into the activity's menu.
        inflater.inflate(R.menu.menu_company_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        final LocationOrganizationLoader loLoader = (LocationOrganizationLoader) loader;

        final LocationOrganization loc = loLoader.getLocation();

        // Nothing is stored before the sync started by the activity has fetched the location; the
        // loader delivers again when it has. The reviews' summary is made from the location, so
        // the list reloads when the location first arrives.
        if (loc != null) {
            final boolean firstArrival = locationOrganization == null;
            locationOrganization = loc;
            // The activity receives the location as serialized text each time it is delivered.
            callback.setLocationOrgJson(POJOUtils.toSerializable(loc));
            fillInFromLocation();
            if (forceRefreshReviews || firstArrival) {
                forceRefreshReviews = false;
                updateReviewList();
            }
        }

    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    //endregion

    //region Logic
    private void updateReviewList() {

        // Null while the reviews child fragment has not been created yet, in which case nothing is
        // reset.
        final ProfileReviewListingFragment f = getProfileReviewListingFragment();

        if (f != null) {

            f.resetList();
        }

    }

    /**
     * Before a tab switch, makes sure the list about to be shown starts in a matching scroll
     * state. If the current list has scrolled past the header and the other can too, only the
     * other is preset and the listener runs at once. Otherwise the current list snaps to the top
     * and the listener runs when it finishes. Assumes the current tab's fragment exists.
     */
    private void resetScrollIfNecessary(final ScrollListeners.OnScrollFinishedListener onScrollFinishedListener) {

        final String current = tabHost.getCurrentTabTag();
        final String other = current.equals(LocationProfileTab.JOBS.name())
                ? LocationProfileTab.REVIEWS.name() : LocationProfileTab.JOBS.name();


        final ScrollListeners.ScrollableFragment currentFrag = (ScrollListeners.ScrollableFragment) getChildFragmentManager().findFragmentByTag(current);
        final ScrollListeners.ScrollableFragment otherFrag = (ScrollListeners.ScrollableFragment) getChildFragmentManager().findFragmentByTag(other);

        // The other tab's fragment may not exist yet if that tab was never opened, hence its null
        // checks.
        if (currentFrag.isScrolledPastHeader()) {

            // Preset the other and immediately trigger the listener.
            if(otherFrag != null && otherFrag.canScrollPastHeader()) {
                otherFrag.presetScroll(false);
                onScrollFinishedListener.onScrollFinished();
            } else {
                // Only scroll this one.
                currentFrag.snapToTop(onScrollFinishedListener);
            }
        } else {

            // Scroll both
            if(otherFrag != null) {
                otherFrag.presetScroll(true);
            }
            currentFrag.snapToTop(onScrollFinishedListener);
        }
    }

    public void fillInFromLocation() {

        Location location = null;
        if (locationOrganization != null) {
            location = locationOrganization.location;
        }


        // A location organization without a location leaves every header view unchanged.
        if (location != null) {

            companyNameText.setText(locationOrganization.getName());
            companyAddressText.setText(location.getAddressCityState(context, false));

            // A null review count is shown as zero; the count is both the plural quantity and the
            // format argument.
            final int reviewCount = location.getReviewCount() != null ? location.getReviewCount() : 0;

            reviewCountText.setText(getResources().getQuantityString(R.plurals.review_summary, reviewCount, reviewCount));

            final Location.Links links = location.links;
            final List<String> photos = links != null ? links.photos : null;

            // No photo links leaves the gray background and placeholder in place; otherwise only
            // the first photo id is fetched.
            if (photos == null || photos.isEmpty()) {
                // No photo so we should show the placeholder instead.
                profileImage.setBackgroundColor(getResources().getColor(R.color.gray_1));
                profileImagePlaceholder.setVisibility(View.VISIBLE);
            } else {
                // Once set, this stays true, because no other code shown resets it.
                photosExist = true;

                // Photos exist, so we should load one.
                loadPhoto(photos.get(0));
            }

            // Only the first organization feeds the career link; a null or empty list leaves
            // careerUrlText as it was.
            final ArrayList<Organization> organizations = locationOrganization.organizations;

            if (organizations != null && !organizations.isEmpty()) {
                fillInFromOrganization(organizations.get(0));
            }
        }
    }

    /**
     * Makes the whole "View career site" text one clickable span that opens the organization's
     * career page in a web view, or hides the text if there is no URL.
     */
    public void fillInFromOrganization(final Organization organization) {

        // Set the linktext to be clickable instead of just the link (which is not clickable)

        careerUrlText.setClickable(true);

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        careerUrlText.setMovementMethod(LinkMovementMethod.getInstance());
        final SpannableString spanString = new SpannableString("View career site");

        final String careerPageUrl = organization.getCareerPageUrl();

        if (!TextUtils.isEmpty(careerPageUrl)) {

            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(final View textView) {
                    Analytics.getInstance().logButtonPress("show_career_site");
                    WebViewActivity.launchWebView(LocationProfileFragment.this.getActivity(), careerPageUrl);
                }

                @Override
                public void updateDrawState(@NonNull final TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.pumpkin));
                    ds.setUnderlineText(true);
                }
            };

            // Attach the span
            spanString.setSpan(clickableSpan, 0, spanString.length(), 0);
            // The span covers the full text from index 0 to its length, drawn in the pumpkin color
            // and underlined by updateDrawState.
            careerUrlText.setText(spanString);
            careerUrlText.setVisibility(View.VISIBLE);

        } else {
            careerUrlText.setVisibility(View.GONE);
        }

    }


    /**
     * Asks the service for the photo record behind the id under this location organization;
     * failure is ignored and leaves the image as it was.
     */
    private void loadPhoto(final String photoId) {
       IxdadorServiceManager.secureServiceInstance.getLocationPhotoForLocation(
                locationOrganization.getId(),
                photoId, new Callback<LocationPhotoWrapper>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(final LocationPhotoWrapper locationPhotoWrapper,
                    final Response response) {

                final LocationPhoto locationPhoto = locationPhotoWrapper.getPhotos();

                // A missing photo or image URL means nothing is loaded.
                if(locationPhoto != null && locationPhoto.getImageUrl() != null) {

                    final String locationPhotoUrl = locationPhoto.getImageUrl();

                    if(getActivity() != null) {
                        // The callback may arrive off the main thread, so Picasso is started on
                        // the UI thread, and only while the fragment still has an activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Picasso.with(getActivity())
                                        .load(locationPhotoUrl)
                                        .fit()
                                        .centerCrop()
                                        .into(profileImage);

                            }
                        });
                    }

                }
            }

            @Override
            public void failure(final RetrofitError error) {

            }
        });
    }

    @Override
    public void onScroll(float yy, int offset) {
        // yy is negative while scrolling down; this is the fraction of the scroll range covered.
        float scrollRangePercentage = -yy / (headerHeight - toolbarHeight);

        if (scrollRangePercentage > 1) {
            scrollRangePercentage = 1;
        }

        final ProfileFragment.ToolbarChanger act = (ProfileFragment.ToolbarChanger) getActivity();
        // This means we're not locked up at the top.
        if (offset < 1 && yy > -(headerHeight - toolbarHeight)) {

            // In this branch the header follows the list: offset is below 1 and yy has not reached
            // minus the scroll range. The header moves by yy and the tab strip sits yy pixels
            // above its resting place.
            tabWidget.setTranslationY(headerHeight + yy);
            headerLayout.setTranslationY(yy);

            // The solid fill starts only once the scroll passes the space above the protected
            // area. For example, with a header of 600, a protected area of 250 and a toolbar of
            // 150, the threshold is 350. yy = -400 then gives transY 50, maxTransY 100 and
            // filledRatio 0.5.
            final float valueInjectionThreshold = headerHeight - protectedArea.getHeight();

            if (yy < -valueInjectionThreshold) {
                // At least 1, so filledRatio never divides by zero when the protected area is no
                // taller than the toolbar.
                final float maxTransY = Math.max(1, protectedArea.getHeight() - toolbarHeight);
                float transY = Math.max(0, (-1f * yy) - valueInjectionThreshold);

                protectedArea.setTranslationY(transY);

                float filledRatio = transY / maxTransY;

                // Constrain between 0 and 1
                filledRatio = Math.max(0, filledRatio);
                filledRatio = Math.min(1, filledRatio);

                // Take the remainder to get the floating ratio
                final float floatingRatio = 1 - filledRatio;

                fillProtectedArea(filledRatio);
                setCompanyNamePadding(filledRatio);

                // At filledRatio 0.5 the toolbar alpha value is Math.round(127.5) = 128, and the
                // secondary header texts are at half opacity.
                act.changeToolbarColor(Math.round(255 * floatingRatio));

                companyAddressText.setAlpha(floatingRatio);
                reviewCountText.setAlpha(floatingRatio);
                careerUrlText.setAlpha(floatingRatio);
            } else {

                protectedArea.setTranslationY(0f);
                fillProtectedArea(0f);
                act.changeToolbarColor(255);
                setCompanyNamePadding(0f);

                companyAddressText.setAlpha(1f);
                reviewCountText.setAlpha(1f);
                careerUrlText.setAlpha(1f);
            }

        } else {

            // Locked at the top: every value is set to its fully collapsed state, with the tabs
            // under the toolbar, the fill opaque and the secondary texts hidden.
            scrollRangePercentage = 1;
            // Stick the header to the top.
            tabWidget.setTranslationY(toolbarHeight);
            headerLayout.setTranslationY(toolbarHeight - headerLayout.getHeight());
            protectedArea.setTranslationY(protectedArea.getHeight() - toolbarHeight);
            final float filledRatio = 1f;
            final float floatingRatio = 0f;

            fillProtectedArea(filledRatio);
            act.changeToolbarColor(Math.round(255 * floatingRatio));
            setCompanyNamePadding(filledRatio);

            companyAddressText.setAlpha(floatingRatio);
            reviewCountText.setAlpha(floatingRatio);
            careerUrlText.setAlpha(floatingRatio);
        }

        final float trailingScale = 0.5f;
        // The photo moves by half the header's translation in the opposite direction; for example,
        // a header at -200 puts the image at +100.
        profileImage.setTranslationY(headerLayout.getTranslationY() * (-1f * trailingScale));

        // Scale Text
        final float nameTextDiff = (nameTextSizeEnd - nameTextSizeStart) * scrollRangePercentage;

        // For example, with sizes 60 and 40 and a scroll fraction of 0.5, the name is drawn at 60
        // + (-20 × 0.5) = 50 pixels.
        final float nameTextSize = nameTextSizeStart + nameTextDiff;

        companyNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                nameTextSize);

    }

    /**
     * The protected area's background must be a LayerDrawable; only the layer with id layer_solid
     * gets its alpha changed, so without such a layer nothing changes.
     */
    private void fillProtectedArea(float percentFilled) {

        final LayerDrawable background = (LayerDrawable) protectedArea.getBackground();
        final int layerCount = background.getNumberOfLayers();
        for (int i = 0; i < layerCount; i++) {
            if (background.getId(i) == R.id.layer_solid) {

                // 0 leaves the solid layer clear and 1 makes it opaque; 0.5 gives alpha 128.
                final int targetAlpha = Math.round(255 * percentFilled);

                final Drawable solidDrawable = background.getDrawable(i);
                solidDrawable.setAlpha(targetAlpha);

            }
        }
    }

    /**
     * Moves the name from its resting place inside the protected area's padding toward
     * default_padding on the left, and toward vertical centering within the toolbar height, in
     * proportion to percentFilled.
     */
    private void setCompanyNamePadding(float percentFilled) {
        final float currentXPadding = protectedArea.getPaddingLeft();
        final float endXPadding = getResources().getDimension(R.dimen.default_padding);

        final float xPaddingDiff = endXPadding - currentXPadding;

        final float translateXAmt = xPaddingDiff * percentFilled;

        companyNameText.setTranslationX(Math.round(translateXAmt));

        final float currentYPadding = protectedArea.getPaddingTop();
        // Integer division: a toolbar of 150 and a text height of 61 give 44, not 44.5.
        final float centeringYPadding = (toolbarHeight - companyNameText.getHeight()) / 2;

        final float yPaddingDiff = centeringYPadding - currentYPadding;

        final float translateYAmt = yPaddingDiff * percentFilled;

        companyNameText.setTranslationY(Math.round(translateYAmt));

    }

    /**
     * Takes effect on the next non-null location delivered to onLoadFinished.
     */
    public void setForceRefreshReviews(final boolean forceRefreshReviews) {
        this.forceRefreshReviews = forceRefreshReviews;
    }

    /**
     * Looked up by the REVIEWS tag that was given to the tab spec in onCreateView.
     */
    private ProfileReviewListingFragment getProfileReviewListingFragment() {
        return (ProfileReviewListingFragment) getChildFragmentManager().findFragmentByTag(LocationProfileTab.REVIEWS.name());
    }

    //endregion


    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    //region Interfaces

    public interface FragmentCallback {

        /**
         * Contract the hosting activity implements; the code shown here calls only setLocationId,
         * setLocationOrgJson and showFAB.
         */
        public void setLocationId(final String locationId);

        public void setLocationOrgJson(final String locationOrgJson);

        public String getLocationOrgJson();

        public String getLocationId();

        public String getLocationOrgName();

        public String getLocationOrgZip();

        void showFAB(boolean show);

    }
    //endregion

    public static final class Parameters implements Parcelable {

        /**
         * Bundle key under which putInBundle stores the parameters and getFromBundle reads them
         * back.
         */
        private static final String PARAMETERS_KEY = Parameters.class.getCanonicalName();

        private LoadMode loadMode;
        private String loadData;
        private LocationProfileTab openToTab;

        /**
         * Reads the fields in the same order writeToParcel writes them: mode, data, tab.
         */
        protected Parameters(final Parcel in) {
            loadMode = (LoadMode) in.readValue(LoadMode.class.getClassLoader());
            loadData = in.readString();
            openToTab = (LocationProfileTab) in.readValue(LocationProfileTab.class.getClassLoader());
        }

        public Parameters(final Parameters params) {
            loadMode = params.loadMode;
            loadData = params.loadData;
            openToTab = params.openToTab;
        }

        /**
         * Defaults to loading by id with no id and no requested tab, so the tab host's own default
         * tab is shown.
         */
        public Parameters() {
            loadMode = LoadMode.FROM_ID;
            loadData = null;
        }

        public static Parameters getFromBundle(final Bundle args) {
            // Returns null when the bundle holds no parameters under the key.
            return args.getParcelable(PARAMETERS_KEY);
        }

        public LoadMode getLoadMode() {
            return loadMode;
        }

        public String getLoadData() {
            return loadData;
        }

        public LocationProfileTab getOpenToTab() {
            return openToTab;
        }

        public void putInBundle(final Bundle args) {
            args.putParcelable(PARAMETERS_KEY, this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // The write order must match the read order in the parcel constructor.
            dest.writeValue(loadMode);
            dest.writeString(loadData);
            dest.writeValue(openToTab);
        }

        /**
         * Lets the Android framework rebuild Parameters from a parcel, for example when the
         * fragment's arguments are restored.
         */
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(final Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(final int size) {
                return new Parameters[size];
            }
        };

        public static final class Builder {

            private Parameters params;

            public Builder() {
                params = new Parameters();
            }

            public Builder setLoadMode(final LoadMode mode) {
                params.loadMode = mode;
                return this;
            }

            public Builder setLoadData(final String data) {
                params.loadData = data;
                return this;
            }

            public Builder setOpenToTab(final LocationProfileTab tab) {
                params.openToTab = tab;
                return this;
            }


            /**
             * Returns a copy, so later setter calls on this builder do not change parameters
             * already handed out.
             */
            public Parameters parameters() {
                return new Parameters(params);
            }

        }
    }


}
