/*
 * Merges items from several asynchronous feed sources into one sorted list that grows a page at a
 * time. setFeedSources wraps each FeedSource in a Feed, and nextPage asks feeds for data. The
 * first call asks every feed for pageSize+1 items; later calls ask only the feeds whose items fill
 * the next page of the merged list. Sources reply through Feed.notifyNextPageDataReady, and
 * replies are held until no feed is waiting. Then notifyDataChanged appends them to their feeds,
 * rebuilds and sorts this list, keeps the marked item's position, and the ChangedListener is
 * called. add, addAll and the remove methods throw.
 */
package com.ixdador.android.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Joins several "feeds" into one "List". Employs synchronized getters/setters so
 * some of the Collection features may appear broken when under attack by multiple threads.
 * <br/>
 */
public class PagedFeedsList<E> extends ArrayList<E> {

	// used in test()
	private static class Test implements Comparable<Test>{
		/**
		 * Test keeps Object's equals and hashCode, so as an itemToFeedMap key each instance stands
		 * only for itself; order alone decides sorting and searchFor.
		 */
		final Integer order;
		final String value;
		protected Test(int order, String value) {
			this.order = order;
			this.value = value;
		}
		@Override
		public String toString() {
			return order.toString()+":"+ value;
		}
		@Override
		public int compareTo(@NonNull Test another) {
			return this.order.compareTo(another.order);
		}
	}
	private static class Test1 extends Test{
		public Test1(int order) {
			super(order, "A");
		}
	}
	private static class Test2 extends Test{
		public Test2(int order) {
			super(order, "B");
		}
	}

	private static void test() {
		// As gets 9 items (0, 1, 1000 to 1006), Bs gets 11 (2 to 9, 1010 to 1012) and B2s gets 11
		// (100 to 110), so the feeds run out at different pages.
		final List<Test1> As = new ArrayList<>();
		final List<Test2> Bs = new ArrayList<>();
		final List<Test2> B2s = new ArrayList<>();
		int i;
		for (i = 0; i <= 1; i++) { As.add(new Test1(i)); }

		for (i = 2; i <= 9; i++) { Bs.add(new Test2(i)); }
		for (i = 1000; i <= 1006; i++) { As.add(new Test1(i)); }
		for (i = 1010; i <= 1012; i++) { Bs.add(new Test2(i)); }
		for (i = 100; i <= 110; i++) { B2s.add(new Test2(i)); }

		final int pageSize = 3;
		final PagedFeedsList<Test> pfl = new PagedFeedsList<Test>(pageSize);
		pfl.setFeedSources(new FeedSource<Test1>() {
			int offset;
			/** simulates server delay of 1 second */
			@Override
			public boolean requestNextPageData(int pageSize, final PagedFeedsList<Test1>.Feed feed) {
				final int start = this.offset;
				final int end = Math.min(start+pageSize, As.size());
				// The offset advances before the reply arrives, so the next request starts after
				// this batch; start == end means the source is spent, and returning false lets
				// getAllNextPageData clear the feed's waiting flag.
				this.offset = end;
				System.out.println("Get As from "+start+" to "+(end-1));
				final boolean requested;
				if (start == end) {
					requested = false;
				} else {
					// The reply comes from another thread after the delay, so nextPage returns
					// before any data exists and calls notifyFeedDataChanged, which takes the
					// list's lock.
					Thread t = new Thread() {
						@Override
						public void run() {
							try { sleep(1000); } catch (Exception e) {}
							feed.notifyNextPageDataReady(As.subList(start, end));
						}
					};
					t.start();
					requested = true;
				}
				return requested;
			}
		}, new FeedSource<Test2>() {
			int offset;
			/** simulates server delay of 0.75 second */
			@Override
			public boolean requestNextPageData(int pageSize, final PagedFeedsList<Test2>.Feed feed) {
				final int start = this.offset;
				final int end = Math.min(start+pageSize, Bs.size());
				this.offset = end;
				System.out.println("Get Bs from "+start+" to "+(end-1));
				final boolean requested;
				if (start == end) {
					requested = false;
				} else {
					Thread t = new Thread() {
						@Override
						public void run() {
							try { sleep(750); } catch (Exception e) {}
							feed.notifyNextPageDataReady(Bs.subList(start, end));
						}
					};
					t.start();
					requested = true;
				}
				return requested;
			}
		}, new FeedSource<Test2>() {
			int offset;
			/** simulates server delay of 0.15 second */
			@Override
			public boolean requestNextPageData(int pageSize, final PagedFeedsList<Test2>.Feed feed) {
				final int start = this.offset;
				final int end = Math.min(start+pageSize, B2s.size());
				this.offset = end;
				System.out.println("Get B2s from "+start+" to "+(end-1));
				final boolean requested;
				if (start == end) {
					requested = false;
				} else {
					Thread t = new Thread() {
						@Override
						public void run() {
							try { sleep(150); } catch (Exception e) {}
							feed.notifyNextPageDataReady(B2s.subList(start, end));
						}
					};
					t.start();
					requested = true;
				}
				return requested;
			}
		});
		pfl.setComparator(new Comparator<Test>() {
			@Override
			public int compare(Test lhs, Test rhs) {
				return lhs.compareTo(rhs);
			}
		});
		pfl.setChangedListener(new ChangedListener<Test>() {
			@Override
			public void onAllFeedsDataReceived(PagedFeedsList<Test> pagedFeedsList) {
				System.out.println(pagedFeedsList.toString()+" at "+(System.currentTimeMillis()%100000L));
			}
		});
		// nextPage does nothing while any feed is waiting, so the loop spins until replies arrive
		// and isAtLastPage turns true.
		while (!pfl.isAtLastPage()) {
			boolean requestedNextPage = pfl.nextPage();
			if (requestedNextPage) System.out.println("Call to nextPage was successful");
			// let other threads work so simulated server delay works as expected.
			try { Thread.sleep(1); } catch (Exception e) {}
		}
		// Keeps the method alive so late replies and listener output can still appear.
		try { Thread.sleep(5000); } catch (Exception e) {}
	}

