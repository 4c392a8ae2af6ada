/*
 * Exposes a formatted graphic as a graphic object in the formatted content model, passing image,
 * type, ID and digest queries straight to the wrapped ChecksummedObject. Layout runs the
 * superclass layout, then places a zero-height line at the graphic's top, owned by the graphic. It
 * then narrows the graphic's lines to those inside its height.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ImageData;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.types.GraphicType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formatter.formatter.objectformatter.ChecksummedObject;

import java.util.SortedMap;

/**
 * Implementation of an FCM graphic object.
 */
class GraphicObject extends ReportObjectAdapter implements IFCMGraphicObject
{
	final ChecksummedObject graphic;
    /**
     * Same logger passed to the superclass, held in a separate field that all logging in this
     * class goes through.
     */
    protected final ILoggerService logger2;

	public GraphicObject(ChecksummedObject graphic, ScreenPoint location, ILoggerService logger)
	{
		super(graphic,location,logger);
		this.graphic = graphic;
		this.logger2 = logger;
		if (this.logger2.isEnabled(LogLevel.DEBUG))
		{
            this.logger2.logDebugMessage("FCM: graphic object is being created");
		}
	}

    /*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo#getObjectType()
	 */
	public FormattedObjectType getObjectType()
	{
	    if (logger2.isEnabled(LogLevel.DEBUG))
	    {
            logger2.logDebugMessage(logger2.getSharedStringBuffer().clear().append("FCM: object type is ").append(FormattedObjectType.graphic));
	    }
        return FormattedObjectType.graphic;
	}

	/*
	 * @see com.dranetor.reports.formatter.formatter.lightmodel.ReportObjectAdapter#layout(java.util.SortedMap, java.util.SortedMap, int, int, int)
	 */
	public IFCMLineContents layout(SortedMap parentLines, SortedMap secondaryLines, int tolerance, int parentDepth, int parentOverflow)
	{
		ContentLine newLine;

		super.layout(parentLines, secondaryLines, tolerance, parentDepth, parentOverflow);

		// calculate lines
		newLine = new ContentLine(location.y, 0);
		// The owner is set before the line is placed, so the placed line already refers to this
		// graphic.
		newLine.setOwner(this,false);
		placeLine(newLine, tolerance, false);
		// The result is a live view of allLines with keys from the top y up to, but not including,
		// the top plus height minus tolerance, e.g. 1000 to 1390 for height 400 and tolerance 10.
		lines = allLines.subMap(new Integer(location.y), new Integer(location.y + getCellSize().cy - tolerance));

		return this;
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject#getImage()
	 */
	public ImageData getImage()
	{
		return graphic.getBoundsInfo();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject#getGraphicType()
	 */
	public GraphicType getGraphicType()
	{
        if (logger2.isEnabled(LogLevel.DEBUG))
        {
            logger2.logDebugMessage(logger2.getSharedStringBuffer().clear().append("FCM: graphic object: graphic type is ").append(graphic.getStyle()));
        }
		return graphic.getStyle();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject#getGraphicID()
	 */
	public long getGraphicID()
	{
        if (logger2.isEnabled(LogLevel.DEBUG))
        {
            logger2.logDebugMessage(logger2.getSharedStringBuffer().clear().append("FCM: graphic object: graphic id is ").append(graphic.getLengthCopy()));
        }
		// The ID is the value of getLengthCopy on the wrapped graphic, returned as is.
		return graphic.getLengthCopy();
	}

	public byte[] getImageMD()
	{
		// The byte array from getMd5 is returned directly, with no copy made here.
		return graphic.getMd5();
	}
}
