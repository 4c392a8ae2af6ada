/*
 * Exposes the report context and its format to code holding a page.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportContext;

public abstract interface RtfPageSource
{
    ReportContext getContext();

    ReportContext.Format getContextFormat();

}
