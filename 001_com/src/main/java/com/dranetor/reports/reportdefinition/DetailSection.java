/*
 * Models a detail-area section, whose section code is built from AreaPairKind.detail, 0, true and
 * the section number. saveRecord and loadFields use the same record order: an opening record
 * holding the base section fields, then the base properties, then an empty 8400 record. getWidth
 * chooses between the base width and the multi-column detail width.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.ReportKind;

class DetailSection extends com.dranetor.reports.reportdefinition.Section
{
    /**
     * Used only by load, which fills every field from the archive straight after construction.
     */
    private DetailSection()
    {
        super();
    }

    DetailSection(int sectionNumber, Area area)
    {
        super(new SectionCode(AreaPairKind.detail, 0, true, sectionNumber), area);
    }

    @Override
    void saveRecord(ITslvOutputRecordArchive arc, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
    {
        // The base fields are written inside this opening record, so super.saveRecord must run
        // between startRecord and endRecord.
        arc.startRecord(8309, 3072, 4);

        super.saveRecord(arc, context);
        arc.endRecord();

        super.saveProperties(arc, context);

        // An empty closing record; loadFields requires it after the properties.
        arc.startRecord(8400, 3072, 0);
        arc.endRecord();
    }

    static Section load(ITslvInputRecordArchive arc, ReportDefinitionModel context, Area parentArea)
        throws SaveLoadException, ArchiveException
    {
        DetailSection section = new DetailSection();
        section.loadFields(arc, context, parentArea);
        return section;
    }

    void loadFields(ITslvInputRecordArchive arc, ReportDefinitionModel context, Area parentArea)
        throws SaveLoadException, ArchiveException
    {
        // The parent area is set before the base record is read and must be non-null, though the
        // assert checks this only when assertions are on. The archive must already be inside the
        // opening record, since the base fields are read without loading one first.
        area = parentArea;
        assert area != null;
        super.loadRecord(arc, context);
        arc.skipRestOfRecord();

        super.loadProperties(arc, context);

        arc.loadNextRecord(8400, 3072, 8001);
        arc.skipRestOfRecord();
    }

    @Override
    public int getWidth()
    {
        IReportDefinition reportDef = getReportDefinition();
        assert reportDef != null;

        // Columnar reports use the base width. Other reports use the multi-column detail
        // width when it is non-zero.
        if (reportDef.getReportKind() == ReportKind.columnar)
        {
            return super.getWidth();
        }
        else
        {
            MultiColumnInfo multiColInfo = reportDef.getMultiColumnInfo();
            // getMultiColumnInfo must return non-null for every non-columnar report.
            if (multiColInfo.getDetailWidth() == 0)
            {
                // detail is not repeated
                return super.getWidth();
            }
            else
            {

                // Example: a non-columnar report with a detail width of 2880 returns 2880,
                // whatever the base width is.
                return multiColInfo.getDetailWidth();
            }
        }
    }

    @Override
    String getTypeName()
    {

        // Builds the label from the "SECLDESCDETAILS" resource, filled with the display suffix, in
        // the report definition's locale.
        return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(),
                                                     "SECLDESCDETAILS",
                                                     getDisplaySuffix());
    }

}
