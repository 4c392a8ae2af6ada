/*
 * Holds each part of a SQL statement in its own buffer and joins them on demand into one query
 * string. Callers may set parts in any order, but getQuery emits them in the fixed order select,
 * from, where, group by, having, order by, option, and skips empty ones. A non-empty stored
 * procedure clause replaces all of these and is emitted alone. The keywords are protected fields,
 * so a subclass can change their spelling or padding without touching getQuery.
 */
package com.dranetor.reports.queryengine.querybuilder;

public class Query
  implements IQuery
{
  /**
   * Each keyword carries its own surrounding spaces so clauses can be concatenated directly; "
   * FROM   " and " WHERE  " are padded to the eight characters of " SELECT ".
   */
  protected String selectKeyword = " SELECT ";
  protected String fromKeyword = " FROM   ";
  protected String whereKeyword = " WHERE  ";
  protected String groupByKeyword = " GROUP BY ";
  protected String havingKeyword = " HAVING   ";
  protected String orderByKeyword = " ORDER BY ";
  /**
   * Goes before the option clause, which has no keyword of its own.
   */
  protected String optionPrefix = " ";
  
  /**
   * These buffers hold the clause texts without keywords, and an empty buffer means the clause is
   * absent.
   */
  StringBuffer selectClause = new StringBuffer();
  StringBuffer fromClause = new StringBuffer();
  StringBuffer whereClause = new StringBuffer();
  StringBuffer groupByClause = new StringBuffer();
  StringBuffer havingClause = new StringBuffer();
  StringBuffer orderByClause = new StringBuffer();
  StringBuffer optionClause = new StringBuffer();
  StringBuffer storedProcedureClause = new StringBuffer();
  
  /**
   * Each setter empties its buffer before appending, so a new value replaces the old one;
   * StringBuffer appends a null argument as the text "null", which then counts as a present
   * clause.
   */
  public void setSelectClause(String selectClause)
  {
    this.selectClause.delete(0, this.selectClause.length());
    this.selectClause.append(selectClause);
  }
  
  /**
   * Each getter clears the caller's buffer first, so the caller gets exactly this clause with
   * nothing left over.
   */
  public void getSelectClause(StringBuffer selectClause)
  {
    selectClause.delete(0, selectClause.length());
    selectClause.append(this.selectClause);
  }
  

  public void setFromClause(String fromClause)
  {
    this.fromClause.delete(0, this.fromClause.length());
    this.fromClause.append(fromClause);
  }
  
  public void getFromClause(StringBuffer fromClause)
  {
    fromClause.delete(0, fromClause.length());
    fromClause.append(this.fromClause);
  }
  

  public void setWhereClause(String whereClause)
  {
    this.whereClause.delete(0, this.whereClause.length());
    this.whereClause.append(whereClause);
  }
  
  public void getWhereClause(StringBuffer whereClause)
  {
    whereClause.delete(0, whereClause.length());
    whereClause.append(this.whereClause);
  }
  

  public void setGroupByClause(String groupByClause)
  {
    this.groupByClause.delete(0, this.groupByClause.length());
    this.groupByClause.append(groupByClause);
  }
  
  public void getGroupByClause(StringBuffer groupByClause)
  {
    groupByClause.delete(0, groupByClause.length());
    groupByClause.append(this.groupByClause);
  }
  

  public void setHavingClause(String havingClause)
  {
    this.havingClause.delete(0, this.havingClause.length());
    this.havingClause.append(havingClause);
  }
  
  public void getHavingClause(StringBuffer havingClause)
  {
    havingClause.delete(0, havingClause.length());
    havingClause.append(this.havingClause);
  }
  

  public void setOrderByClause(String orderByClause)
  {
    this.orderByClause.delete(0, this.orderByClause.length());
    this.orderByClause.append(orderByClause);
  }
  
  public void getOrderByClause(StringBuffer orderByClause)
  {
    orderByClause.delete(0, orderByClause.length());
    orderByClause.append(this.orderByClause);
  }
  

  public void setStoredProcedureClause(String storedProcedureClause)
  {
    this.storedProcedureClause.delete(0, this.storedProcedureClause.length());
    this.storedProcedureClause.append(storedProcedureClause);
  }
  
  public void getStoredProcedureClause(StringBuffer storedProcedureClause)
  {
    storedProcedureClause.delete(0, storedProcedureClause.length());
    storedProcedureClause.append(this.storedProcedureClause);
  }
  
  /**
   * Uses the same test that getQuery uses to give the stored procedure precedence.
   */
  public boolean isStoredProcedure()
  {
    return this.storedProcedureClause.length() > 0;
  }
  
  public void setOptionClause(String optionClause)
  {
    this.optionClause.delete(0, this.optionClause.length());
    this.optionClause.append(optionClause);
  }
  
  public void getOptionClause(StringBuffer optionClause)
  {
    optionClause.delete(0, optionClause.length());
    optionClause.append(this.optionClause);
  }
  
  public String getQuery(boolean formatted)
    throws IllegalArgumentException
  {
    StringBuffer sb = new StringBuffer();
    // A stored procedure clause wins even when select and other clauses are set, and those clauses
    // are then ignored.
    if (this.storedProcedureClause.length() > 0)
    {
      // Formatting only inserts CRLF before each emitted part, including the first, so a formatted
      // query begins with a line break.
      if (formatted)
        sb.append("\r\n");
      sb.append(this.storedProcedureClause);
    }
    else if (this.selectClause.length() > 0)
    {
      if (formatted)
        sb.append("\r\n");
      sb.append(this.selectKeyword);
      sb.append(this.selectClause);
      // Example: with select "a, b", from "t" and where "x > 1", the unformatted result is "
      // SELECT a, b FROM   t WHERE  x > 1"; formatted adds "\r\n" before each keyword.
      if (this.fromClause.length() > 0)
      {
        if (formatted)
          sb.append("\r\n");
        sb.append(this.fromKeyword);
        sb.append(this.fromClause);
      }
      if (this.whereClause.length() > 0)
      {
        if (formatted)
          sb.append("\r\n");
        sb.append(this.whereKeyword);
        sb.append(this.whereClause);
      }
      if (this.groupByClause.length() > 0)
      {
        if (formatted)
          sb.append("\r\n");
        sb.append(this.groupByKeyword);
        sb.append(this.groupByClause);
      }
      if (this.havingClause.length() > 0)
      {
        if (formatted)
          sb.append("\r\n");
        sb.append(this.havingKeyword);
        sb.append(this.havingClause);
      }
      if (this.orderByClause.length() > 0)
      {
        if (formatted)
          sb.append("\r\n");
        sb.append(this.orderByKeyword);
        sb.append(this.orderByClause);
      }
      if (this.optionClause.length() > 0)
      {
        if (formatted)
          sb.append("\r\n");
        sb.append(this.optionPrefix);
        sb.append(this.optionClause);
      }
    }
    else
    {
      // Reached when both the stored procedure and select clauses are empty; a from or where
      // clause alone does not produce a query.
      throw new IllegalArgumentException();
    }
    return sb.toString();
  }
}
