package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldSourceKind;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.util.List;

/**
 * Base class of classes that return and parse the grid field format info.
 */
abstract class GridSpec
{
    /**
     * Set only by forType(), so specs created there always carry the type they were chosen for.
     */
    private FieldSourceKind gridType = null;

    /**
     * Implemented by derived class to compare the stored spec with the grid.
     * @param boi The grid report object to compare with.
     * @param lAliases List of aliases used when comparing fields.
     * @return True if the grid definition differs from the stored spec.
     */
    abstract boolean matches(ReportPartBase boi, List lAliases);


    /**
     * Implemented by derived class to tell whether an update is required.
     * @param boi The grid report object to compare with.
     * @param lAliases List of aliases used when comparing fields.
     * @return True if an update is required.
     */
    abstract boolean needsUpdate(ReportPartBase boi, List lAliases);

    /** Implemented by derived classes to initialize the grid spec from an existing
     * object.
     * @param boi The report object to initialize from.
     */
    abstract void initFrom(ReportPartBase boi);

    /**
     * @return <i>true</i> if grid contains a special layout field.
     */
    boolean hasSpecialLayout()
    {
        return false;
    }

    /** Is this grid pivoted? */
    boolean isPivoted()
    {
        return false;
    }

    /** Open access to the grid type */
    FieldSourceKind getGridType()
    {
        return this.gridType;
    }

    /**
     * @return the grid type specific class which derives from GridSpec, or null for an unknown type.
     * @param gt The grid type.
     */
    private static GridSpec forType(FieldSourceKind gt)
    {
        GridSpec gs = null;
        switch (gt.getCode())
        {
        case 0 :
            {
                gs = new ValueSortSaveData();
                break;
            }
        case 1 :
            {
                gs = new SimpleGrid();
                break;
            }
        case 2 :
            {
                gs = new SummarySortSaveData();
                break;
            }
        case 3 :
            {
                gs = new DefaultSaveData();
                break;
            }
        default :
            {
                break;
            }
        }
        if (gs != null)
        {
            gs.gridType = gt;
        }
        return gs;
    }

    /**
     * Factory function - dispatches grid spec extraction to derived object type.
     * @param boi The report object of the grid.
     * @return Initialized instance of derived object.
     */
    static GridSpec forGrid(ReportPartBase boi)
    {
        // An unknown format yields null from forType(), so the next call throws
        // NullPointerException.
        GridSpec gs = GridSpec.forType(boi.getFormat());

        gs.initFrom(boi);

        return gs;
    }

    /**
     * Writes empty 0x52 and 0x53 records that subclasses write their data after; readFields()
     * expects the same pair.
     */
    protected void writeTo(ITslvOutputRecordArchive sink, IReportDefinition fc)
        throws ReportException
    {
        sink.startRecord(0x52, 1793, (int)0);
        sink.endRecord();

        sink.startRecord(0x53, 1793, (int)0);
        sink.endRecord();
    }

    public static GridSpec read(ITslvInputRecordArchive source, IReportDefinition fc, FieldSourceKind gt, ReportPartBase boi)
        throws ReportException
    {
        FieldSourceKind ot = boi.getFormat();
        // The saved type must equal the grid's current format, since the spec layout depends on
        // the type.
        if (ot != gt)
        {
            throw new ReportException(SavedDataResources.getFactory(), "GridItemDoesNotMatchGridType");
        }
        GridSpec gs = forType(ot);
        gs.readFields(source, fc, boi);
        return gs;
    }

    protected void readFields(ITslvInputRecordArchive source, IReportDefinition fc, ReportPartBase boi)
        throws ReportException
    {
        source.loadRecord(0x52, 1793, 2);
        source.skipRestOfRecord();
        source.loadRecord(0x53, 1793, 2);
        source.skipRestOfRecord();
    }
}
