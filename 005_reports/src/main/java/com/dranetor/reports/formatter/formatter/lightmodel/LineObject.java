/*
 * Exposes a formatted line as a line drawing object in the formatted content model, reporting a
 * fixed line type and taking its orientation from the line object inside the wrapped formatted
 * line. Construction hands the line, location and logger to the superclass and logs at debug
 * level.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;

/**
 * Implementation of an FCM line object.
 */
public class LineObject extends DrawingObjectAdapter implements IFCMLineObject
{
	final FormattedLineObject line;
								
	public LineObject(FormattedLineObject line, ScreenPoint location, ILoggerService logger)
	{
		super(line, location,logger);
		this.line = line;
		if (this.logger.isEnabled(LogLevel.DEBUG))
		{
			this.logger.logDebugMessage("FCM: line object is being created");
		}
	}
	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo#getObjectType()
	 */
	public FormattedObjectType getObjectType()
	{
		return FormattedObjectType.line;
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMLineObject#isHorizontal()
	 */
	public boolean isHorizontal()
	{
		// Orientation is read on every call, so it follows the wrapped line object's current
		// state.
		return line.getLineObject().isHorizontal();
	}
}
