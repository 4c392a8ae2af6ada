/*
 * One border segment of a grid section, running between two screen points and tied to a border
 * position. Its line style, colour and shared border settings are not stored; they are looked up
 * from the owner's grid section format on every call. Encapsulation writes the resolved start and
 * end and the index of the shared border element into one record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.CrossTabBorders.BorderPosition;
import com.dranetor.reports.reportdefinition.GridSection;

import java.awt.Color;

public class ObjectBorder
{
	/**
	 * Must report a GridSection as its report object, since every lookup here casts to it.
	 */
	private FormatDocument owner;
	private ScreenPoint start;
	private ScreenPoint end;
	private BorderPosition position;

	ObjectBorder(FormatDocument owner, ScreenPoint start, ScreenPoint end, BorderPosition border)
	{
		this.owner = owner;
		this.start = start;
		this.end = end;
		this.position = border;
	}

	public LineStyle getLineStyle()
	{
		return ((GridSection)this.owner.getReportObject()).getFormat().getBorderLineStyle(this.position);
	}

	public Color getColor()
	{
		return ((GridSection)this.owner.getReportObject()).getFormat().getBorderColor(this.position);
	}

	public ScreenPoint getStart()
	{
		return this.start;
	}

	public ScreenPoint getEnd()
	{
		return this.end;
	}

	/**
	 * Only the end point can be replaced after construction; the start stays fixed.
	 */
	public void setEnd(ScreenPoint end)
	{
		this.end = end;
	}


	public void encapsulate(FormatterContext context, ITslvOutputRecordArchive listener) throws EncapsulationException, ArchiveException
	{
		listener.startRecord(88, 1360, 1);

		TwipSize size = context.getOutputFormat();

		// Both points are resolved against the context's output format before writing, so the
		// record holds coordinates for that output size.
		ScreenPoint start = this.start.resolve(size);
		ScreenPoint end = this.end.resolve(size);

		try
		{
			start.write(listener);
			end.write(listener);
		}
		catch (ReportException e)
		{
			// A failure while writing a point is logged and then rethrown wrapped in an
			// EncapsulationException.
			ExceptionLogger.logError(e);
			throw new EncapsulationException(e);
		}

		// Stores the index the context gives for this position's border settings, rather than the
		// settings themselves.
		listener.storeInt32(context.indexOfSharedElement(((GridSection)this.owner.getReportObject()).getFormat().getBorder(this.position)));

		listener.endRecord();
	}
}
