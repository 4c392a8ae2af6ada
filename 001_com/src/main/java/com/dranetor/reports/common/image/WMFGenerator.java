/*
 * Queues metafile records in a list and later writes them, in the order they were added, to an
 * output stream. Every record built here is bound to the one writer the generator owns. That
 * writer has no stream until writeTo attaches one, so records only produce bytes during that call.
 * clearRecords empties the queue so the generator can be reused for another metafile.
 */
package com.dranetor.reports.common.image;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WMFGenerator
{
	/**
	 * Insertion order is output order; writeTo does not clear this list, so calling it twice
	 * writes the same records twice.
	 */
	private final List<WMFRecords.WMFRECORD> records;
	private final IEndianWriter writer;

	public WMFGenerator()
	{
		this.records = new ArrayList<WMFRecords.WMFRECORD>();
		// Created without a stream; each writeTo call supplies one and removes it again.
		this.writer = new EndianWriter();
	}
	
	void clearRecords()
	{
		this.records.clear();
	}

	void addWindowExt(final short x, final short y)
	{
		final WMFRecords.SETWINDOWEXT windowExt =
			new WMFRecords.SETWINDOWEXT(this.writer);
		windowExt.setExtent(x,y);
		this.records.add(windowExt);
	}

	void addWindowOrg(final short x, final short y)
	{
		final WMFRecords.SETWINDOWORG windowOrg =
			new WMFRecords.SETWINDOWORG(writer);
		windowOrg.setOrigin(x,y);
		this.records.add(windowOrg);
	}
	
	void addPen(final Color color, final int width)
	{
		final WMFRecords.CREATEPENINDIRECT createPenIndirect =
			new WMFRecords.CREATEPENINDIRECT(this.writer);
		this.records.add(createPenIndirect);
	}
	
	void addRectangle(final int left, final int top, final int right,
		final int bottom)
	{
		
	}
	
	void addEllipse(final int left, final int top, final int right,
		final int bottom)
	{
	
	}
	
	void addFilledRectangle(final int left, final int top, final int right,
		final int bottom, final Color fillcolor)
	{
	
	}
	
	void writeTo(final OutputStream outputStream)
	{
		// Records write through the shared writer, so the stream must be attached before the loop
		// and detached after it. A write that returns false stops the loop and is reported once the
		// writer is detached.
		this.writer.attach(outputStream);
		boolean written = true;
		for (WMFRecords.WMFRECORD record : this.records)
		{
			if (!record.write())
			{
				written = false;
				break;
			}
		}	
		this.writer.detach();	
		if (!written)
		{
			throw new IllegalStateException("WMF record could not be written");
		}
	}
	
	

}
