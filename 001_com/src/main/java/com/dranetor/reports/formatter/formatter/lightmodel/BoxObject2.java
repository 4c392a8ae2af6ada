/*
 * Wraps a formatted box object as a light-model box and adds no behaviour of its own; construction
 * only forwards to the drawing-object superclass and then logs a debug message.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;

/**
 * A box object of the light model.
 */
class BoxObject2 extends DrawingObjectBase implements IFCMBoxObject
{
	public BoxObject2(FormattedBoxObject boxObject, TwipPoint pointPos,
			ILoggerService loggerService) {
		super(boxObject, pointPos, loggerService);
        // The level check keeps the message call off the path when debug logging is off.
        if(this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: box object is being created");
        }
    }
}
