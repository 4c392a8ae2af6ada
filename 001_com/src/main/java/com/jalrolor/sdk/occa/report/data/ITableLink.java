/*
 * Declares a cloneable link between a source and a target table, each named by alias and each
 * carrying an IStrings list of field names. A TableJoinType is also stored, and every property has
 * a getter and a setter.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;

public interface ITableLink extends IClone {
  TableJoinType getJoinType();

  IStrings getSourceFieldNames();

  String getSourceTableAlias();

  IStrings getTargetFieldNames();

  String getTargetTableAlias();

  void setJoinType(TableJoinType joinType);

  void setSourceFieldNames(IStrings sourceFieldNames);

  void setSourceTableAlias(String sourceTableAlias);

  void setTargetFieldNames(IStrings targetFieldNames);

  void setTargetTableAlias(String targetTableAlias);
}
