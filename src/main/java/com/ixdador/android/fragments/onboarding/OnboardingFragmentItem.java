package com.ixdador.android.fragments.onboarding;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixdador.android.data.models.generated.Profile;

import java.lang.reflect.Method;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents an item in the onboarding process so we can swap between fragments easily.
 */
public class OnboardingFragmentItem extends OnboardingFragmentItemSummarizable.SimpleItem {

    // A provider that is a specific datatype which can help the fragment instance through some broad type operations like
    // grabbing a context or two.
    public interface OnboardingFragmentItemSupportProvider
    {
        Profile getProfile();
        Context getContext();
    }

    // Fragment object
    private final Class<? extends Fragment> fragment;

    // Constructed instance
    private Fragment instance;

    // The provider so we can construct the instance object
    private OnboardingFragmentItemSupportProvider provider;

    /**
     * Constructor
     */
    private OnboardingFragmentItem(String title, String subtitle) {
        // Leaves fragment and provider null, so only the public constructor yields an item whose
        // getInstance can build a fragment.
        super(title, subtitle);
        fragment = null;
    }

    /**
     * Constructor
     */
    public OnboardingFragmentItem(OnboardingFragmentItemSupportProvider provider, int titleResId, int subtitleResId, Class<? extends Fragment> fragment)
    {
        // Both strings are resolved now, so provider and its context must already be non-null; an
        // unknown resource id throws here.
        super(provider.getContext().getString(titleResId), provider.getContext().getString(subtitleResId));
        this.provider = provider;
        this.fragment = fragment;
    }

    /**
     * Returns the fragment class; its static "newInstance" is used to build the instance.
     */
    public Class<? extends Fragment> getFragment()
    {
        return fragment;
    }

    /**
     * Returns the created instance, creating it via "newInstance" on first use.
     */
    public Fragment getInstance()
    {
        // Built once and cached; later calls return the same fragment even if the provider's
        // profile has since changed.
        if (instance == null) {
            try {
                // The fragment class must declare a public static newInstance(Profile, Context);
                // getMethod finds public methods only. Any failure, including one thrown inside
                // newInstance, is rethrown unchecked.
                Method mth = fragment.getMethod("newInstance", Profile.class, Context.class);
                instance = (Fragment)mth.invoke(null, provider.getProfile(), provider.getContext());
            } catch (Exception ex) {
                throw new RuntimeException("Unable to instance fragment." + fragment.toString(),  ex);
            }
        }
        return instance;
    }

    @Override
    public int hashCode()
    {
        // Includes instance, which is null until getInstance first runs, so the hash changes after
        // that call. Must stay in step with equals.
        return new HashCodeBuilder().append(getTitle()).append(getSubTitle()).append(instance).append(fragment).append(provider).toHashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result;
        if (other == this) {
            result = true;
        } else if (!(other instanceof OnboardingFragmentItem)) {
            result = false;
        } else {
            final OnboardingFragmentItem castOther = (OnboardingFragmentItem) other;
            result = new EqualsBuilder().append(getTitle(), castOther.getTitle()).append(getSubTitle(), castOther.getSubTitle())
                    .append(instance, castOther.instance).append(fragment, castOther.fragment).append(provider, castOther.provider).isEquals();
        }
        return result;
    }

    @Override
    public String getId()
    {
        // Recomputed on every call from hashCode, so the id changes once the fragment instance has
        // been created.
        return getClass().getCanonicalName() + "#" + Integer.toString(hashCode());
    }
}