	/**
	 * Return true only if the feed will later get notifyNextPageDataReady; the feed stays waiting
	 * until then, and nextPage does nothing meanwhile.
	 */
	public interface FeedSource<E> {
		abstract boolean requestNextPageData(final int pageSize, final PagedFeedsList<E>.Feed feed);
	}

	/**
	 * One source's items, in arrival order; the merged list is rebuilt from all feeds on every
	 * update.
	 */
	public abstract class Feed extends ArrayList<E> {
		/**
		 * True from the request until the reply; while any feed has it set, nextPage and clear do
		 * nothing.
		 */
		private boolean waitingForPageData;
		/**
		 * Reply held here until every feed has replied, then appended by notifyDataChanged.
		 */
		private List<E> newItems;
		public final void notifyNextPageDataReady(List<E> newItems) {
			notifyFeedDataChanged(this, newItems);
		}
		/**
		 * ArrayList's hashCode depends on contents, which grow with each reply; identity hashing
		 * keeps a Feed findable in the feeds HashSet after items are added.
		 */
		@Override
		public final int hashCode() {
			return System.identityHashCode(this);
		}
		abstract boolean requestNextPage(int pageSize);
	}
	private final Set<Feed> feeds;
	/**
	 * Records which feed delivered each item, so nextPage can tell which feeds fill a page; with
	 * equal items, the last feed added wins.
	 */
	private final Map<E, Feed> itemToFeedMap;
	private final int pageSize;
	/**
	 * -1 before the first nextPage; otherwise the index of the page that was last requested.
	 */
	private int lastPageIndex;
	/**
	 * Index in this list of the marked item, or -1; notifyDataChanged moves it to follow the item
	 * after re-sorting.
	 */
	private int markPosition;
	private volatile ChangedListener<E> changedListener;
	private volatile Comparator<? super E> comparator;
	
