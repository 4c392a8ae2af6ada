/*
 * Declares a key holding a ReportObject, a data source and two ArrayLists of fields; the report
 * object and field list can be set, while the group fields can only be read.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.ReportObject;

import java.util.ArrayList;

public interface IValueGridMapKey 
{
   ReportObject getReportObject();

   void setFields(ArrayList summaryFieldDefintions);
   
   ArrayList getFields();
   
   ArrayList getGroupFields();
   
   
   void setReportObject(ReportObject ro);
   IDataSource getDataSource();
}
