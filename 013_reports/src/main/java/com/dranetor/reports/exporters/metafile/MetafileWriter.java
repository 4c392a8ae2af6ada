/*
 * Queues metafile records in insertion order and writes them on demand. Every queued record shares
 * the one writer field, which has no target until writeTo is called. writeTo points the writer at
 * the stream, writes each record in turn and then detaches it. clear empties the queue so the same
 * writer can be filled again.
 */
package com.dranetor.reports.exporters.metafile;

import com.dranetor.reports.exporters.binary.DataSink;
import com.dranetor.reports.exporters.binary.StreamDataWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetafileWriter {
	private final List records = new ArrayList();
	private final StreamDataWriter writer = new StreamDataWriter();

	void clear() { records.clear(); }
	
	void addWindowExt(short x, short y) {
		Records.SetWindowExtRecord record = new Records.SetWindowExtRecord(writer);
		record.setExtent(x,y);
		records.add(record);
	}
	
	void addWindowOrg(short x, short y) {
		Records.SetWindowOrgRecord record = new Records.SetWindowOrgRecord(writer);
		record.setOrigin(x,y);
		records.add(record);
	}

	void addPen(Color color, int style) {
		Records.CreatePenRecord record = new Records.CreatePenRecord(writer);
		records.add(record);
	}

	void addRectangle(int left, int right, int top, int bottom) { }
	void addEllipse(int left, int right, int top, int bottom) { }
	void addFilledRectangle(int left, int right, int top, int bottom, Color fill) { }
	
	void writeTo(OutputStream stream) throws IOException {
		writer.setTarget(stream);
		for (Iterator it = records.iterator(); it.hasNext();) {
			Records.RecordBase record = (Records.RecordBase)it.next();
			record.write();
		}
		writer.detach();
	}
}
