/*
 * A base adapter for lists with sticky section headers. When built from SubLists, it flattens
 * their items into one list for the base adapter and records, for each item, the header of the
 * sublist it came from. When built from a plain list, it keeps no headers and returns blank header
 * views.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class StickyHeaderAdapter<T> extends ListViewManager.AdapterBase<T> implements StickyListHeadersAdapter {

	private List<String> headerList;
	
	public static class SubList<T> {
		private String header;
		private List<T> objects;
		
		public SubList(final String header, final List<T> objects) {
			this.header = header;
			this.objects = objects;
		}
		
		public List<T> getObjects() {
			return objects;
		}
		
		public String getHeader() {
			return header;
		}
	}
	
	public StickyHeaderAdapter(final Context context, final SubList<T>... objects) {
		super(context, listFromSublists(objects));
		headerList = new ArrayList<String>();
		
		// headerList runs parallel to the flattened items; for example, sublists ("A",[x,y]) and
		// ("B",[z]) give items [x,y,z] and headers [A,A,B].
		for (SubList<T> sublist : objects) {
			for (int i = 0; i < sublist.objects.size(); ++i) {
				headerList.add(sublist.getHeader());
			}
		}
		
	}
	
	public StickyHeaderAdapter(final Context context, final List<T> objects) {
		super(context, objects);
	}
	
	private static <E> List<E> listFromSublists(final SubList<E>[] sublists) {
		final List<E> wholeList = new ArrayList<E>();
		
		for(SubList<E> sublist : sublists) {
			wholeList.addAll(sublist.getObjects());
		}
		
		return wholeList;
	}
	
	
	@Override
	public View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
		
		View headerView;
		// headerList is null when the adapter was built from a plain list
		if (headerList == null) {
			headerView = new View(context);
		} else {
			// A new header view is inflated on every call, and convertView is not reused.
			headerView = View.inflate(getContext(), R.layout.list_view_sticky_header, null);
			final TextView textView = (TextView) headerView.findViewById(R.id.sticky_header_text);
			textView.setText(headerList.get(position));
		}
		
		return headerView;
	}

	@Override
	public long getHeaderId(final int position) {
		// Items whose header strings are equal get the same id, which lets adjacent items share
		// one sticky header; plain-list adapters return -1 for every position.
		return headerList == null ? -1L : headerList.get(position).hashCode();
	}
	
	
}
