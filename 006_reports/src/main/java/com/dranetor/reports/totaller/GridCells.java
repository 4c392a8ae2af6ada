package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.GroupElement;

public interface GridCells {
    /**
     * Resolving a group element's name can fail with TotallerException.
     */
    String resolveName(GroupElement ge, int _gn) throws TotallerException;
}
