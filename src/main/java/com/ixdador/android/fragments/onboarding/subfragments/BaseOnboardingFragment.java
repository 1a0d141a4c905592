/*
 * Toggles a pair of subclass-supplied layouts between a form view and a child fragment hosted
 * inside the second layout, tracking which one is showing and the last fragment placed. Both
 * layouts must be set by a subclass before either switch method does anything; otherwise both
 * methods return false and leave the view unchanged.
 */
package com.ixdador.android.fragments.onboarding.subfragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.ApplicationUtils;

/**
 * Supporting class that has some facilities for handling swapping data around.
 *
 */
public abstract class BaseOnboardingFragment extends BaseFragment {

    // Ugh we need this to be set by one of the subclasses
    protected ViewGroup formLayout;
    protected ViewGroup fragmentLayout;
    private boolean isShowingForm;
    /**
     * Last fragment passed to a successful switchToFragment; switching back to the form keeps it.
     */
    private Fragment currentSubFragment;

    protected boolean switchToFragment(Fragment fragment)
    {
        return switchToFragment(fragment, false);
    }

    protected boolean switchToFragment(Fragment fragment, boolean allowBackstack)
    {
        boolean result = false;
        if (canHandleFormSwapping()) {
            formLayout.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.VISIBLE);

            FragmentTransaction xaction = getChildFragmentManager().beginTransaction();
            ApplicationUtils.setFragmentTransition(xaction);
            xaction.replace(fragmentLayout.getId(), fragment);
            // With allowBackstack, a back press can undo the replace, but currentSubFragment and
            // isShowingForm are not reverted here.
            if (allowBackstack) {
                xaction.addToBackStack(fragment.toString());
            }
            xaction.commit();
            currentSubFragment = fragment;
            isShowingForm = false;
            Log.d("can handle swap", "yep");
            result = true;
        } else {
            Log.d("can handle swap", "nope");
        }
        return result;
    }

    public boolean switchToForm()
    {
        // Starts true and turns false only when the layouts are missing; the child fragment stays
        // attached and is only hidden.
        boolean result = true;
        if (canHandleFormSwapping()) {
            formLayout.setVisibility(View.VISIBLE);
            fragmentLayout.setVisibility(View.GONE);
            isShowingForm = true;
        } else {
            result = false;
        }
        return result;
    }

    private boolean canHandleFormSwapping()
    {
        return formLayout != null && fragmentLayout != null;
    }

    protected Fragment getCurrentSubFragment()
    {
        return currentSubFragment;
    }

    protected boolean isShowingForm()
    {
        return isShowingForm;
    }
}
