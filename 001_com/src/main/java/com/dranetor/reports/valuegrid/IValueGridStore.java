/*
 * Writes a value grid into random-access storage, returning a long, and reads a grid back from
 * storage.
 */
package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;

import java.io.IOException;

public interface IValueGridStore 
{
    public long storeValueGrid(DataRandomAccessStorage dataStorage, IValueGrid valueGrid)
    throws IOException;
    
    public IValueGrid loadValueGrid(DataRandomAccessStorage dataStorage)
    throws IOException;
    
}
