/*
 * Presents an on-demand subreport as a text object whose formatted object is also the
 * object-formatter's OnDemandSubreportObject. Text behaviour comes from TextObject, while the tab
 * text and subreport name come from the downcast holder. The object type is reported as
 * oopSubreport.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;

/**
 * Provides access to the information about a single on-demand subreport object in the report.
 */
public class OnDemandSubreportObject extends TextObject implements
        IFCMOnDemandSubreportObject
{
    /**
     * The same object as fo, kept under its specific type. The constructor casts it, so building
     * this from any other kind of FormattedTextObject throws a ClassCastException.
     */
    com.dranetor.reports.formatter.formatter.objectformatter.OnDemandSubreportObject subreportHolder = null;
    
    public OnDemandSubreportObject(FormattedTextObject fo, TwipPoint p, ILoggerService logger)
    {
        super(fo, p, logger);
        subreportHolder = (com.dranetor.reports.formatter.formatter.objectformatter.OnDemandSubreportObject)fo;
        
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: on-demand subreport object is being created");
        }
    }
    
    public FormattedObjectType getObjectType()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: object type is ").
                            append(FormattedObjectType.oopSubreport));
        }
        
        return FormattedObjectType.oopSubreport;
    }      
    
    /**
     * The tab text is the holder's label; unlike the name, it is read without a debug message.
     */
    public String getSubreportTabText()
    {
		return subreportHolder.getLabel();
    }
    
    public String getSubreportName()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                                    getSharedStringBuffer().getClearedBuffer().append("FCM: on-demand subreport object: name is ").
                                    append(subreportHolder.getSubreportName()));
        }
        
    	return subreportHolder.getSubreportName();
    }  
}
