package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;
import com.dranetor.reports.recordcontentmodel.IRCMBoxObject;

/**
 * Contains (extra) details of box objects.
 * Uses the same equals and hashCode as super.
 */
class RCMBoxObject extends RCMDrawingBasedObject implements IRCMBoxObject {

	/**
	 * This field is returned only through getDrawingObject, where the box data is taken from.
	 */
	private FormattedBoxObject boxObject;

	RCMBoxObject(RCMObjectContext context, FormattedBoxObject object) {
		super(context);
		boxObject = object;
	}

	@Override
	protected FormattedDrawingObject getDrawingObject() {
		return boxObject;
	}
}
