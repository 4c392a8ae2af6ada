/*
 * Contract for reading a nested record archive. readRecordHeader or expectRecord enters the next
 * child record, and the typed read methods consume its fields in order, each given a tag name.
 * endRecord or skipRecord returns to the parent. getVersion reports the version the reader was
 * built for.
 */
package com.dranetor.reports.common.records;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.Map;

public interface RecordReader3
{		
	int getVersion();
		
	public void close() throws BaseRecordException;
	public Range expectRecord(ElementKey expected) throws BaseRecordException;

	/**
	 * Fills the given Range, makes the next child record current and returns its key.
	 */
	public ElementKey	readRecordHeader(Range range) throws BaseRecordException;	
	
	public void endRecord() throws BaseRecordException;
	public int countChildren( ElementKey key ) throws BaseRecordException;
	public void skipRecord() throws BaseRecordException;
	public String readString(String tag) throws BaseRecordException;
	public int readShort(String tag) throws BaseRecordException;
	public int readInt(String tag) throws BaseRecordException;
	public int readCount(String tag) throws BaseRecordException;
	public int readFlags(String tag) throws BaseRecordException;
	public int readTag(String tag) throws BaseRecordException;
	public long readLong(String tag) throws BaseRecordException;
	public double readDouble(String tag) throws BaseRecordException;
	public boolean readBoolean(String tag) throws BaseRecordException;
	public byte[] readBytes(String tag) throws BaseRecordException;
	/**
	 * The table maps stored text to Integer codes; text not found in it is read as a plain number.
	 */
	public int readMappedInt(String tag, Map table ) throws BaseRecordException;
	public Value readValue(String tag, ValueType target ) throws BaseRecordException;
	public Color readColor( String tag ) throws BaseRecordException;
	
	public int readIndex(String tag) throws BaseRecordException;
	public int readCode(String tag) throws BaseRecordException;
}
