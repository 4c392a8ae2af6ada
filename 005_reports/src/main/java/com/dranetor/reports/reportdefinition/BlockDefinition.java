/*
 * Serializes a block definition as a bracketing pair of records: an opening record 260 holding the
 * base DefinitionObject data, then the contents, then an empty closing record 261. readFrom
 * consumes the same sequence, so the two methods must change together.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class BlockDefinition extends DefinitionObject
{
	BlockDefinition()
	{
	}

	void writeTo(ITslvOutputRecordArchive s)
			throws ReportException, ArchiveException
	{
		s.startRecord(260, 1792, 1);
		super.writeTo(s);
		s.endRecord();
		writeContents(s);
		s.startRecord(261, 1792, 0);
		s.endRecord();
	}

	public static BlockDefinition load(ITslvInputRecordArchive s, ReportDefinition reportDef)
			throws ReportException, ArchiveException
	{
		BlockDefinition blockDefinition = new BlockDefinition();
		blockDefinition.readFrom(s, reportDef);
		return blockDefinition;
	}

	void readFrom(ITslvInputRecordArchive s, ReportDefinition reportDef)
			throws ReportException, ArchiveException
	{
		s.loadRecord(260, 1792, 101);
		super.readFrom(s, reportDef);
		// Discards any trailing fields of record 260 beyond what the base class read, so
		// readContents starts at the next record.
		s.skipRestOfRecord();
		readContents(s, reportDef);
		s.loadRecord(261, 1792, 101);
		s.skipRestOfRecord();
	}
}
