package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * A <code>SectionContainer</code> holds objects that belong to a
 * section and provides read and write functionality.
 *
 * 
 */
public class SectionContainer extends SectionContainerBase
{
	SectionContainer() 
	{
		super();
	}
	
	
	/**
	 * The layout is: a header record holding the base content, then the children, then an empty
	 * record of tag 261 that marks the end. readContent expects the same order.
	 */
	void writeContent( ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
	{
		writer.startRecord( 260, 1792, 1);
	
		super.writeContent( writer);
	
		writer.endRecord();
	
		writeChildren( writer);
	
		writer.startRecord( 261, 1792, 0);
	
		writer.endRecord();
	}


	/**
	 * Factory method to read a <code>SectionContainer</code>.
	 * 
	 * @param f The file to read from.
	 * @param rd The report data.
	 * @return A <code>SectionContainer</code>.
	 * @throws ReportException
	 * @throws ArchiveException
	 */
	public static SectionContainer readSection( ITslvInputRecordArchive f,
											com.jalrolor.reports.reportdefinition.IReportDefinition rd)
								throws ReportException, ArchiveException
	{
		SectionContainer sc = new SectionContainer();
	
		sc.readContent( f, rd);
	
		return sc;
	}


	void readContent( ITslvInputRecordArchive f, com.jalrolor.reports.reportdefinition.IReportDefinition rd) throws ReportException, ArchiveException
	{
		f.loadRecord(	  260
			, 1792
			, 101);
	
		super.readContent( f, rd);
	
		f.skipRestOfRecord();
	
		// Children are read between the header record and the end record, matching writeContent.
		readChildren( f, rd);
	
		f.loadRecord(	  261
			, 1792
			, 101);
		f.skipRestOfRecord();
	}
	
}
