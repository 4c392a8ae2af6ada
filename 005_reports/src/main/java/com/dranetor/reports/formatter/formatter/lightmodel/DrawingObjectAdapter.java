/*
 * Adapts a formatted drawing object for the content model. Placement and shared behaviour come
 * from ReportObjectAdapter, while this class fixes the object type as drawing and reports the
 * object as never clipped.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedDrawingObject;

/**
  * This class is an adapter for the <code>FormattedDrawingObject</code>. Methods'
  * descriptions can be found in the inherited interface.
  */
class DrawingObjectAdapter extends ReportObjectAdapter implements IFCMDrawingObject
{
	final FormattedDrawingObject drawingObject;
	
	public DrawingObjectAdapter( FormattedDrawingObject drawingObject,
								 ScreenPoint location,
								 ILoggerService logger)
		{
		super( drawingObject, location, logger );
		this.drawingObject = drawingObject;
		}

	public FormattedObjectType getObjectType()
		{
		// The type is constant. The debug check keeps the logger's shared buffer from being reset
		// and refilled when debug logging is off.
		if ( logger.isEnabled( LogLevel.DEBUG ))
			logger.logDebugMessage(logger.getSharedStringBuffer().reset().append("FCM: object type is ").append(FormattedObjectType.drawing));
			
		return FormattedObjectType.drawing;
		}
	
	public boolean isClipped()
		{
		// Drawing objects report no clipping regardless of their size or position.
		return false;
		}
}
