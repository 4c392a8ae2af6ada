/*
 * Page request that also carries integer x and y positions.
 */
package com.jalrolor.sdk.occa.report.reportsource;

public interface IDrillDownRequestContext extends IPageRequestContextBase
{
   int getXPosition();

   int getYPosition();

   void setXPosition(int xPosition);

   void setYPosition(int yPosition);
}
