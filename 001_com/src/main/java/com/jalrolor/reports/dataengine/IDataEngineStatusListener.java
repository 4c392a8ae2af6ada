/*
 * Callback interface receiving status changes, group start and end events, and record counts as
 * integer arguments.
 */
package com.jalrolor.reports.dataengine;

public interface IDataEngineStatusListener {
    void onStatusChanged(int first, int second, int third, boolean flag);

    void onGroupStart(int first, int second);

    void onGroupEnd(int first, int second);

    void onRecordCount(int first, int second);
}
