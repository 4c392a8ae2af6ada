package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.Adornment;
import com.dranetor.reports.reportdefinition.BorderDefinition;
import com.dranetor.reports.reportdefinition.ObjectInstance;
import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * Formats the objects of a section and applies the border and adornment
 * to the resulting container.
 */
class ObjectAdornmentFormatter extends SectionObjectFormatter
{
	private final BorderDefinition borderDefinition;
	private final Adornment adornment;
	
	public ObjectAdornmentFormatter (ReportObject objectDefinition, 
                                        ObjectInstance instanceDefinition, 
                                        DataPosition startPos, 
                                        FormatContext initialInfo,
                                        BorderDefinition borderDefinition, 
                                        Adornment adornment) 
	{	
		super(objectDefinition, instanceDefinition, startPos, initialInfo);

        this.borderDefinition = borderDefinition;
        this.adornment = adornment;
    }
        
    /**
     * Formats the objects contained inside the formatter.
     * @exception FormatterException Thrown if an exception occurs in formatting.
     */
	protected void formatObjects() throws FormatterException
	{
        super.formatObjects();
        SectionContainer areaSection = (SectionContainer)this.getContainer();
        
        if (this.borderDefinition != null)
            areaSection.setBorder(borderDefinition, adornment);
    }
}
