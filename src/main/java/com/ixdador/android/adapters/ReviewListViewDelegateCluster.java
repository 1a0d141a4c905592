/*
 * Supplies list rows and click handling for the two review item types, web and mobile.
 * registerWithListViewManager maps each adapter class to its delegate in ListViewManager's global
 * registry, so it has to run before a list holding these items is drawn. Each delegate either
 * reuses a recycled row or builds an abbreviated layout, then binds the item through ReviewLayout.
 * On an item click, both delegates log the same analytics press and call showDetail, which posts a
 * ReviewCellClickedEvent on the application bus.
 */
package com.ixdador.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.WebReviewAdapter;
import com.ixdador.android.events.ReviewCellClickedEvent;
import com.ixdador.android.views.reviews.AbbreviatedMobileReviewLayout;
import com.ixdador.android.views.reviews.AbbreviatedWebReviewLayout;
import com.ixdador.android.views.reviews.ReviewLayout;

public class ReviewListViewDelegateCluster {

	public static void registerWithListViewManager() {

		ListViewManager.registerGlobalListViewDelegate(MobileReviewAdapter.class, new MobileReviewAdapterListViewDelegate());

		ListViewManager.registerGlobalListViewDelegate(WebReviewAdapter.class, new WebReviewAdapterListViewDelegate());

	}

	protected static class WebReviewAdapterListViewDelegate implements ListViewManager.ListViewDelegate<WebReviewAdapter>, ListViewManager.Clickable {
		@Override
		public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, WebReviewAdapter object, int position, View convertView, ViewGroup parent) {
		
			// A non-null convertView is cast to ReviewLayout without a check, so recycled rows
			// must be layouts that this delegate built earlier.
			View retVal = convertView;
			
			if (retVal == null) {
				
				// Here we create a brand new view
				retVal = new AbbreviatedWebReviewLayout(inflater.getContext());
				
			}
			
			((ReviewLayout)retVal).setViewParameters(object);
			return retVal;
			
		}

		/**
		 * Only adapter events of type ONITEMCLICK are acted on; any other event is left
		 * unconsumed.
		 */
		@Override
		public void defaultEventHandler(ListViewManager.ListViewEvent<WebReviewAdapter> inEvent) {
			if (ListViewManager.AdapterBase.AdapterEvent.isAdapterEvent(inEvent)) {
				ListViewManager.AdapterBase.AdapterEvent ev = (ListViewManager.AdapterBase.AdapterEvent)inEvent;
				switch (ev.getAdapterEventContext().getEventType()) {
				case ONITEMCLICK:
					Analytics.getInstance().logButtonPress("show_review_details");
					showDetail(ev,inEvent.getItem());
					inEvent.consume();
				default:
					break;
				}
			}
			
		}
	}
	
	protected static class MobileReviewAdapterListViewDelegate implements ListViewManager.ListViewDelegate<MobileReviewAdapter>, ListViewManager.Clickable {
		@Override
		public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, MobileReviewAdapter object, int position, View convertView, ViewGroup parent) {
		 	
			// Same steps as the web delegate, except that new rows get an
			// AbbreviatedMobileReviewLayout.
			View retVal = convertView;
	
			if (retVal == null) {
				
				// Here we create a brand new view
				retVal = new AbbreviatedMobileReviewLayout(inflater.getContext());
				
			}
			
			((ReviewLayout)retVal).setViewParameters(object);
			return retVal;
		}

		@Override
		public void defaultEventHandler(ListViewManager.ListViewEvent<MobileReviewAdapter> inEvent) {
						
			if (ListViewManager.AdapterBase.AdapterEvent.isAdapterEvent(inEvent)) {
				ListViewManager.AdapterBase.AdapterEvent ev = (ListViewManager.AdapterBase.AdapterEvent)inEvent;
				switch (ev.getAdapterEventContext().getEventType()) {
				case ONITEMCLICK:
					Analytics.getInstance().logButtonPress("show_review_details");
					showDetail(ev,inEvent.getItem());
					inEvent.consume();
				default:
					break;
				}
			}
		}
	
	}

	/**
	 * Takes the review and its location organization from the adapter item and publishes them
	 * together; the event parameter is not read here.
	 */
	private static void showDetail(final ListViewManager.AdapterBase.AdapterEvent inEvent, final ReviewAdapter inItem) {
		Review review = inItem.flushReview();
		LocationOrganization locationOrg = inItem.getLocationOrganization();
		IxdadorApplication.getBus().post(new ReviewCellClickedEvent(review, locationOrg));
	}

}
