package com.dranetor.reports.formatter.formatter.paginator;

import java.util.LinkedList;
import java.util.ListIterator;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Page 1 and the highest page seen are kept in their own fields. All other page numbers go in
 * cacheList, most recently used first.
 */
public class PageCache {
	protected int maxPagesInCache=5;
	protected LinkedList cacheList;
	protected PageList firstPageEntry;
	protected PageList lastPageEntry;
	
	public PageCache(int maxNPagesInCache) {
		cacheList = new LinkedList();
		firstPageEntry = null;
		lastPageEntry = null;
		maxPagesInCache = maxNPagesInCache;
		// Values below 3 are raised to 3, leaving room for at least one list entry beside the two
		// fixed slots.
		if(maxNPagesInCache < 3) {
			Assertions.checkWithMessage(false, "maxNPagesInCache < 3");
			maxPagesInCache = 3;
		}
	}
	
	public void addPage(FormattedPage formattedPage) {
		if(formattedPage == null) {
			Assertions.checkWithMessage(false, "formattedPage == null");
			return;
		}
		
		// getLeft() is taken as the page number and must be 1 or more.
		int pageN = formattedPage.getLeft();
		Assertions.checkWithMessage(pageN > 0, "Failed Assert: pageN > 0");
		// Page 1 is held apart and is never evicted.
		if(pageN == 1) {
			//add the first page
			if (firstPageEntry == null) {
				firstPageEntry = new PageList(formattedPage);
			} else {
				firstPageEntry.addPage(formattedPage);
			}
		} else if (lastPageEntry != null && pageN <= lastPageEntry.getPageNumber()) {
			//new page that come before the lastPageEntry
			//go through the list to see whether an entry for this page exists
			if(lastPageEntry != null && pageN == lastPageEntry.getPageNumber()) {
				//the page belongs to lastPageEntry
				lastPageEntry.addPage(formattedPage);
			} else {
				PageList pageListEntry = findEntry(formattedPage.getLeft());
				if(pageListEntry != null) {
					//the page belongs to a separate entry in the list
					pageListEntry.addPage(formattedPage);
				} else {
				//add the page to the front of the list - maintain no more than maxPagesInCache pages in the list
					PageList newPageListEntry = new PageList(formattedPage);
					// The newest entry goes first, so removeLast drops the least recently used.
					cacheList.addFirst(newPageListEntry);
					// Two of the maxPagesInCache slots are taken by firstPageEntry and
					// lastPageEntry.
					if(cacheList.size() > maxPagesInCache - 2) {
						cacheList.removeLast();
					}
				}			
			}
		} else {
		//start a new lastPageEntry with the page
			PageList oldLastPageEntry = lastPageEntry;
			lastPageEntry = new PageList(formattedPage);
			// The previous last entry moves into the list only when the new page number is higher.
			if(oldLastPageEntry != null && oldLastPageEntry.getPageNumber() < lastPageEntry.getPageNumber()) {
				//save the oldLastPageEntry in the cacheList
				Assertions.checkWithMessage(findEntry(oldLastPageEntry.getPageNumber()) == null, "Failed Assert: findEntryInList (oldLastEntry.getPageNumber()) == null");
				cacheList.addFirst(oldLastPageEntry);
				if(cacheList.size() > maxPagesInCache - 2) {
					cacheList.removeLast();
				}
			}
		}
	}
	
	/**
	 * A hit is moved to the front, so lookups also change the eviction order.
	 */
	private PageList findEntry(int pageN) {
		ListIterator iterator = cacheList.listIterator();
		while(iterator.hasNext()) {
			PageList listEntry = (PageList)iterator.next();
			Assertions.check(listEntry != null);
			if(listEntry.getPageNumber() == pageN) {
				//get this PageList to the front and return it
				iterator.remove();
				cacheList.addFirst(listEntry);
				return listEntry;
			}
		}
		return null;
	}
	
	public FormattedPage getPage(int pageN) {
		return getPageAt(pageN, 1);
	}
	
	/**
	 * position picks one of the pages stored under the same page number. Returns null for page
	 * numbers below 1 or ones not cached.
	 */
	public FormattedPage getPageAt(int pageN, int position) {
		if(pageN < 1) {
			Assertions.checkWithMessage(false, "verticalPageN < 1");
			return null;
		}
		if(pageN == 1) {
			if (firstPageEntry == null) {
				return null;
			} else {
				return firstPageEntry.getPage(position);
			}
		}
		
		if(lastPageEntry == null) {
			//do nothing
		} else if(pageN == lastPageEntry.getPageNumber()) {
			//the page belongs to lastPageEntry - find it there
			return lastPageEntry.getPage(position);
		}
		
		PageList pageListEntry = findEntry(pageN);
		
		if(pageListEntry != null) {
			FormattedPage result = pageListEntry.getPage(position);
			return result;
		}
		
		return null;
	}
	
	public void clear() {
		cacheList.clear();
		firstPageEntry = null;
		lastPageEntry = null;
	}
}
