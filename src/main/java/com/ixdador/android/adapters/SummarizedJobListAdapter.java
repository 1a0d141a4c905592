/*
 * A job list adapter that adds one SummaryItemJob to the given jobs so the list can show a summary
 * row. The summary item's class is registered with its own delegate in ListViewManager's global
 * registry. That row is therefore drawn by JobSummaryListViewDelegate from the adapter's item
 * count, while ordinary jobs use the delegate registered for them.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.android.data.utils.ListUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SummarizedJobListAdapter extends ListViewManager.AdapterBase<Job> {

	public SummarizedJobListAdapter(Context context, final List<Job> objects) {
		super(context, ListUtils.concatList(new SummaryItemJob(), objects));
	}
	
	@Override
	@Subscribe
	public void eventReceived(ListViewManager.ListViewEvent ev) {
		if (isMyEvent(ev)) processByDefaultHandler(ev);
	}
	
	private static final class SummaryItemJob extends Job {
		
		/**
		 * The fixed id is the class's canonical name, so every summary item shares it.
		 */
		public static final String SUMMARY_ITEM_JOB_LISTING_ID = SummaryItemJob.class.getCanonicalName();
		
		public SummaryItemJob() {
			// Goes through super.setId because this class's own setId throws.
			super.setId(SUMMARY_ITEM_JOB_LISTING_ID);
		}
		
		@Override
		public void setId(String id) {
			// Blocks any later change to the summary item's id.
			throw new RuntimeException("This subclass' values for identifiers cannot be changed.");
		}
		
	}
	
	
	public static class JobSummaryListViewDelegate implements ListViewManager.ListViewDelegate {

		public static void registerWithListViewManager() {

			ListViewManager.registerGlobalListViewDelegate(SummaryItemJob.class, new JobSummaryListViewDelegate());

		}
		
		/**
		 * The object argument is not read; only the adapter's count feeds the row.
		 */
		private static View jobSummaryViewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, SummaryItemJob object, int position, View convertView, ViewGroup parent) {
			
			View retVal = convertView;
			
			if (retVal == null) {
				
				// Here we create a brand new view
				retVal = inflater.inflate(R.layout.list_item_job_summary, parent, false);
			}
			// Counts are set on every call, so a recycled view shows the adapter's current count.
			TextView totalJobs = (TextView)retVal.findViewById(R.id.totalJobCount);
			TextView matchedJobs = (TextView)retVal.findViewById(R.id.matchJobCount);
			totalJobs.setText(Integer.toString(adapter.getCount() - 1)); // To account for the summary item.
			// For example, four jobs give a count of 5, so the row shows 4 total and 3 matched.
			matchedJobs.setText(Integer.toString((adapter.getCount() >= 3) ? adapter.getCount() - 2 : 0)); // Two fewer than the item count, never below zero.
			
			return retVal;
			
		}	

		@Override
		public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, Object object, int position, View convertView, ViewGroup parent) {
			return jobSummaryViewForItem(adapter, inflater, (SummaryItemJob)object, position, convertView, parent);
		}

		@Override
		public void defaultEventHandler(ListViewManager.ListViewEvent ev) {
			// Nothing to do beyond consuming the event.
			ev.consume();
		}
		
	}
	
}
