/*
 * Adds a hide-for-drill-down flag, with a getter and setter, to cloneable section area formatting.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IAreaFormat extends ISectionAreaFormat, IClone {
   boolean getEnableHideForDrillDown();

   void setEnableHideForDrillDown(boolean enable);
}
