/*
 * Contract for writing a record archive field by field: typed write methods emit numbers, strings,
 * bytes, colors, tags and flags, endElement closes the current element, and close finishes output.
 */
package com.dranetor.reports.common.records;

import java.awt.Color;

public interface RecordWriter
{
	public int getTypeCode();

	public void close() throws BaseRecordException;
	/**
	 * Takes the color as three separate components, whereas writeColor takes a java.awt.Color.
	 */
	public void writeRgb(int red, int green, int blue) throws BaseRecordException;
	public void endElement() throws BaseRecordException;
	public void writeString( String value ) throws BaseRecordException;
	public void writeInt(int intValue) throws BaseRecordException;
	public void writeShort(int intValue) throws BaseRecordException;
	public void writeByte(int intValue) throws BaseRecordException;
	public void writeCount(int intValue) throws BaseRecordException;
	
	public void writeChar(int intValue) throws BaseRecordException;
	public void writeLong(long longValue) throws BaseRecordException;
		
	public void writeDouble(double doubleValue) throws BaseRecordException;
	public void writeBoolean(boolean value) throws BaseRecordException;
	public void writeBytes(byte[] bytestream) throws BaseRecordException;
	public void writeLength(int length) throws BaseRecordException;
	public void writeColor(Color color) throws BaseRecordException;
	public void writeTag(int tag) throws BaseRecordException;
	public void writeFlags(int flags) throws BaseRecordException;
}
