/*
 * Loads the file-header parts of a report definition from a record archive and keeps them in
 * archive order for indexed access. read creates the list bound to its definition and then calls
 * readParts. readParts consumes an opening record holding the part count, that many headers and a
 * closing record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

class ReportDefinitionPartList
{
    // References
    private final ReportDocument2 reportDefinition;

    // State
    private List parts = new ArrayList();

    //
    // Construction
    //

    ReportDefinitionPartList(ReportDocument2 reportDefinition)
    {
        CrystalAssert.check(reportDefinition != null, "Null report definition");
        this.reportDefinition = reportDefinition;
    }

    ReportFileHeader getPart(int index)
    {
        return (ReportFileHeader) this.parts.get(index);
    }

    int getCount()
    {
        return this.parts.size();
    }

    ReportDocument2 getReportDefinition()
    {
        return this.reportDefinition;
    }

    //
    // Persistence
    //

    static ReportDefinitionPartList read(ITslvInputRecordArchive reader, ReportDocument2 rd) throws ArchiveException, SaveLoadException
    {
         ReportDefinitionPartList rdpl = new ReportDefinitionPartList(rd);
         rdpl.readParts(reader);
         return rdpl;
    }

    private void readParts(ITslvInputRecordArchive reader) throws ArchiveException, SaveLoadException
    {
        reader.loadRecord(104, 1792, 101);

        // Read parts
        int count = reader.loadInt32();
        // Only the leading count is taken from the opening record; the rest of the record is
        // discarded so the first header is read from the next record. A count of 0 or less reads
        // no headers.
        reader.skipRestOfRecord();
        for (int c = 0; c < count; ++c)
        {
            ReportFileHeader part = ReportFileHeader.load(reader);
            this.parts.add(part);
        }

        reader.loadRecord(105, 1792, 101);
        reader.skipRestOfRecord();
    }
}
