package com.dranetor.reports.formatter.formatter.modeldump;

import java.util.List;

/**
 * Lookups of a key in a list of Comparable items. The default direction finds the nearest item at
 * or before the key (the greatest item not greater than it); the forward direction finds the
 * nearest item at or after it. The whole list is scanned, so it need not be sorted. A result with
 * a null value found nothing; its index is then -1.
 */
public final class ListSearch
{
    private ListSearch()
    {
    }

    public static final class SearchResult
    {
        /** The item found, or null. */
        public final Object found;
        /** The same item as found. */
        public final Object value;
        /** The item's index in the list, or -1. */
        public final int index;

        SearchResult(Object found, int index)
        {
            this.found = found;
            this.value = found;
            this.index = index;
        }
    }

    private static final SearchResult NOTHING = new SearchResult(null, -1);

    /**
     * @param exactOnly only an item equal to the key is found
     * @param forward   find the nearest item at or after the key instead of at or before it
     */
    public static SearchResult search(List list, Object key, boolean exactOnly, boolean forward)
    {
        Comparable k = (Comparable) key;
        int best = -1;
        for (int i = 0; i < list.size(); i++)
        {
            Object item = list.get(i);
            int c = k.compareTo(item);
            if (c == 0)
            {
                return new SearchResult(item, i);
            }
            if (exactOnly || (forward ? c > 0 : c < 0))
            {
                continue;
            }
            // item lies on the wanted side of the key: keep it when it is nearer than the best so far
            if (best < 0)
            {
                best = i;
            }
            else
            {
                int d = ((Comparable) item).compareTo(list.get(best));
                if (forward ? d < 0 : d > 0)
                {
                    best = i;
                }
            }
        }
        return best < 0 ? NOTHING : new SearchResult(list.get(best), best);
    }

    /**
     * The same lookup as search.
     */
    public static SearchResult find(List list, Object key, boolean exactOnly, boolean forward)
    {
        return search(list, key, exactOnly, forward);
    }
}
