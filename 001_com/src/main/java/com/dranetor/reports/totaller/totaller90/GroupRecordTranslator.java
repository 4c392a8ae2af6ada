/*
 * Holds one group's translation settings and stamps them onto ITranslateRecord objects whose index
 * falls in its span. setRange fixes the span and its output numbering, setGroupPath fixes the
 * path, and the other setters supply the first and last values, flag bits and hierarchy levels
 * that applyTo copies. setGroupPath must come before markIndex turns a bit on, because the bit set
 * is sized from the path's group level.
 */
package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.common.FixedSizeBitSet;

class GroupRecordTranslator {
  private com.dranetor.reports.common.GroupPath groupPath = null;
  private int rangeStart = -1;
  private int baseIndex = -1;
  /**
   * Zero until setRange is called, so applyTo rejects every index before then.
   */
  private int rangeLength = 0;
  /**
   * -1 makes applyTo skip setting the level or the row limit; the default 0 does not.
   */
  private int firstValue = 0;
  private int lastValue = 0;
  private boolean hasBits = false;
  private com.dranetor.reports.common.FixedSizeBitSet bitSet = null;

  boolean applyTo(int index, com.dranetor.reports.totaller.ITranslateRecord record) {    
    
    // The span is half-open: rangeStart 10 with length 3 accepts indices 10 to 12.
    if (index < this.rangeStart || index >= this.rangeStart + this.rangeLength) {
      return false;
    }

    // Reset first so flags from an earlier call on the same record do not carry over.
    record.setSuppressed(false);
    record.setVisible(false);
    record.setRepeated(false);
    record.setPath(this.groupPath);

    if (index == this.rangeStart && this.firstValue != -1) {
      record.setVisible(true);
      record.setLevel(this.firstValue);
    }

    // With length 1, the first and last cases both apply to the same index.
    if (index == this.rangeStart + this.rangeLength - 1 && this.lastValue != -1) {
      record.setRepeated(true);
      record.setRowLimit(this.lastValue);
    }

    for (int n = 0; this.hasBits && n < this.bitSet.size(); n++) {
      record.setFlagAt(n, this.bitSet.get(n));
    }

    // rangeStart 10, baseIndex 100 and index 12 give 102.
    record.setIndex((this.baseIndex + (index - this.rangeStart)));
    
    for (int i = 1; i <= this.levels.levelCount(); i++) {
       record.setRange(i, this.levels.levelOf(i));
    }
    return true;
  }

  void setGroupPath(com.dranetor.reports.common.GroupPath groupPath) {
    this.groupPath = groupPath;
    // Earlier bits are then ignored, and the next markIndex with on allocates a fresh set.
    this.hasBits = false;
  }

  void markIndex(int index, boolean on) {
    if (on) {
      if (!this.hasBits) {
        this.hasBits = true;
        this.bitSet = new FixedSizeBitSet(this.groupPath.getGroupLevel());
      }

      this.bitSet.set(index);
    } else if (this.hasBits) {
      this.bitSet.clear(index);
    }
  }

  void setFirstValue(int value) {
    this.firstValue = value;
  }

  void setLastValue(int value) {
    this.lastValue = value;
  }

  /** Marks (or clears) that a new group starts at the given group level. */
  void setNewGroup(int groupLevel, boolean on) {
    markIndex(groupLevel, on);
  }

  private final java.util.Map<Integer, com.dranetor.reports.common.value.CrystalValue> groupValues =
      new java.util.HashMap<Integer, com.dranetor.reports.common.value.CrystalValue>();

  /** Keeps the group value of the record's group at the given level. */
  void setGroupValue(int groupLevel, com.dranetor.reports.common.value.CrystalValue value) {
    groupValues.put(groupLevel, value);
  }

  com.dranetor.reports.common.value.CrystalValue getGroupValue(int groupLevel) {
    return groupValues.get(groupLevel);
  }

  void setRange(int start, int index, int length) {
    this.rangeStart = start;
    this.baseIndex = index;
    this.rangeLength = length;
  }
  private com.dranetor.reports.common.HierarchyLevels levels = com.dranetor.reports.common.HierarchyLevels.EMPTY;
  void addHierarchyLevel(int group, int row) {
    levels = levels.withLevel(group, row);
  }
}
