/*
 * Declares a cloneable join between a source and a target table named by alias. It holds the field
 * links between them, a join operator and an enforcement setting, each read and replaced through a
 * getter-setter pair.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ITableJoin extends IClone {
  String getSourceTableAlias();

  void setSourceTableAlias(String sourceTableAlias);

  String getTargetTableAlias();

  void setTargetTableAlias(String targetTableAlias);

  FieldLinks getFieldLinks();

  void setFieldLinks(FieldLinks fieldLinks);

  TableJoinOperator getJoinOperator();

  void setJoinOperator(TableJoinOperator joinOperator);

  TableJoinEnforced getEnforceJoin();

  void setEnforceJoin(TableJoinEnforced enforceJoin);
}
