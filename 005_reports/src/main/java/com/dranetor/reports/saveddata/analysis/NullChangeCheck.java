package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.reportdefinition.ReportObjectBase;

import java.util.List;

/**
 * grid item holder which has no data and always reports true for hasChanged.
 */
class NullChangeCheck extends GridItem {

    /**
     * Always true, so callers always treat this item as changed and refresh it.
     */
    boolean hasChanged(ReportObjectBase reportObjectBase, List statusChangeList) {
        return true;
    }

    boolean needsRewrite(ReportObjectBase currentObject, List statusChangeList) {
        return true;
    }

    /**
     * Nothing to load; this item keeps no state.
     */
    void load(ReportObjectBase reportObjectBase) {
    }
}
