/*
 * Declares cloneable feedback on a report that exposes only getters: the report name, missing
 * tables and field mapping feedbacks for unmapped fields.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.Strings;

public interface IVerifyDatabaseFeedback extends IClone {
    String getReportName();

    Strings getMissingTables();

    FieldMappingFeedbacks getUnmappedFieldInfos();
}
