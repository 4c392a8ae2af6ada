package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

/**
 * FormatterState adapter for the ObjectRecordFormatter.
 */
public class RecordState implements FormatterState
{
    /**
     * Holds one PageBuffer per buffer index, created when the first page for that index arrives.
     * Untouched slots stay null.
     */
    private List buffers;
    private ContentSource current = null;
    private ObjectRecordFormatter owner;
    private boolean forward;
    private ContentSource firstPage;
    private ContentSource lookBehind;
    private ContentSource nextPage;
    private ContentSource lookAhead;
    private boolean firstPageReady;
    private boolean previousPageReady;
    private boolean nextPageReady;
    private boolean lookAheadReady;
    private boolean lookBehindReady;

    /**
     * Returns a new RecordState instance.
     *
     * @return a new RecordState instance.
     */
    static RecordState create(ObjectRecordFormatter formatter) {
        return new RecordState(formatter);
    }

    /**
     * Construct the state of an ObjectRecordFormatter.
     *
     * @param formatter The record formatter that owns this state.
     */
    private RecordState(ObjectRecordFormatter formatter) {
        buffers = new ArrayList();
        owner = formatter;
        forward = false;
        lookAhead = null;
        nextPage = null;
        lookBehind = null;
        firstPage = null;
        // All ready flags start true. getFirstPage and getNextPage clear their flags, and
        // setFirstPage and setNextPage raise them again.
        lookAheadReady = true;
        nextPageReady = true;
        previousPageReady = true;
        firstPageReady = true;
        lookBehindReady = true;
    }

    /**
     * Store the page locator.
     *
     * @param locator The page locator.
     */
    void setFirstPage(ContentSource locator) {
        firstPage = locator;
        firstPageReady = true;
    }

    /**
     * Set the next page that needs to be processed.
     *
     * @param locator The page locator.
     */
    void setNextPage(ContentSource locator) {
        nextPage = locator;
        nextPageReady = true;
    }


    /**
     * Set the current page for this state, releasing the previous one.
     *
     * @param page The current page being processed.
     */
    void setCurrent(ContentSource page, boolean forward) {
        if (current != null) {
            // current is cleared before release so it never refers to a released page, even if
            // release throws.
            ContentSource old = current;
            current = null;
            old.release();
        }
        current = page;
        this.forward = forward;
        // Each new current page may be looked behind again, and getCurrent clears this flag.
        lookBehindReady = true;
    }

    /**
     * Send page to the proper buffering object.
     *
     * @param locator The current locator
     */
    void addToBuffer(ContentSource locator) {
        int index = locator.getBufferIndex();
        // Pad with nulls so that set(index) stays in range.
        while (buffers.size() <= index) {
            buffers.add(null);
        }
        PageBuffer buffer = null;
        buffer = (PageBuffer) buffers.get(index);
        if (null == buffer) {
            // The owner acts as the buffer's factory for locating cached pages.
            buffer = new PageBuffer(owner, index);
            buffers.set(index, buffer);
        }
        buffer.putPage(locator);
    }

    /**
     * Return the current page locator.
     *
     * @return The current page source.
     */
    public ContentSource getCurrent() throws CrystalException {
        CrystalAssert.check(current != null);
        lookBehindReady = false;
        return current;
    }

    /**
     * Return the buffer before the given index. Null is returned if none is available.
     *
     * @param index The index after the buffer to return.
     * @return Return the previous buffer.
     */
    PageBuffer getBufferBefore(int index) {
        // There is no buffer before the first one.
        if (index <= 0 || null == buffers || buffers.size() < index) {
            return null;
        }
        else {
            // An index equal to the list size returns the last buffer, and a slot that was never
            // filled also gives null.
            return (PageBuffer) buffers.get(index - 1);
        }
    }

    /**
     * Return the locator for the first section on the next page.
     *
     * @return The locator of the next page.
     */
    public ContentSource getNextPage() throws CrystalException {
        nextPageReady = false;
        return nextPage;
    }

    /**
     * Return the locator of the look-ahead page.
     * @return The look-ahead page, if any. null if none exists
     */
    public ContentSource getLookAhead() throws CrystalException {
        // The look-ahead is looked up only once. After the first call the flag is false, so a null
        // result is not retried.
        if (lookAhead == null && lookAheadReady) {
            lookAhead = owner.findLookAheadPage(current);
        }
        lookAheadReady = false;
        return lookAhead;
    }

    /**
     * Return the locator for the first section on the first page.
     * @return The locator of the first page.
     */
    public ContentSource getFirstPage() throws CrystalException {
        CrystalAssert.check(null != firstPage);
        firstPageReady = false;
        return firstPage;
    }

    /**
     * Return the locator for the first section on the previous page.
     * @return The locator of the previous page.
     */
    public ContentSource getLookBehind() throws CrystalException {
        // A found page is kept, but a null result is looked up again on every call.
        if (lookBehind == null) {
            lookBehind = owner.findLookBehindPage(current);
        }
        previousPageReady = false;
        return lookBehind;
    }

    /**
     * Return the last index of the current page.
     * @return The last index of the current page.
     */
    public int getLastIndex() {
        // Example: a page length of 10 gives 9, and a length of 0 gives -1. current must be set.
        return current.getPageLength() - 1;
    }

    /**
     * Return the buffer at an index.
     * @param index The index of the buffer.
     */
    public PageBuffer getBuffer(int index) {
        // May return null for a slot that was never filled. An index past the list throws
        // IndexOutOfBoundsException.
        return (PageBuffer) buffers.get(index);
    }

    /**
     * State flag for the direction of the current page.
     */
    public boolean isForward() {
        return forward;
    }

    public boolean isNextPageReady() {
        return nextPageReady;
    }

    public boolean isFirstPageReady() {
        return firstPageReady;
    }

    public boolean isPreviousPageReady() {
        return previousPageReady;
    }

    public boolean isLookAheadReady() {
        return lookAheadReady;
    }

    public boolean isBufferModified(int index) {
        // Get the specified buffer and check its modify states.
        PageBuffer buffer = (PageBuffer) buffers.get(index);
        // A slot with no buffer counts as unmodified.
        if (null == buffer) {
            return false;
        }
        else {
            return buffer.isModified();
        }
    }


    /**
     * Pass the flag on to the closed property of the formatter underlying the state.
     *
     * @param enabled The value for the formatter's closed property.
     */
    public void setEnabled(boolean enabled) {
        // The flag is passed unchanged: true closes the formatter, after which its
        // newGroupFormatter returns null.
        owner.setClosed(enabled);
    }

    /**
     * Extend the buffer associated with an index.
     *
     * @param index Ordinal index to use.
     * @param position The position being extended.
     */
    void extendBuffer(int index, int position) {
        // The buffer at index must already exist through addToBuffer.
        getBuffer(index).extendCount(position);
    }

    /**
     * Tell all buffers to commit their changes.
     */
    void commitBuffers() {
        // Slots with no buffer are skipped, and the others are committed in index
        // order.
        for (int upper = buffers.size(), index = 0; index < upper; index++) {
            PageBuffer buffer = (PageBuffer) buffers.get(index);
            if (null != buffer) {
                buffer.commit();
            }
        }
    }

    public String getDescription() {
        return owner.getSection().getReportRoot().getName();
    }

}
