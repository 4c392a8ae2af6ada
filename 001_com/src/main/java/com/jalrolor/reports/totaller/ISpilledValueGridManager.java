/*
 * Declares a store that maps IValueGridMapKey to IGridFieldValues through put and get. It is
 * configured by an int threshold and a long byte limit and reports its counts as int values and
 * its spilled bytes and file position as long values. Its file methods take
 * LEBufferedRandomAccessFile or LEDataInputStream arguments. put, get, getKeys, writeTo, readFrom,
 * loadFrom, spill and spillTo declare TotallerException, and spill and spillTo also declare
 * IOException.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;

import java.io.IOException;
import java.util.Collection;

public interface ISpilledValueGridManager
{
	void setTotaller(ITotaller totaller);
	void setSpillThreshold(int maxCount);
	void setSpillLimit(long maxBytes);
	void discard(int recordIndex);
	
	int getRecordCount();
	
	void addGrid(GridObject go);
	/**
	 * Takes two axis offsets followed by three counts.
	 */
	void addRange(int rowAxisOffset, int colAxisOffset, int nGroupFieldValues, int nRGroupOffsets, int nCGroupOffsets);
	
	void put(IValueGridMapKey key, IGridFieldValues gfv, int recordOffset, int gridDefinitionOffset) throws TotallerException;
	
	IGridFieldValues get(IValueGridMapKey key) throws TotallerException;

	/**
	 * Each returned ValueGridKey holds a final row index and a final column index.
	 */
	Collection<ValueGridKey> getKeys(IDataSource dataSource) throws TotallerException;
		
	int getSpilledCount();
	long getSpilledBytes();
	int getSpillCount();
	int getCachedCount();
		
	void writeTo(LEBufferedRandomAccessFile lEDataOutputStream) throws TotallerException;
	void readFrom(LEDataInputStream lEDataInputStream) throws TotallerException;
	
	long getFilePosition();
	
	void attachFile(LEBufferedRandomAccessFile file);
	
	void loadFrom(LEBufferedRandomAccessFile lELERandomFile)throws TotallerException;
	
	void flush();

	void spillTo(IGridFieldValues gfv, LEBufferedRandomAccessFile lELERandomFile) throws TotallerException, IOException;
	
	void spill(IGridFieldValues currentFieldValues) throws TotallerException, IOException;

}
