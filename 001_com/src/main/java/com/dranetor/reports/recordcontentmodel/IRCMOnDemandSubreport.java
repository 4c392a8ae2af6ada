package com.dranetor.reports.recordcontentmodel;

/**
 * An on-demand (hyperlinked) subreport instance in a report
 *
 */
public interface IRCMOnDemandSubreport extends IRCMSubreportObject {

	/**
	 * Get the text object that is the culprit of this object's being made an on-demand subreport.
	 * Note that the "RCMObject" property of the returned object is not valid; the correct reference is this object.
	 */
	IRCMTextObject getTextObject();

}
