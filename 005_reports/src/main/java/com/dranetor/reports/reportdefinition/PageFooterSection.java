/*
 * Report section of the page-footer kind, built either for a numbered area or by loading from an
 * archive. Its archived form is a record 147 with the section data, then the section's objects,
 * then an empty record 148 that closes it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.area.AreaKind;
import com.dranetor.reports.common.diagnostics.Assertions;

class PageFooterSection extends ObjectSource
{
	/**
	 * Used only by loadSection; the pair is marked page footer and disabled until readContent
	 * fills it.
	 */
	private PageFooterSection()
	{
		areaPair.setKind(AreaKind.PAGE_FOOTER);
		areaPair.setEnabled(false);
	}
	
	PageFooterSection(int number, Area area)
	{
		super(new AreaPair2(AreaKind.PAGE_FOOTER, 0, false, number), area);
	}
	
	ObjectSource createSection(int number)
	{
		return new PageFooterSection(number, owner);
	}
	
	/**
	 * Page footer sections never split, whatever the arguments.
	 */
	boolean isSplittable(int first, int second)
	{
		return false;
	}
	
	void writeSection(ITslvOutputRecordArchive writer, ReportDocument document)
	  throws ReportException, ArchiveException
	{
		writer.startRecord(147, 1792, 4);
		super.writeSection(writer, document);
		writer.endRecord();
		super.writeObjects(writer, document);
		writer.startRecord(148, 1792, 0);
		writer.endRecord();
	}
	
	static ObjectSource loadSection(ITslvInputRecordArchive reader, ReportDocument document, Area area)
	  throws ReportException, ArchiveException
	{
		PageFooterSection section = new PageFooterSection();
		section.readContent(reader, document, area);
		return section;
	}
	
	void readContent(ITslvInputRecordArchive reader, ReportDocument document, Area area)
	  throws ReportException, ArchiveException
	{
		owner = area;
		// The owner must be set before readSection runs.
		Assertions.check(owner != null);
		super.readSection(reader, document);
		reader.skipRestOfRecord();
		super.readObjects(reader, document);
		reader.loadRecord(148, 1792, 101);
		reader.skipRestOfRecord();
	}
	
	String formatName(String name)
	{
		return ReportDefinitionResources.loadMessage(getDocument().getLocale(), "SECLDESCPAGEFTR", getSectionName(name));
	}

	public String getPrefix()
	{
		return getName();
	}
	
	public String getKindName()
	{
		return ReportDefinitionResources.loadMessage(getDocument().getLocale(), "SECABBRPAGEFTR", getSectionName(null));
	}
}
