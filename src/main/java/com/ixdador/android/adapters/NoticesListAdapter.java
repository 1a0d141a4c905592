/*
 * Shows open-source license notices in a list whose rows cannot be clicked. The adapter starts
 * with one placeholder item titled with the loading string. An AsyncTask then parses the
 * R.array.notices entries in the background, reads each notice's text from assets, or from Google
 * Play Services for that one entry, and swaps the loaded list in on the main thread. The task
 * holds the adapter only weakly, so results for an adapter that has been garbage-collected are
 * dropped.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.StringUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoticesListAdapter extends BaseAdapter {

    private final Context context;
    private final List<NoticeData> mNoticeDataList = new ArrayList<>();

    public NoticesListAdapter(Context context) {
        this.context = context;
        // The placeholder row shows "loading" until assignNotices replaces the whole list.
        mNoticeDataList.add(new NoticeData(context));

        // Loading starts from the constructor, so each adapter instance loads the notices exactly
        // once.
        NoticesLoaderTask loadNoticesTask = new NoticesLoaderTask(this);
        loadNoticesTask.execute();
    }

    @Override
    public int getCount() {
        return mNoticeDataList.size();
    }

    @Override
    public NoticeData getItem(int position) {
        return mNoticeDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView;
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.notice_item, parent, false);
        } else {
            itemView = convertView;
        }
        final NoticeData noticeData = getItem(position);
        final TextView titleView = (TextView) itemView.findViewById(android.R.id.title);
        if (!TextUtils.isEmpty(noticeData.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(noticeData.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        final TextView homePageView = (TextView) itemView.findViewById(android.R.id.text1);
        if (!TextUtils.isEmpty(noticeData.homePage)) {
            homePageView.setVisibility(View.VISIBLE);
            homePageView.setText(noticeData.homePage);
        } else {
            homePageView.setVisibility(View.GONE);
        }

        final TextView messageView = (TextView) itemView.findViewById(android.R.id.message);
        if (!TextUtils.isEmpty(noticeData.noticeText)) {
            messageView.setVisibility(View.VISIBLE);
            // On API 24 and later, FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH separates paragraphs
            // with a single line break; older versions use the legacy parser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageView.setText(Html.fromHtml(noticeData.noticeText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            } else {
                messageView.setText(Html.fromHtml(noticeData.noticeText));
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
        return itemView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // The Play Services notice reports type 1 and all other rows type 0, so the list recycles
        // views only among rows of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        NoticeData item = getItem(position);
        return item.isGooglePlayServices() ? 1 : 0;
    }

    /**
     * Called from onPostExecute on the main thread; clearing first removes the placeholder before
     * the loaded notices are added.
     */
    private void assignNotices(List<NoticeData> notices) {
        mNoticeDataList.clear();
        mNoticeDataList.addAll(notices);
        notifyDataSetChanged();
    }

    private static class NoticesLoaderTask extends AsyncTask<Void, Void, Void> {
        private final List<NoticeData> loadedNotices = new ArrayList<>();
        private final WeakReference<NoticesListAdapter> adapterRef;

        NoticesLoaderTask(NoticesListAdapter adapter) {
            this.adapterRef = new WeakReference<NoticesListAdapter>(adapter);
        }

        /**
         * Uses the application context, so the background work needs no reference to the adapter.
         * The Play Services entry is added only when the service reports SUCCESS. One try block
         * surrounds the whole loop, so the first failure, such as a missing asset or an entry with
         * fewer than four fields, stops loading while keeping the notices added so far.
         */
        private static void loadNotices(List<NoticeData> noticesOut) {
            Context context = IxdadorApplication.getAppContext();
            String[] noticesInfo = context.getResources().getStringArray(R.array.notices);
            AssetManager assetManager = context.getResources().getAssets();
            try {
                for (String noticeInfo : noticesInfo) {
                    NoticeData noticeData = new NoticeData(noticeInfo);
                    if (noticeData.isGooglePlayServices()) {
                        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                            noticeData.noticeText = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
                            noticesOut.add(noticeData);
                        }
                    } else {
                        noticeData.loadNoticeText(assetManager);
                        noticesOut.add(noticeData);
                    }
                }
            } catch (Exception e) {
                Log.w("About", "Error opening notice.", e);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // loadedNotices is filled on the background thread and read only in onPostExecute,
            // which AsyncTask runs after doInBackground has finished.
            loadNotices(loadedNotices);
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            NoticesListAdapter adapter = adapterRef.get();
            // A null reference means the adapter has been collected, so the loaded notices are
            // discarded.
            if (adapter != null) {
                adapter.assignNotices(loadedNotices);
            }
        }
    }

    private static class NoticeData {
        String noticeText;

        String title;
        String copyright;
        String homePage;
        String noticeName;

        NoticeData(Context context) {
            this.title = context.getString(R.string.loading);
        }

        NoticeData(String noticeInfo) {
            String[] noticeData = noticeInfo.split("\\^");
            this.title = StringUtils.stripSurroundingWhiteSpace(noticeData[0]);
            this.copyright = StringUtils.stripSurroundingWhiteSpace(noticeData[1]);
            this.homePage = StringUtils.stripSurroundingWhiteSpace(noticeData[2]);
            this.noticeName = StringUtils.stripSurroundingWhiteSpace(noticeData[3]);
        }

        void loadNoticeText(AssetManager assetManager) throws Exception {
            InputStream is = null;
            try {
                is = assetManager.open("notices/" + noticeName);
                noticeText = copyright + "\n" + StringUtils.toString(is);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        /**
         * The Play Services entry is recognised only by an exact title match; its text comes from
         * the Play Services library, not from assets.
         */
        boolean isGooglePlayServices() {
            return "Google Play Services".equals(title);
        }
    }
}
