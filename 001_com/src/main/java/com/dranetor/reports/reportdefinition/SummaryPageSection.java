/*
 * A report-level summary page section, coded under the report area pair with group number 0 and
 * the given kind, and allowed to hold subsections. saveRecord writes an opening record around the
 * base record, then the property records, then an empty closing record. load reads the same
 * sequence back in that order. getTypeName returns a localized label with the display suffix.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;

class SummaryPageSection extends Section
{

    private SummaryPageSection()
    {
    }
    
    SummaryPageSection(int kind, final Area parent)
    {
        // Report-level sections use group number 0.
        super(new SectionCode(AreaPairKind.report, 0, false, kind), parent);
    }

    boolean allowsSubsections()
    {
        return true;
    }
    
    @Override
    void saveRecord(
        final ITslvOutputRecordArchive archive, final ReportDefinitionModel rdm)
        throws SaveLoadException, ArchiveException
    {
        // The opening and closing tags here must match the closing tag that loadFields waits for.
        archive.startRecord(8303, 3072, 4);
        super.saveRecord(archive, rdm);
        archive.endRecord();
        
        super.saveProperties(archive, rdm);
        archive.startRecord(8304, 3072, 0);
        archive.endRecord();        
    }
    
    /** 
     *  Loads a summary page section from the archive.
     **/
    static Section load(
        final ITslvInputRecordArchive archive, final ReportDefinitionModel rdm, final Area parent)
        throws SaveLoadException, ArchiveException
    {
    // The no-arg constructor leaves the instance empty; loadFields fills it.
    SummaryPageSection result = new SummaryPageSection();
    result.loadFields(archive, rdm, parent);
    return result;
    }

    void loadFields(
        final ITslvInputRecordArchive archive, final ReportDefinitionModel rdm, final Area parent)
        throws SaveLoadException, ArchiveException
    {
        this.area = parent;
        assert parent != null;
        super.loadRecord(archive, rdm);
        // Drops whatever the base loadRecord did not read, so that property loading starts at the
        // next record.
        archive.skipRestOfRecord();
        super.loadProperties(archive, rdm);
        // Expects the empty closing record that saveRecord writes last.
        archive.loadNextRecord(8304, 3072, 8001);
        archive.skipRestOfRecord();
    }

	@Override
	String getTypeName()
	{
		return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECLDESCSUMPAGE", getDisplaySuffix());
	}
}
