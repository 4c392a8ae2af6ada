/*
 * Fills ITranslateRecord objects for one contiguous range of record numbers, all sharing a single
 * group path. Callers set the path, range, start and end levels, summary bits and hierarchy
 * levels, then call fillRecord per record number. fillRecord returns false and leaves the record
 * alone when the number falls outside the range.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.FixedSizeBitSet;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.HierarchyLevels;
import com.jalrolor.reports.totaller.ITranslateRecord;

/*package*/class RangeRecordFiller {
	private GroupPath path = null;
	private int start = -1;
	private int recordStart = -1;
	private int count = 0;
	private int startValue = 0;
	private int endValue = 0;
	private boolean hasBits = false;
	private FixedSizeBitSet bits = null;

	/*package*/boolean fillRecord(int recordNumber,
			ITranslateRecord translateRecord) {
		// The range is half-open: with start 10 and count 3, records 10, 11 and 12 are handled.
		// Record 11 gets record index recordStart + 1.
		if (recordNumber >= start && recordNumber < start + count) {
			int i;
			translateRecord.setSuppressed(false);
			translateRecord.setSummariesReady(false);
			translateRecord.setInGroupHeader(false);
			translateRecord.setGroupPath(this.path);
			// A start or end value of -1 disables the flags on the first or last record of the
			// range respectively.
			if (recordNumber == start && startValue != -1) {
				translateRecord.setSummariesReady(true);
				translateRecord.setLevel(startValue);
			}
			if (recordNumber == start + count - 1 && endValue != -1) {
				translateRecord.setInGroupHeader(true);
				translateRecord.setGroupLevel(endValue);
			}
			for (i = 0; hasBits && i < bits.getSize(); i++) {
				translateRecord.setSummaryFlag(i, bits.isSet(i));
			}
			translateRecord.setRecordIndex(recordStart
					+ (recordNumber - this.start));
			for (i = 1; i <= levels.getCount(); i++) {
				translateRecord.addHierarchyLevel(i, levels.getLevel(i));
			}
			return true;
		}
		return false;
	}

	/*package*/void setPath(GroupPath path) {
		// A new path discards the flag that bits were set, so the next setBit(true) allocates a
		// fresh bit set sized to the new path's length.
		this.path = path;
		hasBits = false;
	}

	/*package*/void setBit(int index, boolean on) {
		if (on) {
			if (!hasBits) {
				hasBits = true;
				bits = new FixedSizeBitSet(path.getLength());
			}
			bits.set(index);
		} else {
			bits.clear(index);
		}
	}

	/*package*/void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	/*package*/void setEndValue(int endValue) {
		this.endValue = endValue;
	}

	/*package*/void setRange(int start, int recordStart, int count) {
		this.start = start;
		this.recordStart = recordStart;
		this.count = count;
	}

	private HierarchyLevels levels = HierarchyLevels.EMPTY;

	/*package*/void addLevel(int level, int value) {
		// Replaces levels with a new HierarchyLevels from withLevel instead of changing the
		// current one.
		levels = levels.withLevel(level, value);
	}
}
