/*
 * Formats a line drawn on the report. Each constructor builds a FormattingContext from the line
 * object and an optional row, and sizing within the given bound is handed to the drawing-object
 * base class. It writes itself as a record that wraps only the base class data.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.LineObject;

public class FormattedLineObject extends FormattedDrawingObject
{


	/**
	 * Constructor.  Provide a line object and the size the object may be rendered within.
	 * @param lineObject the line object.
	 */
	protected FormattedLineObject(LineObject lineObject, TwipSize maxHeight)
	{
	    // The cast picks the FormattingContext constructor that takes a row, here with no row
	    // given.
	    super(lineObject, maxHeight, new FormattingContext(lineObject, (IRow) null));
	}
	
	protected FormattedLineObject(LineObject lineObject, TwipSize maxHeight, final IRow row) 
	{
        // Same as above, but the context is built from the given row.
        super(lineObject, maxHeight, new FormattingContext(lineObject, row));
	}
	
	@Override
	public String toString()
	{
		return "Formatted line object (" + reportObject.getName() + ")";
	}
	
	public LineObject getLineObject()
	{
		return (LineObject) reportObject;
	}


	@Override
	public void encapsulate(EncapsulationInfo ei, ITslvOutputRecordArchive arc) throws EncapsulationException, ArchiveException
	{
		// we store the base class within the line record.
		arc.startRecord(67, ei.getStreamVersion(), 1);
	
		super.encapsulate(ei, arc);

		arc.endRecord();	
	}
}
