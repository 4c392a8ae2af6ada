package com.dranetor.reports.queryengine.querybuilder;

/**
 * Getters copy a clause into the caller's buffer instead of returning it, so the caller supplies
 * the buffer and its old contents are discarded.
 */
public abstract interface IQuery {
  public abstract void setSelectClause(String paramString);
  
  public abstract void getSelectClause(StringBuffer paramStringBuffer);
  
  public abstract void setFromClause(String paramString);
  
  public abstract void getFromClause(StringBuffer paramStringBuffer);
  
  public abstract void setWhereClause(String paramString);
  
  public abstract void getWhereClause(StringBuffer paramStringBuffer);
  
  public abstract void setGroupByClause(String paramString);
  
  public abstract void getGroupByClause(StringBuffer paramStringBuffer);
  
  public abstract void setHavingClause(String paramString);
  
  public abstract void getHavingClause(StringBuffer paramStringBuffer);
  
  public abstract void setOrderByClause(String paramString);
  
  public abstract void getOrderByClause(StringBuffer paramStringBuffer);
  
  public abstract void setStoredProcedureClause(String paramString);
  
  public abstract void getStoredProcedureClause(StringBuffer paramStringBuffer);
  
  /**
   * True when a stored procedure clause is present, which takes the place of the select-based
   * clauses.
   */
  public abstract boolean isStoredProcedure();
  
  public abstract void setOptionClause(String paramString);
  
  public abstract void getOptionClause(StringBuffer paramStringBuffer);
  
  /**
   * The flag asks for line breaks between clauses.
   */
  public abstract String getQuery(boolean paramBoolean);
}
