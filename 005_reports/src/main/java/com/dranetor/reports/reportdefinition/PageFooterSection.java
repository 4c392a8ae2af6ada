package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ReadException;
import com.dranetor.reports.common.archive.ReportEventListener;
import com.dranetor.reports.common.archive.ReportInputStream;
import com.dranetor.reports.common.area.AreaKind;
import com.dranetor.reports.common.debug.Assert;

/**
 * Page footer section. It is written as a header record, its objects, and then an empty closing
 * record 148.
 */
class PageFooterSection extends ObjectSource
{
	/**
	 * Used only by loadSection. The owning area is assigned later, in readContent.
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
	 * Page footer sections never split.
	 */
	boolean isSplittable(int first, int second)
	{
		return false;
	}
	
	void writeSection(ReportEventListener writer, ReportDocument document)
	  throws ReportException, ReadException
	{
		writer.startRecord(147, 1792, 4);
		super.writeSection(writer, document);
		writer.endRecord();
		super.writeObjects(writer, document);
		writer.startRecord(148, 1792, 0);
		writer.endRecord();
	}
	
	static ObjectSource loadSection(ReportInputStream reader, ReportDocument document, Area area)
	  throws ReportException, ReadException
	{
		PageFooterSection section = new PageFooterSection();
		section.readContent(reader, document, area);
		return section;
	}
	
	void readContent(ReportInputStream reader, ReportDocument document, Area area)
	  throws ReportException, ReadException
	{
		owner = area;
		Assert.isTrue(owner != null);
		super.readSection(reader, document);
		// Closes the section record before the objects are read. Its start is not read here, so
		// the reader must already be inside that record.
		reader.endRecord();
		super.readObjects(reader, document);
		reader.startRecord(148, 1792, 101);
		reader.endRecord();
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
