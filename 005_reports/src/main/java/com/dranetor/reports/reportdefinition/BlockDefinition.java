package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ArchiveException;
import com.dranetor.reports.common.io.RecordReader;
import com.dranetor.reports.common.io.RecordWriter;

public class BlockDefinition extends DefinitionObject
{
	BlockDefinition()
	{
	}

	void writeTo(RecordWriter s)
			throws ReportException, ArchiveException
	{
		// A block is written as a header record 260 holding the base-class state, then its
		// contents, then an empty closing record 261 that marks the end of the block.
		s.startRecord(260, 1792, 1);
		super.writeTo(s);
		s.endRecord();
		writeContents(s);
		s.startRecord(261, 1792, 0);
		s.endRecord();
	}

	/**
	 * Builds an empty block and fills it entirely from the stream.
	 */
	public static BlockDefinition load(RecordReader s, ReportDefinition reportDef)
			throws ReportException, ArchiveException
	{
		BlockDefinition blockDefinition = new BlockDefinition();
		blockDefinition.readFrom(s, reportDef);
		return blockDefinition;
	}

	void readFrom(RecordReader s, ReportDefinition reportDef)
			throws ReportException, ArchiveException
	{
		// Must open 260, then read contents, then 261, mirroring writeTo; the empty 261 record is
		// read only to consume the end marker.
		s.startRecord(260, 1792, 101);
		super.readFrom(s, reportDef);
		s.endRecord();
		readContents(s, reportDef);
		s.startRecord(261, 1792, 101);
		s.endRecord();
	}
}
