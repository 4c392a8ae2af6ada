package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.ReportObjectBase;

public interface CellValue {
    int getStart();

    int getEnd();

    boolean isComplete();

    /**
     * Only matching can fail, with TotallerException.
     */
    boolean matches(ReportObjectBase rob) throws TotallerException;

    boolean isEmpty();
}
