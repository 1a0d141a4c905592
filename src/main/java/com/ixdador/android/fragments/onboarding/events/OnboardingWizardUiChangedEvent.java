package com.ixdador.android.fragments.onboarding.events;

import com.ixdador.Ixdador1.R;

/**
 * Fired when the Onboarding UI requests any changes.
 */
public class OnboardingWizardUiChangedEvent {

    /**
     * Protected so events are normally built through the nested builder, which assigns the private
     * fields directly.
     */
    protected OnboardingWizardUiChangedEvent(String title)
    {
        this.title = title;
    }

    /**
     * Boxed so an absent page can be distinguished; it stays null until setPage is called with a
     * value.
     */
    private Integer page;
    private boolean negativeButtonEnabled;
    private boolean positiveButtonEnabled;

    // The current style of the page
    private ButtonStyle style;

    // If we should hide the buttons
    private boolean hideButtons;

    /**
     * The page that is now active.
     */
    public int getPage()
    {
        // Unboxes page and throws NullPointerException when no page was set, so check
        // hasPageNumber first.
        return page;
    }

    // Boolean indicating if we have a page pointer or not.
    public boolean hasPageNumber()
    {
        return page != null;
    }

    // orientation
    private ButtonOrientation orientation;

    /**
     * Gets the button orientation that should take place
     */
    public ButtonOrientation getOrientation()
    {
        return orientation;
    }

    // title
    private final String title;

    /**
     * The title of the page that is present.
     */
    public String getTitle()
    {
        return title;
    }

    // Negative button title
    private ButtonName negativeButtonTitle;

    // Positive button title
    private ButtonName positiveButtonTitle;

    /**
     * If the negative button is on the page, enabled
     */
    public boolean isNegativeButtonEnabled()
    {
        return negativeButtonEnabled;
    }

    /**
     * If the positive button is present
     */
    public boolean isPositiveButtonEnabled()
    {
        return positiveButtonEnabled;
    }

    /**
     * Returns a button style that designates how we should represent the button stuff.
     */
    public ButtonStyle getStyle()
    {
        return this.style;
    }

    /**
     * Returns the name for the positive button.
     */
    public ButtonName getPositiveButtonTitle()
    {
        return this.positiveButtonTitle;
    }

    /**
     * Returns the name for the negative button.
     */
    public ButtonName getNegativeButtonTitle()
    {
        return this.negativeButtonTitle;
    }

    /**
     * If we should hide the buttons completely.
     */
    public boolean hideButtons() { return this.hideButtons; }

    /**
     * If the paging indicator is visible
     */
    private boolean showPagingIndicator;
    public boolean shouldShowPagingIndicator() { return this.showPagingIndicator; }

    /**
     * Various styles for the button layout itself
     */
    public enum ButtonStyle {
        /**
         * If we should just show them in a GreyButton... like the original
         */
        GreyBox,

        /**
         * If the buttons should not have a background and simply be BOLD over a white backdrop
         * text.
         */
        BoldGreyOnWhite;

        public static ButtonStyle getDefault() { return BoldGreyOnWhite; }
    }

    /**
     * The orientation in which the buttons are displayed.
     */
    public enum ButtonOrientation {
        /**
         * It should use the original device orientation when dealing with buttons
         */
        NoChange,

        /**
         * Should stack the buttons on atop each other
         */
        Stack,

        /**
         * They should be side by side
         */
        SideBySide,

        /**
         * Side by side in the opposite order
         */
        SideBySideReversed;

        public static ButtonOrientation getDefault() { return NoChange; }
    }

    /**
     * A simple button name
     */
    public enum ButtonName {
        /// the next button
        NEXT(R.string.next_button),

        /// the complete button
        COMPLETED(R.string.complete_button),

        /// Cancel button
        CANCEL(R.string.cancel_button),

        /// Save button
        SAVE(R.string.save_button),

        SKIP(R.string.skip_button);



        private final int nameId;

        /**
         * resId is an Android string resource id; resolve it with a Context to get the visible
         * label.
         */
        ButtonName(int resId)
        {
            this.nameId = resId;
        }

        public static ButtonName getPositiveDefault()
        {
            return NEXT;
        }

        public static ButtonName getNegativeDefault()
        {
            return SKIP;
        }

        public int getStringResourceId()
        {
            return this.nameId;
        }
    }


    /**
     * The builder for the event
     */
    public static class OnboardingWizardUiChangedEventBuilder
    {
        private final OnboardingWizardUiChangedEvent event;

        public OnboardingWizardUiChangedEventBuilder(String title)
        {
            event = new OnboardingWizardUiChangedEvent(title);
            // Defaults: both buttons enabled and shown, NEXT and SKIP titles, default orientation
            // and style, paging indicator visible. setHideButtons runs after the button setters
            // because each of those also clears hideButtons.
            setNegativeButtonEnabled(true);
            setPositiveButtonEnabled(true);
            setOrientation(ButtonOrientation.getDefault());
            setStyle(ButtonStyle.getDefault());
            setNegativeButtonTitle(ButtonName.getNegativeDefault());
            setPositiveButtonTitle(ButtonName.getPositiveDefault());
            setHideButtons(false);
            setShouldShowPagingIndicator(true);
        }

        /**
         * Returns the same mutable event on every call, so setters called afterwards change an
         * event already handed out.
         */
        public OnboardingWizardUiChangedEvent event() { return event; }

        /**
         * Passing null clears the page, making hasPageNumber return false.
         */
        public OnboardingWizardUiChangedEventBuilder setPage(Integer page)
        {
            event.page = page;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setNegativeButtonEnabled(boolean enable)
        {
            event.negativeButtonEnabled = enable;
            // Any button change un-hides the buttons, so call setHideButtons(true) after all
            // button setters to keep them hidden.
            event.hideButtons = false;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setPositiveButtonEnabled(boolean enable)
        {
            event.positiveButtonEnabled = enable;
            event.hideButtons = false;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setPositiveButtonTitle(ButtonName title)
        {
            event.positiveButtonTitle = title;
            // Setting a title also enables the button and un-hides the buttons; disable it
            // afterwards if needed.
            event.positiveButtonEnabled = true;
            event.hideButtons = false;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setNegativeButtonTitle(ButtonName title)
        {
            event.negativeButtonTitle = title;
            event.negativeButtonEnabled = true;
            event.hideButtons = false;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setHideButtons(boolean hidden) {
            event.hideButtons = hidden;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setOrientation(ButtonOrientation orientation)
        {
            event.orientation = orientation;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setStyle(ButtonStyle style)
        {
            event.style = style;
            return this;
        }

        public OnboardingWizardUiChangedEventBuilder setShouldShowPagingIndicator(boolean show)
        {
            event.showPagingIndicator = show;
            return this;
        }

    }
}
