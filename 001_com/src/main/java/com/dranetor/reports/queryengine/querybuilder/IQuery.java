/*
 * Models a SQL statement that is built from separately set clauses or from a stored procedure
 * call. Each getter writes its clause into a buffer the caller supplies rather than returning it.
 * isStoredProcedure reports which of the two forms is in use, and getQuery joins the parts into
 * one statement.
 */
package com.dranetor.reports.queryengine.querybuilder;

public abstract interface IQuery {
  public abstract void setSelectClause(String selectClause);
  
  public abstract void getSelectClause(StringBuffer selectClause);
  
  public abstract void setFromClause(String fromClause);
  
  public abstract void getFromClause(StringBuffer fromClause);
  
  public abstract void setWhereClause(String whereClause);
  
  public abstract void getWhereClause(StringBuffer whereClause);
  
  public abstract void setGroupByClause(String groupByClause);
  
  public abstract void getGroupByClause(StringBuffer groupByClause);
  
  public abstract void setHavingClause(String havingClause);
  
  public abstract void getHavingClause(StringBuffer havingClause);
  
  public abstract void setOrderByClause(String orderByClause);
  
  public abstract void getOrderByClause(StringBuffer orderByClause);
  
  public abstract void setStoredProcedureClause(String storedProcedureClause);
  
  public abstract void getStoredProcedureClause(StringBuffer storedProcedureClause);
  
  public abstract boolean isStoredProcedure();
  
  public abstract void setOptionClause(String optionClause);
  
  public abstract void getOptionClause(StringBuffer optionClause);
  
  /**
   * In Query, formatted puts a line break before each emitted part, and a query with neither a
   * stored procedure nor a select clause throws.
   */
  public abstract String getQuery(boolean formatted);
}
