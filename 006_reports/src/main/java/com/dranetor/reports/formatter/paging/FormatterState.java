package com.dranetor.reports.formatter.paging;

import com.dranetor.reports.common.CrystalException;

/**
 * Paging state of a record formatter: the current page, the pages around it
 * and the page buffers.
 */
public interface FormatterState
{
    /**
     * Return the locator for the first section on the next page.
     *
     * @return The locator of the next page.
     */
    public ContentSource getNextPage() throws CrystalException;

	/**
	 * Returns the locator of the look-ahead page.
	 * @return The look-ahead page, if any. null if none exists
	 */
	public ContentSource getLookAhead() throws CrystalException;

    /**
     * Return the locator for the first section on the first page.
     * @return The locator of the first page.
     */
    public ContentSource getFirstPage() throws CrystalException;

    /**
     * Return the locator for the first section on the previous page.
     *
     * @return The look behind locator.
     */
    public ContentSource getLookBehind() throws CrystalException;

    /**
     * Return the last index of the current page.
     * @return The last index of the current page.
     */
    public int getLastIndex();

    /**
     * Get the specified buffer.
     * @return The specified buffer.
     */
    public PageBuffer getBuffer(int index);

	/**
     * Return the current page locator.
     *
     * @return The current page source.
     */
    public ContentSource getCurrent() throws CrystalException;

    /**
     * State flag for the direction of the current page.
     *
     * @return True if the spooler is formatting in the forward direction.
     */
    public boolean isForward();

    /**
     * Check if the next page is ready!
     *
     * @return True when the next page can be visited.
     */
    public boolean isNextPageReady() ;

    /**
     * Check if the page at the first index is ready.
     *
     * @return True is ready, otherwise false.
     */
    public boolean isFirstPageReady() ;

    /**
     * Check if the page at the first of the previous page is ready
     *
     * @return True is ready, otherwise false.
     */
    public boolean isPreviousPageReady() ;

    /**
     * Check if the look-ahead should be updated.
     *
     * @return True is ready, otherwise false.
     */
    public boolean isLookAheadReady() ;

    /**
     * Check if the specified buffer has been modified.
     *
     * @param index The index to check.
     * @return True if modified, otherwise false.
     */
    public boolean isBufferModified(int index);



    /**
     * Pass the flag on to the closed property of the formatter underlying the state.
     *
     * @param enabled The value for the formatter's closed property.
     */
    public void setEnabled(boolean enabled);

    /**
     * Returns a description of this formatter state.
     *
     * @return A description of this formatter (or null)
     */
    public String getDescription();

}
