/*
 * Shows the action menu over a see-through background. On creation it tells the host activity that
 * ACTION_MENU is the selected destination and makes the toolbar transparent, and a tap on the
 * background acts as a back press.
 */
package com.ixdador.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.fragments.userprofile.ProfileFragment;
import com.ixdador.android.logging.Log;

public class ActionMenuFragment extends BaseFragment
{
    /**
     * Built while the fragment is constructed, so the bus comes from getPlannedBus as BaseFragment
     * defines it. BaseFragment registers and unregisters through this manager in onStart and
     * onStop.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    LinearLayout background;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The host activity must implement both NavDrawerFragment.NavigationListener and
        // ProfileFragment.ToolbarChanger, or the casts below throw ClassCastException.
        View v = inflater.inflate(R.layout.fragment_action_menu, container, false);
        Log.d("menu created", "here");

        ((NavDrawerFragment.NavigationListener) getActivity()).onNavSelected(NavDrawerFragment.Destination.ACTION_MENU, null);
        ((ProfileFragment.ToolbarChanger) getActivity()).changeToolbarColor(getResources().getColor(R.color.transparent));
        /* clicks on the transparent background act as a back press */
        background = ((LinearLayout)v.findViewById(R.id.action_menu_background));
        background.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager()
    {
        return busRegistrationManager;
    }
}
