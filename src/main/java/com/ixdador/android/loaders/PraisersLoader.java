/*
 * Loads one page of the users who praised a profile and, when that profile is not the logged-in
 * user's own, reorders the page around the viewer's own praise. The constructor builds a prototype
 * with owner, page and page size, and prepares a pending praise keyed by the viewed profile. After
 * the base load, loadInBackground pulls the viewer's praise out of the list. On page 1 it puts
 * that praise back at index 0. If the page lacked it, the code tries a database read and then a
 * blocking network request.
 */
package com.ixdador.android.loaders;

import android.content.Context;
import android.text.TextUtils;

import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.models.collections.PraiseList;
import com.ixdador.android.data.models.generated.Praise;

import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

public class PraisersLoader extends AbstractNetResourceLoader<PraiseList.Praisers> {

    /**
     * Null when profileId is empty or is the logged-in user; this null turns the reordering off in
     * loadInBackground.
     */
    private final Praise loggedInUserPendingPraise;
    private final String loggedInUserId;

    public PraisersLoader(Context context, String profileId, int page, int praisePageSize) {
        super(context, createPrototype(profileId, page, praisePageSize));
        loggedInUserId = AccountUtils.getUserId(context);
        if (TextUtils.isEmpty(profileId) || profileId.equals(loggedInUserId)) {
            loggedInUserPendingPraise = null;
        } else {
            loggedInUserPendingPraise = new Praise();
            loggedInUserPendingPraise.setId(profileId);
            loggedInUserPendingPraise.setProfileId(profileId);
        }
    }

    private static PraiseList.Praisers createPrototype(String profileId, int page, int praisePageSize) {
        PraiseList.Praisers praisers = new PraiseList.Praisers();
        praisers.setOwnerId(profileId);
        praisers.setPage(page);
        praisers.setPageSize(praisePageSize);
        return praisers;
    }

    @Override
    public PraiseList.Praisers loadInBackground() {
        final PraiseList.Praisers praisers = super.loadInBackground();
        boolean loggedInUserPraiseNotSpecified = (null == loggedInUserPendingPraise);
        if (null == praisers || loggedInUserPraiseNotSpecified) {
            return praisers;
        }

        List<Praise> praisersPraises = praisers.getPraises();
        Praise foundLoggedInPraise = null;
        for (Iterator<Praise> iterator = praisersPraises.iterator(); iterator.hasNext(); ) {
            Praise praise = iterator.next();
            if (praise.getProfileId().equals(loggedInUserId)) {
                foundLoggedInPraise = praise;
                // Removed so it cannot appear twice once re-added at index 0; on pages after the
                // first it stays removed, so page 2 holding the viewer's praise returns one entry
                // fewer.
                iterator.remove();
                break;
            }
        }

        // setPage stores the requested page in the prototype's meta pages field.
        final int requestedPage = prototype.getMetaTag().getPages();
        boolean firstPage = (requestedPage == 1);
        if (firstPage) {
            Praise loggedInUserPraise = foundLoggedInPraise;
            if (null == loggedInUserPraise) {
                loggedInUserPraise = (Praise) loggedInUserPendingPraise.readFromDB(getContext());
            }

            if (null == loggedInUserPraise) {
                Praise pendingPraise = new Praise();
                pendingPraise.setId(prototype.getOwnerId());
                pendingPraise.setProfileId(prototype.getOwnerId());

                RetrofitError[] retrofitError = new RetrofitError[1];
                // Blocks until the request ends; the one-element array carries any RetrofitError
                // out, and on error the praise stays null so nothing is inserted.
                Praise praise = waitForResult(pendingPraise, retrofitError);
                boolean error = (null != retrofitError[0]);
                if (!error) {
                    loggedInUserPraise = praise;
                }
            }

            if (null != loggedInUserPraise) {
                // Overwrites id and profile id with the viewer's id, because the database and
                // network lookups were keyed by the viewed profile's id.
                loggedInUserPraise.setId(loggedInUserId);
                loggedInUserPraise.setProfileId(loggedInUserId);
                // The logged in user's praise is always shown first, among the peers' praises.
                praisersPraises.add(0, loggedInUserPraise);
            }
        }

        return praisers;
    }

}
