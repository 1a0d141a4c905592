/*
 * Lists job postings in a paginated adapter whose rows are built by the nested JobListViewDelegate
 * once it is registered with ListViewManager for Job. Each row shows title, company, location,
 * description and a relative posted time, and both the row and its apply button open the job's
 * URL. Click listeners are attached only when a row is inflated, and they read the URL and job id
 * from the holder. Each bind overwrites those holder fields, so a recycled row opens its current
 * job. The URL opens in a Chrome custom tab when WebConfig allows it; otherwise a job-view event
 * is published and WebViewActivity.launchWebView is called.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.WebViewActivity;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.JobsEvent;
import com.ixdador.android.fragments.web.WebChromeIntent;
import com.ixdador.android.fragments.web.WebConfig;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class BrowseJobsListAdapter extends PaginatedAdapter<Job> {
	
	public BrowseJobsListAdapter(Context ctx, List<Job> items) {
		super(ctx, items);
		
	}
	
	public static void registerWithListViewManager() {
		ListViewManager.registerGlobalListViewDelegate(Job.class, new JobListViewDelegate());
	}

	public static class JobListViewDelegate implements ListViewManager.ListViewDelegate<Job> {

		@Override
		public View viewForItem(final ListViewManager.AdapterBase adapter,
								LayoutInflater inflater,
								final Job item,
								int position,
								View convertView,
								ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_job, parent, false);
				FontChanger.changeTypeface(adapter.getContext(), convertView, "Roboto-Regular.ttf");
				holder = new ViewHolder();
				holder.applyButton = (Button) convertView.findViewById(R.id.jobsApplyButton);
				FontChanger.changeTypeface(adapter.getContext(), holder.applyButton, "Roboto-Medium.ttf");
				holder.position = (TextView) convertView.findViewById(R.id.jobPositionTextView);
				holder.company = (TextView) convertView.findViewById(R.id.job_location_text_view);
				holder.address = (TextView) convertView.findViewById(R.id.job_address_text_view);
				holder.variableTextView = (TextView) convertView.findViewById(R.id.jobDescriptiveTextView);
				holder.time = (TextView) convertView.findViewById(R.id.jobTimeTextView);

				holder.applyButton.setTag(holder);

				View layout = (View) holder.applyButton.getParent();
				final ViewHolder fHolder = holder;
				// A tap anywhere on the apply button's parent layout is forwarded to the button,
				// so the same analytics-wrapped handler runs.
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fHolder.applyButton.performClick();
					}
				});

				holder.applyButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("apply") {
					@Override
					public void onClicked(View v) {
						// Only the WebView branch below publishes a JOB_VIEW event; the custom tab
						// branch does not.
						if(WebConfig.isChromeTagEnabled(v.getContext())){
							CustomTabsIntent intent = WebChromeIntent.getChromeIntent(fHolder.url);
							Uri uri = Uri.parse(fHolder.url);
							intent.launchUrl(adapter.getContext(), uri);
						}else {
							// This is a webview tracking event
							JobsEvent.JOB_VIEW jobEvent = new JobsEvent.JOB_VIEW(BrowseJobsListAdapter.class.getSimpleName());
							jobEvent.addEventValue(CustomEventTrackerCallback.key_job_listing_key, fHolder.jobId);
							jobEvent.publishEvent();

							// This is called without headers, so launchWebView sends an implicit
							// ACTION_VIEW intent rather than starting WebViewActivity.
							WebViewActivity.launchWebView(adapter.getContext(), fHolder.url);
						}
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// url and jobId are refreshed on every bind because the click listeners, created once
			// per row, read them at click time.
			holder.url = item.getJobUrl();
			holder.jobId = item.getId();
			holder.position.setText(item.getTitle());
			holder.company.setText(item.getCompanyName());
			holder.address.setText(item.getCityState(adapter.getContext()));
			holder.variableTextView.setText(item.getDescription());
			Date postedDate = null;
			// An empty date string, or one that parses to null, hides the time view. A recycled
			// row's time view is made visible again whenever a date is present.
			if (! TextUtils.isEmpty(item.getPostedDate())) {
				postedDate = DateUtils.parseIso8601Date(item.getPostedDate());
			}
			if (postedDate != null) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(DateUtils.getRelativeTimeSpanString(holder.time.getContext(), postedDate, false));
			} else {
				holder.time.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void defaultEventHandler(ListViewManager.ListViewEvent<Job> event) {

		}

		private static class ViewHolder {
			TextView position;
			TextView company;
			TextView address;
			TextView variableTextView;
			TextView time;
			Button applyButton;
			String url;
			String jobId;
		}
	}
}
