/*
 * Declares a writer that is given a GridCell context, a level, an offset, a mode, dimensions and a
 * source object. It writes a header and a body to a DataStream, and it writes totals for a Grid
 * either through its own target or to a given stream. It also reads a header and totals back into
 * a Grid for a GridRequest, and it exposes the offset, level, mark, flags, index and tally it
 * holds.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.io.DataStream;
import com.dranetor.reports.common.io.FileStore;
import com.jalrolor.reports.reportdefinition.GridObject;

import java.io.IOException;

public interface GridCellWriter {
    void setContext(GridCell ctx);

    void setLevel(int lvl);

    void setOffset(long off);

    void setMode(int mode);

    void setDimensions(int _libIndex, int w, int h, int flag, int i);

    void writeHeader(DataStream os);

    void setAttributes(FileStore _fs)
            throws TotallerException;

    void write(DataStream os) throws TotallerException;

    long getOffsetValue();

    int getLevelValue();

    long getMark();

    int getFlags();

    int getIndex();

    int getTally();

    void flush();

    void setSource(GridObject rgb);

    void addTotals(GridRequest rtl, Grid _dir, int x, int _y)
            throws TotallerException;

    void writeTotals(Grid _dir) throws TotallerException, IOException;

    void writeTotalsTo(Grid _dir, DataStream dest)
            throws TotallerException, IOException;

    void readHeader(DataStream stream) throws TotallerException;

    Grid readTotals(GridRequest _x)
            throws TotallerException;
}
