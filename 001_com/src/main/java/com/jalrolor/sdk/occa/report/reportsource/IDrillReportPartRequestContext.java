/*
 * Report part request that also carries integer x and y offsets.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface IDrillReportPartRequestContext extends IReportPartRequestContext
{
    int getXOffset();

    int getYOffset();

    void setXOffset(int xOffset);

    void setYOffset(int yOffset);
}
