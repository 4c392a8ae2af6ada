/*
 * Options for a data source refresh; each constant carries a label, and toString returns that
 * label instead of the constant name.
 */
package com.dranetor.reports.datalayer;

public enum ExecuteOptions {
    ForceRefresh("Refresh"),
    ForceRecycle("Recycle");

    public static ExecuteOptions[] getAll() {
        return values().clone();
    }

    private final String label;
    private ExecuteOptions(String label)
    {
        this.label = label;
    }
    @Override
    public String toString()
    {
        return label;
    }

}
