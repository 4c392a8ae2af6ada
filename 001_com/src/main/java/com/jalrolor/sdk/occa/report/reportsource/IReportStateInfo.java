/*
 * Cloneable report state: database log-on infos, parameter fields, and three separate formula
 * strings for selection, view-time selection and group selection. Each has its own getter and
 * setter.
 */
package com.jalrolor.sdk.occa.report.reportsource;

import com.jalrolor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IReportStateInfo extends IClone
{
   ConnectionInfos getDatabaseLogOnInfos();

   void setDatabaseLogOnInfos(ConnectionInfos databaseLogOnInfos);

   Fields getParameterFields();

   void setParameterFields(Fields parameterFields);

   String getSelectionFormula();

   void setSelectionFormula(String selectionFormula);

   String getViewTimeSelectionFormula();

   void setViewTimeSelectionFormula(String viewTimeSelectionFormula);

   String getGroupSelectionFormula();

   void setGroupSelectionFormula(String groupSelectionFormula);
}
