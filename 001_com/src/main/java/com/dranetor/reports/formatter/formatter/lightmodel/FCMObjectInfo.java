/*
 * Base light-model wrapper around one formatted object. It stores a location and a top-level flag
 * itself, and forwards name, size, closed edges, suppression and continuation queries to the
 * wrapped formatted object. FCMFactory uses it directly for formatted types with no dedicated
 * wrapper.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

import java.awt.Color;

public class FCMObjectInfo implements Cloneable, IFCMObjectInfo
{
	/**
	 * Starts true; only the package-private setter changes it.
	 */
	private boolean topLevelReportObject = true;
	private final IFormattedObject formattedObject;
	/**
	 * The zero position here is always replaced by the constructor argument.
	 */
	private TwipPoint location = TwipPoint.ZERO_POSITION;
	final ILoggerService logger;
	
	
	FCMObjectInfo(IFormattedObject fmtObject, TwipPoint location, ILoggerService logSvc)
	{
		super();
		this.location = location;
		formattedObject = fmtObject;
		this.logger = logSvc;

        // The message is built only when debug logging is on. It reuses the logger's shared buffer
        // after clearing it and reads location.x and location.y, so location must be non-null
        // there.
        if (this.logger.isEnabled(LogLevel.DEBUG))
            this.logger.logDebugMessage(
                this.logger.getSharedStringBuffer().getClearedBuffer().append("FCM object info: position: x = ").append(location.x).append(", y = ").append(location.y)
            );

	}
	
	void setTopLevelReportObject(boolean top)
	{
		topLevelReportObject = top;
	}
	
	public boolean isTopLevelReportObject()
	{
		return topLevelReportObject;
	}

	boolean isNestedObject()
	{
		return false;
	}
	
	public String getObjectName()
	{
        return formattedObject.getObjectName();
	}
	
	public TwipPoint getLocation()
	{
		return location;
	}

	void setLocation(TwipPoint other)
	{
		location = other;
	}
	
	public TwipSize getSize()
	{
		return formattedObject.getSize();
	}
	
	/**
	 * Returns the natural size, as getUncutSize does, while getSize returns the formatted object's
	 * getSize.
	 */
	public TwipSize getFullSize()
	{
        return formattedObject.getNaturalSize();
	}
	
	/**
	 * Returns null when the formatted object has no adornment properties.
	 */
	public Color getBackgroundColour()
	{
		if (formattedObject.getAdornmentProperties() != null) 
			return formattedObject.getAdornmentProperties().getBackgroundColour();
		else
			return null;
	}
	
	public IFCMAdornments getAdornments()
	{
        // not implemented yet
        return null;
	}
	public boolean isClosedAtTop()
	{
		return formattedObject.isClosedAtTop();
	}
	
	public boolean isClosedAtBottom()
	{
		return formattedObject.isClosedAtBottom();	
	}
	
	public boolean isClosedAtLeft()
	{
		return formattedObject.isClosedAtLeft();
	}
	
	public boolean isClosedAtRight()
	{
		return formattedObject.isClosedAtRight();
	}
	
	/**
	 * Suppressed objects do not have to be rendered i.e they can be invisible.
	 * Use this function to determine if the object currently is suppressed.
	 * @return true if the object is suppressed
	 */
	public boolean isSuppressed()
	{
		return formattedObject.isSuppressed();
	}
	
	/**
	 * Adds the top-left corner of the formatted object's bounds to this object's location. For
	 * example, a location of (100,200) with bounds left 10 and top 20 gives (110,220).
	 */
	public TwipPoint getFullRectLocation()
	{
        TwipRect r = formattedObject.getBounds();
        return new TwipPoint(this.getLocation().x + r.left, this.getLocation().y + r.top);
	}
    
    public IFormattedObject getFormattedObject()
    {
        return formattedObject;
    }
    
    /**
     * Indicates if this was only part of an FCMObject between page breaks.
     * 
     * @return true if this object occupies a partial section between page breaks, 
     *         else false
     */
    public boolean isPartial()
    {
       return formattedObject.isContinued(); 
    }

    public TwipSize getUncutSize()
    {
        return formattedObject.getNaturalSize();
    }

    
}
