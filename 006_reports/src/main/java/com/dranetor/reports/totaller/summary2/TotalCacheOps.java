/*
 * Declares the cache operations the totaller uses: persisting entries with readEntries and
 * writeEntries, keeping the entry count, finding and registering grid cells per request, and
 * dropping one field's entries or all of them.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.buffer.DataReader;
import com.dranetor.reports.common.io.DataStream;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridRequest;
import com.dranetor.reports.totaller.TotallerException;

interface TotalCacheOps
{
    void readEntries(DataReader in) throws TotallerException;

    void writeEntries(DataStream out) throws TotallerException;

    void finish();

    void setEntryCount(int value);

    int getEntryCount();

    EnginePosition locate(GridRequest source) throws TotallerException;

    void setCell(GridRequest source, Grid cell, int index, int cellPosition) throws TotallerException;

    void removeField(GridObject field);

    void clear();
}
