/*
 * Exposes a formatted box as a drawing object in the formatted content model. The superclass
 * receives the box, location and logger, and this class only adds a debug message at creation and
 * a fixed object type.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;

/**
 * Implementation of an FCM box object.
 */
class BoxObject extends DrawingObjectAdapter implements IFCMBoxObject
{
	final FormattedBoxObject box;
	
	public BoxObject(FormattedBoxObject box, ScreenPoint location, ILoggerService logger)
	{
		super(box,location,logger);
		this.box = box;
		
		// The level check keeps the message from being built and logged when debug logging is off.
		if (this.logger.isEnabled(LogLevel.DEBUG))
		{
			this.logger.logDebugMessage("FCM: box object is being created");
		}
	}
	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo#getObjectType()
	 */
	public FormattedObjectType getObjectType()
	{
		// Always box, whatever the wrapped box's own properties.
		return FormattedObjectType.box;
	}

}
