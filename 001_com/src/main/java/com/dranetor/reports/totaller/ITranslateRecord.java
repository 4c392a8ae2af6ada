/*
 * A setter-only target for a record's translation: suppression, visibility, level, repetition, row
 * limit, group path, per-index flags, index and range.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.GroupPath;

public interface ITranslateRecord {
    void setSuppressed(boolean suppressed);

    void setVisible(boolean visible);

    void setLevel(int level);

    void setRepeated(boolean repeated);

    void setRowLimit(int limit);

    void setPath(GroupPath path);

    void setFlagAt(int index, boolean flag);

    void setIndex(int index);

    void setRange(int start, int end);
}
