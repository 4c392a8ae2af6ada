/*
 * Declares setters for a totals entry's visible, enabled and sorted flags, its state, its index,
 * its GroupPath area, its count, its row and column range, and any flag chosen by number.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.GroupPath;

public interface TotalsFlags {
    void setVisibleFlag(boolean flag);

    void setEnabled(boolean flag);

    void setState(int state);

    void setSorted(boolean flag);

    void setIndexValue(int index);

    void setArea(GroupPath fv);

    void setFlag(int flag, boolean set);

    void setCount(int num);

    void setRange(int row, int col);
}
