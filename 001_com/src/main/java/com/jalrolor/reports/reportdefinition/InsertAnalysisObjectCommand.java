/*
 * An abstract command for inserting analysis objects. Both constructors pass their arguments
 * unchanged to InsertObjectCommand, and createObject as defined here yields null.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.TwipRect;

/**
 * This command implements analysis objects insertion.
 *
 */
public abstract class InsertAnalysisObjectCommand extends InsertObjectCommand
{
	
	public InsertAnalysisObjectCommand(ReportDocument reportDocument,String className,Section section,TwipRect anchorRect)
	{
		super(reportDocument,className,section,anchorRect);
	}
	
	/**
	 * Differs from the other constructor only by the analysis reference XML string it hands to the
	 * superclass.
	 */
	public InsertAnalysisObjectCommand(ReportDocument reportDocument,String className,Section section,TwipRect anchorRect,String analysisReferenceXml)
	{
		super(reportDocument,className,section,anchorRect,analysisReferenceXml);
	}
	
	@Override
	protected ReportObject createObject() throws CrystalException
	{
		return null;
	}
	

}
