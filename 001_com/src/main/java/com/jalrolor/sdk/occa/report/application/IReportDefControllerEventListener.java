/*
 * Listener contract for report definition changes, with paired before and after callbacks for
 * adding, changing, removing and moving, plus a bound-change callback; only onChanged may throw a
 * ReportSDKException.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.EventListener;

interface IReportDefControllerEventListener extends EventListener
{
    void onAdded(ReportDefEvent reportDEFevent);
    void onAdding(ReportDefEvent reportDEFevent);
    void onChanged(ReportDefEvent reportDEFevent) throws ReportSDKException;
    void onChanging(ReportDefEvent reportDEFevent);
    void onObjectBoundChanged(ReportDefEvent reportDEFevent);
    void onRemoved(ReportDefEvent reportDEFevent);
    void onRemoving(ReportDefEvent reportDEFevent);
    void onMoving(ReportDefEvent reportDEFevent);
    void onMoved(ReportDefEvent reportDEFevent);
}
