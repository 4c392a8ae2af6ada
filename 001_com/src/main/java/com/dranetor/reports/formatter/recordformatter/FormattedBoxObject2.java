/*
 * Subclass that only adds a public constructor to FormattedBoxObject and passes the box definition
 * and report-to-pixel ratio straight to the parent.
 */
package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.reportdefinition.BoxObject;

/**
 * FormattedBoxObject with a public constructor
 */
class FormattedBoxObject2 extends FormattedBoxObject {
    public FormattedBoxObject2(final BoxObject iBoxObject, final TwipSize iReportToPixelRatio) {
        super(iBoxObject, iReportToPixelRatio);
    }

}
