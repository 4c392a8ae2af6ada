/*
 * Buffers metafile records in insertion order and writes them out on demand. Every record is built
 * around the builder's single BinaryWriter. writeTo passes the target stream to that writer, lets
 * each record write itself through it in order, then flushes once; clear empties the list for
 * reuse.
 */
package com.dranetor.reports.common.quantizer;

import com.dranetor.reports.common.buffer.BinaryWriter;
import com.dranetor.reports.common.buffer.DataWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects metafile records and writes them to a stream.
 */
public class MetafileBuilder
{
	/**
	 * Raw list holding Records.RecordBase entries, which writeTo casts back.
	 */
	private final List records;
	/**
	 * Shared by every record this builder creates.
	 */
	private final DataWriter writer;

	public MetafileBuilder()
	{
		this.records = new ArrayList();
		this.writer = new BinaryWriter();
	}
	
	void clear()
	{
		this.records.clear();
	}

	void addPoint(short x, short y)
	{
		final Records.ShortPairRecord record = new Records.ShortPairRecord(this.writer);
		record.setPair(x, y);
		records.add(record);
	}

	void addExtent(short width, short height)
	{
		final Records.ShortPairSwapRecord record = new Records.ShortPairSwapRecord(this.writer);
		record.setPair(width, height);
		records.add(record);
	}

	void addPen(Color lineColor, int pixelWidth)
	{
		final Records.NullRecord record = new Records.NullRecord(this.writer);
		this.records.add(record);
	}

	void addRectangle(int left, int top, int right, int bottom)
	{
	}

	void addArc(int left, int top, int right, int bottom)
	{
	}

	void addFilledRectangle(int left, int top, int right, int bottom, Color fillColor)
	{
	}

	void writeTo(final OutputStream out) throws IOException
	{
		this.writer.writeObject(out);
		for (Iterator iter = records.iterator(); iter.hasNext();)
		{
			Records.RecordBase record = (Records.RecordBase)iter.next();
			record.write();
		}
		this.writer.flush();
	}
}
