/*
 * Gives spilled value grid code access to the report definition it was built with. It loads and
 * saves field definitions through the definition's field manager, maps crosstabs and data sources
 * to and from their indexes, and looks up grid objects by index. The grid manager is a settable
 * slot that stays null until setGridManager is called. The spillable flag is fixed at
 * construction.
 */
package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.filemanagement.ILEInput;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.totaller.ISpilledValueGridManager;

import java.io.IOException;

/**
 * Attribute collector for SpilledValueGrids.
 * 
 */

public class SpilledValueGridInfo
{
    private IReportDefinition reportDefinition = null;
    private ISpilledValueGridManager gridManager = null;
    /**
     * Final and set once by the constructor; isSpillable reports it.
     */
    private final boolean spillable;

    /**
   • Constructor from an instance of a IReportDefinition.
   • @param reportDefinition  - An instance which implements IReportDefinition which allows access to the fields, DataSources, and GridObjects.
   */

    public SpilledValueGridInfo(IReportDefinition reportDefinition, boolean spillable)
    {
        this.reportDefinition = reportDefinition;
        this.spillable = spillable;
    }


    public void setGridManager(ISpilledValueGridManager aGridManager)
    {
        gridManager = aGridManager;
    }

    public ISpilledValueGridManager getGridManager()
    {
        return gridManager;
    }

    public FieldDefinition readField(ILEInput input)
        throws SaveLoadException, ArchiveException
    {
        // Reads from the input's current position, so the caller must have the stream positioned
        // at a saved field definition.
        return reportDefinition.getFieldManager().loadFieldDefinition(input);
    }

    public GridObject getGridObject(short index)
    {
        return reportDefinition.getGridObject(index);
    }

    public void writeField(FieldDefinition field, LEBufferedRandomAccessFile raf)
        throws IOException
    {
        // Writes through the same field manager that readField loads with.
        reportDefinition.getFieldManager().saveFieldDefinition(field, raf);
    }


    public int getCrossTabIndex(CrossTabObject cross)
    {
        // The index is the one the report definition assigns to this crosstab among its objects.
        return reportDefinition.getObjectIndex(cross);
    }

    public int getDataSourceIndex(IDataSource dataSource)
    {
        // This and getDataSource use the same data source manager, so an index from indexOf can be
        // passed to getDataSource to get the data source back.
        return reportDefinition.getReportDocument().getDataSourceManager().indexOf(dataSource);
    }

    public IDataSource getDataSource(int index)
    {
        return reportDefinition.getReportDocument().getDataSourceManager().getDataSource(index);
    }

    /**
     * @return true if this grid value manager is spillable, false otherwise
     */
    public boolean isSpillable()
    {
        return this.spillable;
    }

}
