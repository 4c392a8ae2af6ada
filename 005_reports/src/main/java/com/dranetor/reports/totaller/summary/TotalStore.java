package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.io.ArchiveEvent;
import com.dranetor.reports.common.io.InputArchive;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.SectionList;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Cache of cross-tab grid offsets.
 */
interface TotalStore {

    /**
     * Load entries from an input stream
     * 
     * @param in
     *            - Input stream.
     * @throws TotallerException
     *             - if loading fails.
     */
    public void load(InputArchive in) throws TotallerException;

    /**
     * Respond to a change event
     * 
     * @param msg
     *            - event message
     * @throws TotallerException
     *             - totaller exception.
     */
    public void onChanged(ArchiveEvent msg) throws TotallerException;

    /**
     * Flush.
     */
    public void flush();

    /**
     * set the number of entries
     * 
     * @param count
     *            - number of entries.
     */
    public void setCount(int count);

    /**
     * get the number of entries.
     * 
     * @return number of entries.
     */
    public int getCount();

    /**
     * Search for the given total in the cached grids. If found, return its grid
     * and offset. If not, return null.
     * 
     * @param section
     *            - SectionList.
     * @return an offset to the total, or null if not found
     * @throws TotallerException
     *             - totaller exception.
     */
    public CrossTabOffset lookup(SectionList section)
            throws TotallerException;

    /**
     * Store the given total in the cache.
     * 
     * @param section
     *            - SectionList.
     * @param grid
     *            - the grid object.
     * @param accessKey
     *            - Key index for direct access.
     * @param suggestedKey
     *            - suggested Key index for access.
     * @throws TotallerException
     *             - totaller exception.
     */
    public void store(SectionList section, CrossTabGrid grid,
            int accessKey, int suggestedKey) throws TotallerException;

    /**
     * remove all grids associated with the given grid section.
     * 
     * @param gridSection
     *            - Grid section.
     */
    public void removeByField(GridSection gridSection);

    /**
     * Empty the cache
     */
    public void clear();

}
