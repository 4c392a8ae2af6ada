/*
 * One link between a left and a right database field, with a comparison operator, a join type and
 * an enforced type; involvesTable tells whether a given table takes part. Every member may throw
 * QueryEngineException.
 */
package com.jalrolor.reports.queryengine;

public interface ILink extends IQEBase {
  IDatabaseField getLeftField() throws QueryEngineException;
  void setLeftField(IDatabaseField leftField) throws QueryEngineException;

  IDatabaseField getRightField() throws QueryEngineException;
  void setRightField(IDatabaseField rightField) throws QueryEngineException;

  LinkOperator getOperator() throws QueryEngineException;
  void setOperator(LinkOperator joinType) throws QueryEngineException;

  JoinType getJoinType() throws QueryEngineException;
  void setJoinType(JoinType joinType) throws QueryEngineException;

  boolean involvesTable(ITable table) throws
      QueryEngineException;

  TableJoinEnforcedType getEnforcedType() throws
      QueryEngineException;
  void setEnforcedType(TableJoinEnforcedType enforcedType) throws
      QueryEngineException;
}
