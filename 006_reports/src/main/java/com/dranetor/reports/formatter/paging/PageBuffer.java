package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers page sources by their {@link ContentSource#getIndex() index}, together with a cache
 * of the sources that the {@link ObjectRecordFormatter} locates from them.
 */
public class PageBuffer
{
    private List pages;
    private List cache;
    private ObjectRecordFormatter factory;
    private boolean modified;
    private int base;
    private int count;
    private int span;
    private int index;

    public PageBuffer(ObjectRecordFormatter factory, int index) {
        this.factory = factory;
        this.modified = false;
        this.base = 0;
        this.count = 0;
        this.span = 0;
        this.index = index;
        this.pages = new ArrayList();
        this.cache = new ArrayList();
    }

    public int getSpan() {
        return span;
    }

    public int getCount() {
        return count;
    }

    public int getBase() {
        return base;
    }

    /**
     * Check whether a page has been put into this buffer.
     */
    boolean isModified() {
        return modified;
    }

    /**
     * Store this {@link ContentSource} at its index, releasing the page and the
     * cached page it replaces.
     * @param source The source to store.
     */
    void putPage(ContentSource source) {
        modified = true;
        source.getBufferIndex();
        int index = source.getIndex();
        // A source index of -1 is stored in slot 0 and adds one to the span instead of widening
        // it.
        boolean legacy = index != -1;
        if (!legacy) {
            index = 0;
        }
        // Pad with nulls so that set(index) stays in range, since List.set throws past the end.
        while (pages.size() <= index) {
            pages.add(null);
        }
        ContentSource old = (ContentSource) pages.get(index);
        if (old != null) {
            old.release();
        }
        pages.set(index, source);
        while (cache.size() <= index) {
            cache.add(null);
        }
        ContentSource oldPage = (ContentSource) cache.get(index);
        // The cached page was located from the replaced page, so it is dropped and located again
        // on the next getCachedPage call.
        cache.set(index, null);

        if (oldPage != null) {
            oldPage.release();
        }
        // Source without an index: just count it.
        if (!legacy) {
            span++;
        }
        // Indexed source: widen the span to reach its index.
        else {
            // The span only grows. Example: base 3 and index 5 give 3, so a span of 2 becomes 3.
            int bufferCount = index - base + 1;
            if (span < bufferCount) {
                span = bufferCount;
            }
        }
    }

    /**
     * Get the {@link ContentSource} interface associated with a specific page. This method
     * will always return a non-cached value.
     * @return The uncached interface for this page.
     */
    public ContentSource getPage(int index) throws CrystalException {
        // The pages list is not padded, so an index at or past its size throws
        // IndexOutOfBoundsException.
        return (ContentSource) pages.get(index);
    }

    /**
     * Get the cached page interface.
     * @param index The index to  use to locate the page.
     * @return The cached page, if any.
     * @throws CrystalException Thrown if any unexpected errors occur.
     */
    public ContentSource getCachedPage(int index) throws CrystalException {
        while (cache.size() <= index) {
            cache.add(null);
        }
        ContentSource source = (ContentSource) cache.get(index);
        if (null == source) {
            // A null page or a failed lookup leaves the cache slot null, so the next call tries
            // again.
            ContentSource locator = index < pages.size() ? (ContentSource) pages.get(index) : null;
            if (null == locator) {
                return null;
            }
            // Only locate each page once!
            source = factory.findNextPage(locator);
            if (null == source) {
                return null;
            }
            else {
                // Cache this value for the next iteration.
                cache.set(index, source);
            }
        }
        return source;
    }

    /**
     * Extend the count by one plus the number of empty page slots directly before the index.
     * @param index The index for this operation.
     */
    public void extendCount(int index) {
        int begin = base - count;
        int count = 1;
        // Count back until there are no more empty slots in the buffer.
        for (int position = index - 1; position > -1 && null == pages.get(position); position--) {
            count++;
        }
        this.count += count;
    }

    /**
     * Advance the base past the span and release the counted pages and cached pages
     * below the new base.
     */
    public void commit() {
        // Example: base 0, span 4, count 2 moves base to 4, clears and releases slots 3 and 2 in
        // both lists, and leaves base at 2. With count 0 nothing is released.
        base += span;
        int upper = base - 1;
        int end = base - count;
        for (ContentSource remove = null; upper >= end; upper--) {
            if (upper >= pages.size()) {
                continue;
            }
            remove = (ContentSource) pages.get(upper);
            pages.set(upper, null);
            if (null != remove) {
                remove.release();
            }
            remove = (ContentSource) cache.get(upper);
            cache.set(upper, null);
            if (null != remove) {
                remove.release();
            }
        }
        base -= count;
        span = 0;
        count = 0;
    }
}
