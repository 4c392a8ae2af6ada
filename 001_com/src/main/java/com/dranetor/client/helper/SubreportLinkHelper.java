package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;

/**
 * SubReportLinkHelper
 */
public final class SubreportLinkHelper
{
    /**
     * @param first SubreportLinks object.
     * @param second SubreportLinks object.
     * @return Return the differences (parameters) between two collections.
     */
    public static SubreportLinks getParameterDifference(SubreportLinks first, SubreportLinks second)
    {
        // A null or empty second yields a new empty collection, never null.
        if (second == null || second.size() == 0)
        {
            return new SubreportLinks();
        }

        if (first == null || first.size() == 0)
        {
            // The caller's own second collection is returned here, not a copy, so changes to the
            // result change second.
            return second;
        }

        SubreportLinks delta = new SubreportLinks();
        for(int i = 0; i < second.size(); i ++)
        {
            ISubreportLink secondLink = second.getSubreportLink(i);
            boolean foundMatch = false;

            for (int j = 0; j < first.size(); j ++)
            {
                ISubreportLink firstLink = first.getSubreportLink(j);

                // Names compare ignoring case. For first {A} and second {a, B} the result is {B}.
                if (firstLink.getLinkedParameterName().equalsIgnoreCase(secondLink.getLinkedParameterName()) == true)
                {
                    foundMatch = true;
                    break;
                }
            }

            if (foundMatch == false)
            {
				// The delta holds the same link objects as second, in second's order.
				delta.add(secondLink);
            }
        }

        return delta;
    }

	/**
	 * Return true if ISubreportLink is valid.
	 * @param link
	 * @return boolean
	 */
	public static boolean isValid(ISubreportLink link)
	{
		if ((isNotEmpty(link.getLinkedParameterName()) == true) &&
			(isNotEmpty(link.getMainReportFieldName()) == true))
		{
			return true;
		}

		return false;
	}

	/**
	 * Return true if string is not null and not empty.
	 * @param str
	 * @return boolean
	 */
	private static boolean isNotEmpty(String str)
	{
		if ((str != null) && (str.length() > 0))
		{
			return true;
		}

		return false;
	}
}
