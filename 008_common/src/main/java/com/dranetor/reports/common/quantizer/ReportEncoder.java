package com.dranetor.reports.common.quantizer;

import com.dranetor.reports.common.buffer.BinaryReader;
import com.dranetor.reports.common.buffer.BinaryWriter;
import com.dranetor.reports.common.buffer.ByteOrder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p><code>ReportEncoder</code> encodes the buffered image data as a
 * sequence of metafile records.</p>
 */
public class ReportEncoder extends PixelBuffer {

	/**
	 * Encodes the data as a metafile with a <code>StretchDIB</code> record.
	 * @return the encoded bytes, or null if there is no data or it cannot be read
	 */
	public byte[] getData(){
		if (null == data)
			return null;
		// This equals HeaderRecord's base size of 28 bytes.
		final int WMF_HEADER_SIZE = 28;
		int size =  WMF_HEADER_SIZE + data.length;	// count up what the size will be
		
		// prepare a BinaryReader for reading the graphics data
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		BinaryReader reader = new BinaryReader(inputStream);
		reader.setByteOrder(ByteOrder.LITTLE_ENDIAN);
    
		// read the dimensions of the image
		int width;
		int height;
		try {
			// The data starts with three little-endian ints: one unused, then width and height. If
			// any read fails, the method returns null.
			reader.readInt();		// skip the first int, not used
			width = reader.readInt();
			height = reader.readInt();
		}
		catch (IOException e){
			return null;
		}
    
		// prepare a stream for storing the data into a byte array
		ByteArrayOutputStream outputStream = null;
		// This is only the initial capacity; the output stream grows as records are written.
		outputStream = new ByteArrayOutputStream(size);
		BinaryWriter writer = new BinaryWriter(outputStream);
		writer.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		
		// The trailer record is written first and carries both sizes in bytes. For example, 1000
		// data bytes give 1028 bytes, written as 514 words.
		Records. TrailerRecord trailer = new Records.TrailerRecord(writer);
		trailer.fileSize = size;
		trailer.maxRecordSize = WMF_HEADER_SIZE + data.length;
		trailer.write();
		trailer = null;
		
		Records.ShortRecord shortRecord = new Records.ShortRecord(writer);
		shortRecord.setShort((short) 8);
		shortRecord.write();
		shortRecord = null;

		com.dranetor.reports.common.quantizer.Records.ShortPairSwapRecord shortPairSwap =
			new com.dranetor.reports.common.quantizer.Records.ShortPairSwapRecord(writer);
		// No pair is set, so both shorts are written as 0.
		shortPairSwap.write();
		shortPairSwap = null;
		
		Records.ShortPairRecord spr = new Records.ShortPairRecord(writer);
		// This writes height first, then width.
		spr.setPair((short)width, (short)height); 
		spr.write();
		spr = null;
    
		Records.IntRecord intRecord = new Records.IntRecord(writer);
		intRecord.setValue(4);
		intRecord.write();
		
		Records.HeaderRecord header = new Records.HeaderRecord(writer);
		header.rasterOp = 13369376;	// SRCCOPY
		header.reserved = 0;
		// Both encoders put the height in the width fields and the width in the height fields;
		// keep them in step.
		header.destWidth = header.srcWidth = (short) height;
		header.destHeight = header.srcHeight = (short) width;
		// setData raises the record size to 28 + data.length before write() emits it.
		header.setData(data);
		header.write();
		header = null;

		// The same record object is written a second time, now with value 1, after the image
		// record.
		intRecord.setValue(1);
		intRecord.write();
		intRecord = null;
		Records.MarkerRecord marker = new Records.MarkerRecord(writer);
		marker.write();
		return outputStream.toByteArray();	// copy out the byte array from the stream...


    }

	/**
	 * Encodes the data in the compact form, which starts with a file header.
	 * @return the encoded bytes, or null if there is no data or it cannot be read
	 */
	public byte[] encodeCompact(){
		if (null == data)
			return null;

		// prepare a BinaryReader for reading the graphics data
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		BinaryReader reader = new BinaryReader(inputStream);
		reader.setByteOrder(ByteOrder.LITTLE_ENDIAN);
    
		// read the dimensions of the image
		int width;
		int height;
		try {
			reader.readInt();		// skip the first int, not used
			width = reader.readInt();
			height = reader.readInt();
		}
		catch (IOException e){
			return null;
		}
		inputStream = null;
		// 62 = 18 trailer + 10 int record + 28 image record base + 6 marker. The 16-byte file
		// header is added separately in the buffer capacity.
		final int COMPACT_HEADER_SIZE = 62;
		int size =  COMPACT_HEADER_SIZE + data.length;	// count up what the size will be
    
		// prepare a stream for storing the data into a byte array
		ByteArrayOutputStream outputStream = null;
		outputStream = new ByteArrayOutputStream(size + 16);
		BinaryWriter writer = new BinaryWriter(outputStream);
		writer.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		
		Records.FileHeaderRecord header = new Records.FileHeaderRecord(writer);
		// In the compact form, the file header's count and parameters fields carry the image width
		// and height.
		header.count = (short) width;
		header.parameters = (short) height;
		header.write();
		header = null;
		
		Records.TrailerRecord trailer = new Records.TrailerRecord(writer);
		trailer.fileSize = size;
		trailer.maxRecordSize = 28 + data.length;
		trailer.write();
		trailer = null;
		
		Records.IntRecord intRecord = new Records.IntRecord(writer);
		intRecord.setValue(4);
		intRecord.write();
		
		Records.HeaderRecord recordHeader = new Records.HeaderRecord(writer);
		recordHeader.rasterOp = 13369376;	// SRCCOPY
		recordHeader.reserved = 0;
		recordHeader.destWidth = recordHeader.srcWidth = (short) height;
		recordHeader.destHeight = recordHeader.srcHeight = (short) width;
		recordHeader.setData(data);
		recordHeader.write();
		recordHeader = null;

		Records.MarkerRecord marker = new Records.MarkerRecord(writer);
		marker.write();
		return outputStream.toByteArray();	// copy out the byte array from the stream...


    }

}
