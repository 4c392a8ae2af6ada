package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;

/**
 * <p>Compare two <code>GroupNode4</code> nodes. Null and "others" nodes sort last.</p>
 */
public class ItemComparator implements Comparator
{
	private boolean skipTieBreak = false;

	public void setSkipTieBreak(boolean b)
	{
		skipTieBreak = b;
	}

	public int compare(Object o1, Object o2)
	{
		if (o1 == null)
		{
			// Nulls and "others" nodes order after ordinary nodes.
			return o2 == null ? 0 : 1;
		}
		if (o2 == null)
		{
			return -1;
		}

		GroupNode4 n1 = (GroupNode4) o1, n2 = (GroupNode4) o2;
		try
		{
			if (n1.isOthers())
				return n2.isOthers() ? 0 : 1;
			if (n2.isOthers())
				return -1;
			int k = n1.getProcessor().compareWith(n1, n2);
			if (k != 0 || skipTieBreak)
				return k;
			// Equal keys fall back to sort index. Equal sort indexes give 0.
			return n1.getSortIndex() < n2.getSortIndex() ? -1 : (n1.getSortIndex() > n2.getSortIndex() ? 1 : 0);
		}
		catch (TotallerException e)
		{
			// A TotallerException leaves the order undefined, so it is passed on unchecked.
			throw new RuntimeException(e);
		}
	}
}
