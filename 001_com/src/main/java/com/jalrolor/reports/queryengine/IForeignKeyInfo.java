/*
 * Read-only view of a key relationship: key names, primary and foreign tables, the fields on each
 * side, join type and link operator.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;

public interface IForeignKeyInfo extends IQEBase {
  String getPrimaryKeyName();

  String getForeignKeyName();

  ITable getPrimaryTable();
  ITable getForeignTable();

  ICollectionBase getPrimaryFields();
  ICollectionBase getForeignFields();

  JoinType getJoinType();
  LinkOperator getLinkOperator();
}
