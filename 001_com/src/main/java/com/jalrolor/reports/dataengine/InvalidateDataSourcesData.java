/*
 * Change data that carries a report document in a public field set by the constructor.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.ChangeData;
import com.jalrolor.reports.reportdefinition.ReportDocument;

public class InvalidateDataSourcesData extends ChangeData {
    public ReportDocument document;

    public InvalidateDataSourcesData(ReportDocument reportDocument) {
        this.document = reportDocument;
    }
}
