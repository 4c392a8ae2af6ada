package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.recordcontentmodel.IRCMLineObject;

/**
 * Contains additional information pertaining to line objects.
 */
/**
 * Uses the same equals and hashCode methods as super.
 */
class RCMLineObject extends RCMDrawingBasedObject implements IRCMLineObject {

	/**
	 * This field is returned only through getDrawingObject, which supplies the line data.
	 */
	private FormattedLineObject lineObject;

	RCMLineObject(RCMObjectContext context, FormattedLineObject object) {
		super(context);
		this.lineObject = object;
	}

	@Override
	protected FormattedDrawingObject getDrawingObject() {
		return this.lineObject;
	}

}
