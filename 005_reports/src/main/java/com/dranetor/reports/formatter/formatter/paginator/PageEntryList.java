package com.dranetor.reports.formatter.formatter.paginator;

import java.util.ArrayList;

/**
 * Entries for the same page, ordered by sort key
 * 
 */
class PageEntryList
{

    /**
     * Page number
     */
    private int pageNumber;

    /**
     * Page entries
     */
    private ArrayList entries;

    /**
     * Initial capacity of entries
     */
    private static final int INITIAL_CAPACITY = 1;

    /**
     * Growth capacity of entries
     */
    private static final int GROWTH_CAPACITY = 10;

    /**
     * Constructor
     * 
     */
    public PageEntryList(FormattedPage formattedPage)
    {
        // On a FormattedPage, getRowCount returns the page number. All entries added later are
        // expected to share it, but insertEntry does not check this.
        pageNumber = formattedPage.getRowCount();

        entries = new ArrayList(INITIAL_CAPACITY);
        entries.add(formattedPage);
    }

    /**
     * Return page number
     * 
     */
    public int getPageNumber()
    {
        return pageNumber;
    }

    /**
     * Insert an entry
     * 
     */
    public void insertEntry(FormattedPage formattedPage)
    {
        // Make sure the list can hold at least GROWTH_CAPACITY entries
        entries.ensureCapacity(GROWTH_CAPACITY);

        int sortKey = formattedPage.getSortKey();
        // findIndex returns the matching index or the last probed neighbour. For keys [1,3,5],
        // inserting 4 probes 3 then 5 and returns 2; 5 > 4, so 4 goes in at 2, giving [1,3,4,5].
        int index = findIndex(sortKey);

        if (index == -1)
        {
            // The array is empty
            // This won't have been caught by following block
            entries.add(formattedPage);
        }
        else
        {
            int oldSortKey = ((FormattedPage) entries.get(index)).getSortKey();

            // A duplicate sort key is ignored, so the page cached first is kept.
            if (oldSortKey == sortKey)
            {
                // assume the page has already been cached
                return;
            }

            // The probed key is below the new one, so insert after it. For keys [1,3,5], inserting
            // 6 returns 2, becomes 3, and appends.
            if (oldSortKey < sortKey)
                index++;

            entries.add(index, formattedPage);
        }
    }

    /**
     * Return page entry
     * 
     */
    public FormattedPage getEntry(int sortKey)
    {
        int index = findIndex(sortKey);

        if (index != -1)
        {
            FormattedPage formattedPage = (FormattedPage) entries.get(index);
            // findIndex may return a neighbour rather than a match, so the key must be compared.
            if (formattedPage.getSortKey() == sortKey)
                return formattedPage;
        }

        return null;
    }

    /**
     * Find the index of the specified sort key if it exists otherwise we return where it
     * should be.
     * 
     */
    private int findIndex(int sortKey)
    {
        // Nothing in the list, simply return
        if (entries.isEmpty() == true)
        {
            // -1 is returned only for an empty list; otherwise the result is a valid index.
            return -1;
        }

        int start = 0;
        int end = entries.size() - 1;

        int index = -1;

        // Perform binary search first
        while (start <= end)
        {
            index = (start + end) / 2;

            int indexSortKey = ((FormattedPage) entries.get(index)).getSortKey();

            if (indexSortKey < sortKey)
            {
                start = index + 1;
            }
            else if (indexSortKey > sortKey)
                end = index - 1;
            else
            {
                break;
            }
        }

        return index;
    }
}
