/*
 * Holds a pair of public integers that both start at -1.
 */
package com.dranetor.reports.reportdefinition;

public class DrillDownInfo
{

    public int first;
    public int second;

    public DrillDownInfo()
    {
        first = -1;
        second = -1;
    }
}
