/*
 * Base for activities that show one piece of user content and offer edit, delete, anonymize or
 * report actions from the options menu. initUserOptionsManager picks an options strategy from the
 * content's author and flags. refreshOptionsUi then invalidates the menu so that
 * onPrepareOptionsMenu rebuilds it through that strategy; it also hides the toolbar's navigation
 * button and sets the title. Selected menu ids are routed to the abstract action methods that
 * subclasses implement.
 */
package com.ixdador.android.activities;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.IxdadorUserContent;
import com.ixdador.android.fragments.dialogs.ContentActionConfirmationDialog;

public abstract class IxdadorContentDetailsActivity extends BaseActivity implements IxdadorToolbarHost {


    public interface UserOptionsManager {
        int getTitleResId();

        void configureOptionsMenu(Menu menu);
    }

    /**
     * Owner's options when the content is writable: edit and delete, shown under the editable
     * title.
     */
    protected class EditableUserActions implements UserOptionsManager {

        protected EditableUserActions() {

        }

        @Override
        public int getTitleResId() {
            return getEditableContentTitle();
        }

        @Override
        public void configureOptionsMenu(Menu menu) {
            menu.add(0, MENU_EDIT, 0, R.string.content_action_edit);
            menu.add(0, MENU_DELETE, 0, R.string.content_action_delete);
        }
    }

    /**
     * Owner's options when the content is neither writable nor anonymous: only anonymize is
     * offered, and the editable title is kept.
     */
    protected class EditableLockedUserActions extends EditableUserActions {

        protected EditableLockedUserActions() {

        }

        @Override
        public void configureOptionsMenu(Menu menu) {
            menu.add(0, MENU_ANONYMIZE, 0, R.string.content_action_anonymize);
        }
    }

    /**
     * Options for other users' content, and for the owner's content when it is non-writable and
     * already anonymous. Report is offered only when reportable is true.
     */
    protected class ReadOnlyUserActions implements UserOptionsManager {
        private boolean reportable;

        public ReadOnlyUserActions(boolean reportable) {
            this.reportable = reportable;
        }

        @Override
        public int getTitleResId() {
            return getReadOnlyContentTitle();
        }

        @Override
        public void configureOptionsMenu(Menu menu) {
            if (reportable) {
                menu.add(0, MENU_REPORT, 0, R.string.content_action_report);
            }
        }
    }

    /**
     * If the content is not the user's, the read-only options are used. If it is the user's and
     * writable, edit and delete are offered. If it is the user's, not writable and not anonymous,
     * only anonymize is offered; if it is also anonymous, the read-only options apply. Null
     * content leaves the previous manager and the UI unchanged.
     */
    protected void initUserOptionsManager(IxdadorUserContent userContent) {
        if (userContent != null) {
            boolean writable = userContent.isContentWritable();
            boolean anonymous = userContent.isContentAnonymous();
            boolean reportable = userContent.isContentReportable();
            if (AccountUtils.isMine(this, userContent.getContentAuthor())) {
                if (writable) {
                    userOptionsManager = new EditableUserActions();
                } else if (!anonymous) {
                    userOptionsManager = new EditableLockedUserActions();
                } else {
                    userOptionsManager = new ReadOnlyUserActions(reportable);
                }
            } else {
                userOptionsManager = new ReadOnlyUserActions(reportable);
            }

            refreshOptionsUi();
        }

    }

    protected void refreshOptionsUi() {
        setSupportActionBar(getToolbar());
        invalidateOptionsMenu();
        getMenuNavigationItem().setVisibility(View.GONE);
        setTitle();
    }

    public abstract int getEditableContentTitle();

    public abstract int getReadOnlyContentTitle();

    public abstract void editContent();

    public abstract void deleteContent();

    public abstract void anonymizeContent();

    public abstract void reportContent();

    /**
     * Stays null until initUserOptionsManager receives content; until then onPrepareOptionsMenu
     * leaves the menu empty.
     */
    private UserOptionsManager userOptionsManager;

    /**
     * Menu item ids added by the managers and matched in onOptionsItemSelected.
     */
    private static final int MENU_EDIT = 1;
    private static final int MENU_DELETE = 2;
    private static final int MENU_ANONYMIZE = 3;
    private static final int MENU_REPORT = 4;

    protected void showConfirmationDialog(String contentId, ContentItemType contentType, ContentAction action) {
        ContentActionConfirmationDialog.launchDialog(this, contentId, contentType, action);
    }

    /**
     * Relies on userOptionsManager already being set, as it is when reached through
     * initUserOptionsManager. A resource id of 0 or less, or an empty string, keeps the existing
     * title.
     */
    private void setTitle() {
        int titleResId = userOptionsManager.getTitleResId();
        if (titleResId > 0) {
            String title = getString(titleResId);
            if (!TextUtils.isEmpty(title)) {
                getTitleView().setText(title);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared on every preparation so that items from a previous manager do not
        // remain after the manager changes.
        menu.clear();
        if (userOptionsManager != null) {
            userOptionsManager.configureOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case MENU_ANONYMIZE:
                anonymizeContent();
                break;
            case MENU_DELETE:
                deleteContent();
                break;
            case MENU_EDIT:
                editContent();
                break;
            case MENU_REPORT:
                reportContent();
                break;
            default:
                // Any other id goes to the superclass, and its return value is passed through.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
