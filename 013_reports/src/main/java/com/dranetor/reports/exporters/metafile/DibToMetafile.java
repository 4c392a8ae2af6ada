/*
 * Wraps the DIB held in data in a metafile. The metafile is a file header, mapping-mode and window
 * records, a stretched-bitmap record that embeds the whole DIB, and an end record. Only the header
 * size, width and height are read from the DIB, little-endian. A DIB too short to hold them yields
 * null. All records go through one little-endian writer into a byte buffer.
 */
package com.dranetor.reports.exporters.metafile;

import com.dranetor.reports.exporters.binary.ByteOrder;
import com.dranetor.reports.exporters.binary.StreamDataReader;
import com.dranetor.reports.exporters.binary.StreamDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DibToMetafile extends ByteSource {
	public byte[] toBytes() {
		int width, height;
		
		if (null == data) return null;

		// The records other than the bitmap bytes take exactly 100 bytes. That is 18 for the
		// header, 8 for the map mode, and 10 each for window origin, window extent and the two
		// stretch-mode records. Add 28 for the fixed part of the bitmap record and 6 for the end
		// record.
		int size = 100 + data.length;
		
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		StreamDataReader reader = new StreamDataReader(inStream);
		reader.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		try {
			reader.readInt(); /* header size, not needed */
			width = reader.readInt();
			height = reader.readInt();
		} catch (IOException e) {
			return null;
		}
		reader = null;
		inStream = null;
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(size);
		StreamDataWriter writer = new StreamDataWriter(outStream);
		writer.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		Records.FileHeaderRecord fileHeader = new Records.FileHeaderRecord(writer);
		fileHeader.fileSize = size;
		// Equals the bitmap record's size: 28 fixed bytes plus the DIB.
		fileHeader.maxRecordSize = 22+6+data.length;
		fileHeader.write();
		fileHeader = null;
		
		Records.SetMapModeRecord setMapMode = new Records.SetMapModeRecord(writer);
		setMapMode.setMapMode((short)8);
		setMapMode.write();
		setMapMode = null;
		
		Records.SetWindowOrgRecord setWindowOrig = new Records.SetWindowOrgRecord(writer);
		setWindowOrig.write();
		setWindowOrig = null;

		Records.SetWindowExtRecord setWindowExt = new Records.SetWindowExtRecord(writer);
		setWindowExt.setExtent((short)width,(short)height);
		setWindowExt.write();
		setWindowExt = null;
		
		/* stretch mode used while the bitmap is drawn */
		Records.SetStretchBltModeRecord setBlitMode = new Records.SetStretchBltModeRecord(writer);
		setBlitMode.setMode(4);
		setBlitMode.write();
		
		Records.StretchDibRecord stretchDib = new Records.StretchDibRecord(writer);
		stretchDib.rasterOperation = 0xcc0020;
		stretchDib.colorUsage = 0;
		stretchDib.srcWidth = stretchDib.destWidth = (short)height;
		stretchDib.srcHeight = stretchDib.destHeight = (short)width;
		stretchDib.setBitmap(data);
		stretchDib.write();
		stretchDib = null;

		/* stretch mode written after the bitmap */
		setBlitMode.setMode(1);
		setBlitMode.write();
		setBlitMode = null;

		Records.EofRecord eof = new Records.EofRecord(writer);
		eof.write();
		eof = null;

		return outStream.toByteArray();
	}

}
