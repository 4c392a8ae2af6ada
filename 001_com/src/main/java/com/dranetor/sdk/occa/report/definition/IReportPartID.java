package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * Identifies a report part
  */
public interface IReportPartID extends IClone
{
/*
* Property getters
*/
public String getName();
/**
 * Name alone may not identify a part; the data context sets which instance is meant.
 */
public String getDataContext();

 /**
  * Property setters
   */
public void setName(String p);
public void setDataContext(String p);
}
