package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assert;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * start and length are kept in step with range, and each setter rebuilds range from both.
 */
class SectionFormat extends FormatAdapter {
	private Formatting owner = null;

	private int start = 0;

	private int length = 0;

	private FormatState range;

	private SectionFormat() {
		super();
	}

	SectionFormat(Formatting section, FormatState range) {
		super();

		this.owner = section;
		// A null range leaves start and length at 0 and range null.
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

	FormatState getOffset() {
		return range;
	}

	/**
	 * range must not be null.
	 */
	void setOffset(FormatState range) {
		start = range.start;
		length = range.length;
		this.range = range;
	}

	void copyFrom(FormatAdapter from) {
		// Only another SectionFormat can be copied, and only its offset. The owner section is not
		// copied.
		Assert.isTrue(from instanceof SectionFormat);

		setOffset(from.getOffset());
	}

	void setStart(int newStart) {
		start = newStart;
		range = new FormatState(start, length);
	}

	void setLength(int newLength) {
		length = newLength;
		range = new FormatState(start, length);
	}

	void write(BinaryWriter writer) throws ReportException, SerializationException {
		// Start, then length. readFrom reads them in this order.
		writer.startRecord(190, 1792, 1);
		writer.writeInt32(start);
		writer.writeInt32(length);
		writer.endRecord();
	}

	void readFrom(BinaryReader reader) throws ReportException, SerializationException {
		start = reader.readInt32();
		length = reader.readInt32();

		// Negative values from the stream are clamped to 0, so start -5 becomes 0.
		if (start < 0) {
			start = 0;
		}
		if (length < 0) {
			length = 0;
		}

		range = new FormatState(start, length);
		reader.finishRecord();
	}

	static FormatAdapter read(BinaryReader reader) throws ReportException, SerializationException {
		SectionFormat format = new SectionFormat();
		format.readFrom(reader);
		return format;
	}

}
