/*
 * Groups a report's state: database logon infos, parameter fields, three selection formula
 * strings, interactive sort infos and a client caching flag. It can be cloned through IClone.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Every getter has a matching setter, so implementations carry this state as mutable properties.
 */
public interface IReportStateInfo extends IClone {
   ConnectionInfos getDatabaseLogOnInfos();

   Fields<IParameterField> getParameterFields();

   String getSelectionFormula();

   String getViewTimeSelectionFormula();

   String getGroupSelectionFormula();

   SortInfos getInteractiveSortInfos();

   boolean getClientSupportsCaching();

   void setDatabaseLogOnInfos(ConnectionInfos databaseLogOnInfos);

   void setParameterFields(Fields<IParameterField> parameterFields);

   void setSelectionFormula(String selectionFormula);

   void setViewTimeSelectionFormula(String viewTimeSelectionFormula);

   void setGroupSelectionFormula(String groupSelectionFormula);

   void setInteractiveSortInfos(SortInfos interactiveSortInfos);

   void setClientSupportsCaching(boolean clientSupportsCaching);
}
