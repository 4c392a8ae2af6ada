/*
 * Models a horizontal guideline, which saves and loads as an opening 8938 record holding the base
 * fields, then the base connections, then an empty 8939 record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

class HorizontalGuideline extends com.dranetor.reports.reportdefinition.Guideline
{

    HorizontalGuideline()
    {
        super();
    }

    HorizontalGuideline(RulerDefinition.Horizontal ruler)
    {
        // Delegates with a position of -1.
        this(ruler, -1);
    }

    HorizontalGuideline(RulerDefinition.Horizontal ruler, int position)
    {
        super(ruler, position);
    }

    @Override
    public boolean isHorizontal()
    {

        return true;
    }

    @Override
    void saveRecord(ITslvOutputRecordArchive arc, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
    {
        arc.startRecord(8938, 3072, 1);
        // The base fields go inside the opening record, so this call must stay between startRecord
        // and endRecord.
        super.saveRecord(arc, context);
        arc.endRecord();

        super.saveConnections(arc, context);

        arc.startRecord(8939, 3072, 0);
        arc.endRecord();
    }

    @Override
    void loadRecord(ITslvInputRecordArchive arc, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
    {
        // Reads in exactly the order saveRecord writes. skipRestOfRecord discards any data the
        // base loader leaves unread, so the next read starts at the connections.
        arc.loadNextRecord(8938, 3072, 8001);
        super.loadRecord(arc, context);
        arc.skipRestOfRecord();

        super.loadConnections(arc, context);

        arc.loadNextRecord(8939, 3072, 8001);
        arc.skipRestOfRecord();
    }

}
