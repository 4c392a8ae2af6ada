/*
 * Holds a section's start and length both as two ints and as a TwipPoint, keeping the three in
 * step whenever either is set, and writes or reads the two ints in one record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

class SectionFormat extends FormatAdapter {
	private Formatting owner = null;

	private int start = 0;

	private int length = 0;

	private TwipPoint range;

	private SectionFormat() {
		super();
	}

	SectionFormat(Formatting section, TwipPoint range) {
		super();

		this.owner = section;
		// A null range leaves start and length at 0 and the range null, so getOffset returns null
		// until an offset is set.
		if (range != null) {
			start = range.start;
			length = range.length;
			this.range = range;
		}
	}

	boolean isSection() {
		return true;
	}

	Formatting getSection() {
		return owner;
	}

	void setSection(Formatting section) {
		owner = section;
	}

	TwipPoint getOffset() {
		return range;
	}

	void setOffset(TwipPoint range) {
		// Unlike the constructor, this method needs a non-null range.
		start = range.start;
		length = range.length;
		this.range = range;
	}

	void copyFrom(FormatAdapter from) {
		Assertions.check(from instanceof SectionFormat);

		setOffset(from.getOffset());
	}

	void setStart(int newStart) {
		start = newStart;
		// Each setter rebuilds the point from both ints, so the range always reflects the latest
		// start and length.
		range = new TwipPoint(start, length);
	}

	void setLength(int newLength) {
		length = newLength;
		range = new TwipPoint(start, length);
	}

	void write(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
		writer.startRecord(190, 1792, 1);
		writer.storeInt32(start);
		writer.storeInt32(length);
		writer.endRecord();
	}

	void readFrom(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
		start = reader.loadInt32();
		length = reader.loadInt32();

		// Negative stored values are clamped to 0. For example, a stored start of -5 with a length
		// of 120 loads as start 0 and length 120.
		if (start < 0) {
			start = 0;
		}
		if (length < 0) {
			length = 0;
		}

		range = new TwipPoint(start, length);
		reader.skipRestOfRecord();
	}

	static FormatAdapter read(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
		// The section owner is not part of the record, so it stays null until setSection is
		// called.
		SectionFormat format = new SectionFormat();
		format.readFrom(reader);
		return format;
	}

}
