/*
 * Finds which subreport links in one set are not already covered by another, matched on linked
 * parameter name, and checks one link for completeness.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.definition.ISubreportLink;
import com.jalrolor.sdk.occa.report.definition.SubreportLinks;

/**
 * Helper class for <code>SubreportLink</code> object.
 * The class includes helper methods common to CE and RAS implementations of <code>SubreportLink</code>.
 */
public final class SubreportLinkHelper {
	/**
	 * Null or empty input gives a new empty set, and an empty template returns inputLinks itself,
	 * not a copy. Otherwise an input link is kept when no template link has its parameter name,
	 * ignoring case: inputs p1 and P2 against template p2 give just p1.
	 */
	public static SubreportLinks getParameterDifference(
			SubreportLinks templateLinks, SubreportLinks inputLinks) {
		SubreportLinks diffLinks;
		if (inputLinks == null || inputLinks.size() == 0)
			diffLinks = new SubreportLinks();
		else if (templateLinks == null || templateLinks.size() == 0)
			diffLinks = inputLinks;
		else {
			diffLinks = new SubreportLinks();
			int inputCount = inputLinks.size();
			for (int i = 0; i < inputCount; i++) {
				ISubreportLink t = inputLinks.getSubreportLink(i);
				boolean isFound = false;
				int templateCount = templateLinks.size();
				for (int j = 0; j < templateCount; j++)
					if (templateLinks.getSubreportLink(j).getLinkedParameterName().equalsIgnoreCase(t.getLinkedParameterName())) {
						isFound = true;
						break;
					}
				if (!isFound)
					diffLinks.add(t);
			}
		}
		return diffLinks;
	}
    /**
     * True only when both names are non-null and non-empty.
     */
    public static boolean isValid(ISubreportLink link)
    {
        if (!(SubreportLinkHelper.isNotEmpty(link.getLinkedParameterName()) && SubreportLinkHelper.isNotEmpty(link.getMainReportFieldName())))
            return false;
        return true;
    }
	private static boolean isNotEmpty(String inputString) {
		return inputString != null && inputString.length() > 0;
	}
}
