/*
 * A guideline whose top and bottom extents can be pinned by two stored values, gotoValue for the
 * top and intValue for the bottom, with zero in either meaning the extent inherited from Guideline
 * applies. getContentTop reads through getTopExtent, so it follows the pinned top too. Both values
 * are saved between the base guideline fields and the connections, and loadRecord has to read the
 * records in exactly the order saveRecord writes them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

// Referenced classes of package com.dranetor.reports.reportdefinition:
//            Guideline, RulerDefinition, ReportDefinitionModel

class OffsetGuideline extends Guideline
{

    /**
     * Both overrides start at zero, so both extents fall back to the base guideline until a value
     * is set.
     */
    OffsetGuideline()
    {
        gotoValue = 0;
        intValue = 0;
    }

    OffsetGuideline(RulerDefinition.Vertical vertical)
    {
        this(vertical, -1);
    }

    OffsetGuideline(RulerDefinition.Vertical vertical, int i)
    {
        super(vertical, i);
        gotoValue = 0;
        intValue = 0;
    }

    public boolean isOffset()
    {
        return true;
    }

    @Override
    int getTopExtent()
    {
        // Zero counts as unset: a gotoValue of 240 returns 240, while a gotoValue of 0 returns
        // Guideline's own top extent.
        if(gotoValue != 0)
            return gotoValue;
        else
            return super.getTopExtent();
    }

    @Override
    int getBottomExtent()
    {
        // Same rule for the bottom: any non-zero intValue replaces the inherited bottom extent.
        if(intValue != 0)
            return intValue;
        else
            return super.getBottomExtent();
    }

    /**
     * The top this guideline's connected content needs (its goto value when set).
     */
    int getContentTop()
    {
        return getTopExtent();
    }

    /**
     * Moves the guideline to the space its connected content needs (both extents taken from the
     * connected objects).
     */
    void fitToContent()
    {
        canGrow();
    }

    int getGotoValue()
    {
        return gotoValue;
    }

    void setGotoValue(int i)
    {
        gotoValue = i;
    }

    int getIntValue()
    {
        return intValue;
    }

    void setIntValue(int i)
    {
        intValue = i;
    }

    @Override
    void saveRecord(ITslvOutputRecordArchive archive, ReportDefinitionModel model)
        throws SaveLoadException, ArchiveException
    {
        // Layout: one record with the base fields followed by the two int32 values, then the
        // connections, then an empty closing record.
        archive.startRecord(8936, 3072, 1);
        super.saveRecord(archive, model);
        archive.storeInt32(gotoValue);
        archive.storeInt32(intValue);
        archive.endRecord();
        super.saveConnections(archive, model);
        archive.startRecord(8937, 3072, 0);
        archive.endRecord();
    }

    @Override
    void loadRecord(ITslvInputRecordArchive archive, ReportDefinitionModel model)
        throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord(8936, 3072, 8001);
        super.loadRecord(archive, model);
        gotoValue = archive.loadInt32();
        intValue = archive.loadInt32();
        // Skips whatever is left in the record after the two values, so the next read starts at
        // the connections.
        archive.skipRestOfRecord();
        super.loadConnections(archive, model);
        // Consumes the empty closing record that saveRecord writes last.
        archive.loadNextRecord(8937, 3072, 8001);
        archive.skipRestOfRecord();
    }

    private int gotoValue;
    private int intValue;
}
