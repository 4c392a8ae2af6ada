package com.dranetor.sdk.occa.report.definition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.document.ReportOptions;
import org.junit.jupiter.api.Test;

/** Report definition objects keep their settings when copied or synced. */
class DefinitionCopyTest
{
    @Test
    void copiedReportOptionsKeepTheReportStyle()
    {
        ReportOptions options = new ReportOptions();
        options.setReportStyle(ReportStyle.table);
        assertSame(ReportStyle.table, ((ReportOptions) options.clone(true)).getReportStyle());
    }
}
