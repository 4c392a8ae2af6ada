/*
 * Two chart resolution levels, plus a helper that returns a fresh array of both.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public enum ChartResolution
{
    HIGH,
    LOW;

    public static ChartResolution[] copyValues()
    {
        return values().clone();
    }

}
