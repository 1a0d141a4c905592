/*
 * Community landing screen that embeds the my-groups and discover-groups child fragments in two
 * frame containers of one layout. On creation it posts a FabMenuEvent for the group menu and
 * registers a view event to publish when the fragment loads. fixHeader puts the community title on
 * the toolbar.
 */
package com.ixdador.android.fragments.groups;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.GroupEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.fragments.fab.FabMenuEvent;
import com.ixdador.android.fragments.fab.FabMenuType;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.utils.ApplicationUtils;

/**
 * Represents the parent for {@link MyGroupsChildFragment} and {@link DiscoverGroupsChildFragment}
 */
public class GroupsLandingFragment extends BaseFragment implements FragmentHeader {

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    /**
     * Created along with the fragment from getPlannedBus() and returned by
     * getBusRegistrationManager.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    /**
     * Pairs each tab section with the string resource of its title.
     */
    public enum Sections {

        MEMBER_GROUPS(R.string.group_tab_member),
        DISCOVER_GROUPS(R.string.group_tab_discover);

        public Integer titleId;

        Sections(Integer titleString) {
            this.titleId = titleString;
        }

        /**
         * Resolves titleId against the given context, so the title follows that context's locale.
         */
        String getTabTitle(Context context) {
            return context.getString(titleId);
        }
    }

    @Override
    public void fixHeader(View view) {
        HeaderLoader.addTitle(getContext(), view.findViewById(R.id.toolbar), getString(R.string.toolbar_title_community));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted on the application bus, not on this fragment's own bus.
        IxdadorApplication.getBus().post(new FabMenuEvent(FabMenuType.GROUP));
        // The view event is handed to the base class as the load callback rather than published
        // here.
        GroupEvents.VIEW event = new GroupEvents.VIEW(getClass().getSimpleName(), CustomEventTrackerCallback.PUBLISH_STATUS.PUBLISH_TO_ALL);
        setFragmentLoadEventCallback(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, as in the child fragments.
        View parentView = inflater.inflate(R.layout.fragment_group_landing, null);

        FrameLayout myGroups = (FrameLayout) parentView.findViewById(R.id.my_group_tab_container);
        // New child instances are built on every call but are only used when the containers are
        // still empty.
        MyGroupsChildFragment myGroupsChildFragment = new MyGroupsChildFragment();

        FrameLayout discoverGroups = (FrameLayout) parentView.findViewById(R.id.discover_group_tab_container);
        DiscoverGroupsChildFragment discoverGroupsChildFragment = new DiscoverGroupsChildFragment();


        // The commit runs later, after this view is attached, so the container ids can then be
        // found. The child fragments are added only once; later views reuse the existing ones.
        if (getChildFragmentManager().findFragmentById(myGroups.getId()) == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ApplicationUtils.setFragmentTransition(ft);
            // Only the my-groups container is checked above, since both children are added
            // together in this one transaction.
            ft.add(myGroups.getId(), myGroupsChildFragment);
            ft.add(discoverGroups.getId(), discoverGroupsChildFragment);
            ft.commit();
        }

        return parentView;
    }

}
