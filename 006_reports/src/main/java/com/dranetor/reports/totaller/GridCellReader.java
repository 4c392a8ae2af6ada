/*
 * Declares how totals grids are read from a DataStream and then maintained. It creates a Grid for
 * an object at given coordinates, creates CellValue results along a GridAxis and builds totals
 * into a FieldSummary. It then inserts and adds totals, resizes a Grid, applies results to it,
 * refreshes it, hides or shows it, and disposes of it.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.DataStream;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.totaller.summary2.CellInfo;
import com.dranetor.reports.totaller.summary2.FieldSummary;

public interface GridCellReader {

    Grid createTotals(GridObject rgb, int x, int y, DataStream io) throws ReportException;

    CellValue createResult(DataStream io, GridAxis axis, int index) throws ReportException;

    void buildTotals(DataStream io, FieldSummary fs) throws TotallerException;

    void insertTotal(Grid grid, CellInfo ci, int width);

    void addTotal(Grid grid, CellInfo ci, int width);

    void resize(Grid grid, int x, int y);

    void applyResult(Grid grid, int x, int y, CellValue result);


    void refresh(Grid grid);

    void setVisible(Grid grid, boolean hide);

    void dispose(Grid grid);

}