	/**
	 * Replaces the sources but keeps the current items and mark until the new sources reply. The
	 * page index starts again, so the next nextPage asks every new source for its first page.
	 * Replies from the old feeds are dropped in notifyFeedDataChanged.
	 */
	@SafeVarargs
	public synchronized final void setFeedSources(FeedSource<? extends E>... feeds) {
		// Old Feed objects leave the set here, so their later replies fail the contains check.
		this.feeds.clear();
		this.lastPageIndex = -1;
		for (final FeedSource<? extends E> feedSource : feeds) {
			PagedFeedsList<E>.Feed feed = new PagedFeedsList<E>.Feed() {
				@SuppressWarnings("unchecked")
				@Override
				boolean requestNextPage(int pageSize) {
					// The source's element type is a subtype of E; the cast lets it be handed this
					// Feed<E>.
					return ((FeedSource<E>) feedSource).requestNextPageData(pageSize, this);
				}
			};
			this.feeds.add(feed);
		}
	}
	public PagedFeedsList(int pagesSize) {
		feeds = new HashSet<>();
		itemToFeedMap = new HashMap<E, PagedFeedsList<E>.Feed>();
		pageSize = pagesSize;
		lastPageIndex = -1;
		markPosition = -1;
	}

	public synchronized void setComparator(Comparator<? super E> comparator) {
		this.comparator = comparator;
	}

	public synchronized void setChangedListener(ChangedListener<E> listener) {
		this.changedListener = listener;
	}
	
	public interface ChangedListener<E> {
		public void onAllFeedsDataReceived(PagedFeedsList<E> pagedFeedsList);
	}

	public synchronized boolean nextPage() {
		boolean requestedNextPage = false;
		if (!this.feeds.isEmpty() && !isWaitingForPageData()) {
			// One extra item per feed shows which feeds reach past the first page.
			if (this.lastPageIndex < 0) requestedNextPage = getAllNextPageData(feeds, pageSize+1);
			else {
				Set<Feed> feedsToGetNextPage = new HashSet<>();
				// With pageSize 3 and lastPageIndex 1 this scans indexes 3 to 5, clamped to size,
				// and asks only the feeds owning those items for 3 more each.
				int start = Math.min(size(), this.lastPageIndex*pageSize);
				int end = Math.min(size(), start+pageSize);
				for (int i = start; i < end; i++) {
					Feed feed  = feedOf(get(i));
					if (feed != null) { feedsToGetNextPage.add(feed); }
				}
				if (!feedsToGetNextPage.isEmpty()) {
					requestedNextPage = getAllNextPageData(feedsToGetNextPage, pageSize);
				} else {
					// With an empty range nothing is requested and lastPageIndex moves past the
					// last page.
					this.lastPageIndex++;
				}
			}
		}
		return requestedNextPage;
	}
	/** @return false if {@link #nextPage()} has not been called yet */
	public synchronized boolean isAtLastPage() {
		if (this.lastPageIndex < 0) return false;
		// Example: 10 items, pageSize 3: (9/3)+1 = 4, so this is true once lastPageIndex reaches
		// 4; an empty list gives (-1/3)+1 = 1.
		int lastItemIndex = size()-1;
		int maxLastPageIndex = (lastItemIndex/this.pageSize)+1;
		return this.lastPageIndex >= maxLastPageIndex;
	}	
	private Feed feedOf(E item) {
		return this.itemToFeedMap.get(item);
	}
	private boolean getAllNextPageData(final Collection<Feed> feeds, final int pageSize) {
		// The page index grows even if no feed accepts the request.
		this.lastPageIndex++;
		boolean anyRequested = false;
		for (final Feed feed : feeds) {
			// Set before the call so that a reply given during the call clears it and is not
			// overwritten.
			feed.waitingForPageData = true;
			boolean requested = feed.requestNextPage(pageSize);
			if (!requested) feed.waitingForPageData = false;
			if (requested) anyRequested = true;
		}
		return anyRequested;
	}

