/*
 * Describes one sort: a group number, the name of the field to sort by and a SortDirection. It can
 * be cloned through IClone.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.lib.IClone;

public interface ISortInfo extends IClone {
   int getGroupNumber();

   String getSortFieldName();

   SortDirection getSortDirection();

   void setGroupNumber(int groupNumber);

   void setSortFieldName(String sortFieldName);

   void setSortDirection(SortDirection sortDirection);
}
