/*
 * Holds a subreport's name and whether it is on demand, both fixed at construction.
 */
package com.torvevia.reports.reportdatainterface;

public class SubreportInfo
{
    private final String name;
    private final boolean onDemand;

    public SubreportInfo(String subreportName, boolean isOnDemand)
    {
        this.name = subreportName;
        this.onDemand = isOnDemand;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isOnDemand()
    {
        return this.onDemand;
    }
}