	private boolean isWaitingForPageData() {
		boolean waiting = false;
		for (final Feed feed : feeds) { 
			if (feed.waitingForPageData) {
				waiting = true;
				break;
			}
		}
		return waiting;
	}
	public synchronized int getMarkPosition() { return markPosition; }
	public synchronized void setMarkPosition(int markPosition) {
		// Values at or above size are rejected; -1 clears the mark.
		if (markPosition >= this.size()) throw new IllegalStateException("markPosition must be between -1 and "+(this.size()-1) );
		this.markPosition = markPosition;
	}
	public int getPage() { return this.lastPageIndex; }
	void notifyFeedDataChanged(PagedFeedsList<E>.Feed feed, List<E> newItems) {
		ChangedListener<E> listener = null;
		synchronized (this) {
			// Cleared before the membership check, so a stale feed's flag drops too.
			feed.waitingForPageData = false;
			if (!feeds.contains(feed)) return;
			feed.newItems = newItems;
			// Merging waits for the last outstanding reply, so one listener call covers the whole
			// page.
			if (isWaitingForPageData()) return;
			if (notifyDataChanged()) { 
				listener = changedListener;
			}
		}
		// Called outside the lock, so the listener can call back into this list without holding
		// it.
		if (listener != null) listener.onAllFeedsDataReceived(this);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean notifyDataChanged() {
		boolean hasNewData = false;
		E markedObject = null;
		for (final Feed feed : feeds) {
			if (feed.newItems != null && !feed.newItems.isEmpty()) {
				feed.addAll(feed.newItems);
				hasNewData = true;
			}
			feed.newItems = null;
		}
		if (!hasNewData) return false;
		// The marked item is captured before the rebuild because its index changes with sorting.
		if (this.markPosition >= 0) markedObject = this.get(this.markPosition);
		itemToFeedMap.clear();
		super.clear();
		for (final Feed feed : feeds) {
			doAddAll(feed);
		}
		// With no comparator, E must be Comparable or the sort throws ClassCastException.
		if (comparator != null) Collections.sort(this, comparator);
		else Collections.sort((List) this);
		// If no equal item is found, searchFor gives -1 and the mark is lost.
		if (markedObject != null) this.markPosition = searchFor(markedObject);
		return true;
	}
	
	private void doAddAll(Feed feed) {
		for (E item : feed) itemToFeedMap.put(item, feed);
		super.addAll(feed);
	}
	public int searchFor(E object) {
		/* Binary search for a matching element rather than an insertion point.
		 * Uses the comparator when one is set, else the elements' natural ordering.
		 * Returns -1 if no match is found.
		 * */
		int lo = 0;
		int hi = size() - 1;
		while (lo <= hi) {
			// Correct only when the list is sorted by the same ordering, which notifyDataChanged
			// ensures; with equal items any one of them may be returned. The unsigned shift keeps
			// the midpoint right even if lo + hi overflows.
			int mid = (lo + hi) >>> 1;
            @SuppressWarnings({ "rawtypes", "unchecked" })
            int midValCmp = (comparator != null) ? comparator.compare(get(mid), object) 
            									 : Comparable.class.cast(get(mid)).compareTo(object) ;
			if (midValCmp < 0) {
				lo = mid + 1;
			} else if (midValCmp > 0) {
				hi = mid - 1;
			} else {
				return mid; // key found
			}
		}
		return -1;
	}
	
// ------------------------------------------------------------------------- //
// overridden List methods.                                                  //
// ------------------------------------------------------------------------- //

	@Override
	public synchronized void clear() {
		// Clearing mid-request would let the pending replies refill a reset list, so it is
		// skipped.
		if (isWaitingForPageData()) {
			return;
			// feedbak: should we throw an exception acting as if isEmpty() is false?
		}
		this.lastPageIndex = -1;
		this.markPosition = -1;
		for (final Feed feed : feeds) { feed.clear(); }
		this.itemToFeedMap.clear();
		super.clear();
	}

	@Override
	public final E set(int location, E object) {  // no thread synchronizing
		// Changes only this list, not the feeds or itemToFeedMap, so the next rebuild in
		// notifyDataChanged puts the feed's item back.
		return super.set(location, object);
	}

	@Override
	public boolean add(E object) {
		// Contents change only through feed replies; the direct mutators below all throw.
		throw new RuntimeException("not implemented.");
	}

	@Override
	public void add(int location, E object) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public void ensureCapacity(int minimumCapacity) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public E remove(int location) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public boolean remove(Object object) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public boolean removeAll(@NonNull Collection<?> collection) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public boolean retainAll(@NonNull Collection<?> collection) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	protected void removeRange(int start, int end) {
		throw new RuntimeException("not implemented.");
	}

	@Override
	public void trimToSize() {
		throw new RuntimeException("not implemented.");
	}
}
