/*
 * Builds a query's GROUP BY text. Each group field from the IQueryInfo is rendered in order, the
 * fields are joined by fieldSeparator, and the result is stored with Query.setGroupBy.
 */
package com.jalrolor.reports.queryengine.querybuilder.groupbyclausebuilder;

import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class GroupByClauseBuilder
  implements IGroupByClauseBuilder
{
  protected INameBuilder nameBuilder;
  protected IValueBuilder valueBuilder;
  protected String fieldSeparator;
  protected String qualifierSeparator;
  
  public GroupByClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
  {
    this.nameBuilder = nameBuilder;
    this.valueBuilder = valueBuilder;
    
    initSeparators();
  }
  
  /**
   * Called from the constructor, so a subclass override runs before that subclass's own field
   * initializers and must not depend on them.
   */
  protected void initSeparators()
  {
    fieldSeparator = ", ";
    qualifierSeparator = ".";
  }
  
  protected void onBuildStart() {}
  
  /**
   * Database fields are written by the name builder and expression fields as their raw expression
   * text; any other field type raises IllegalArgumentException. An empty field list sets an empty
   * string. Example: a database field and the expression YEAR(d) give "<field name>, YEAR(d)".
   */
  @Override
  public void buildGroupByClause(IQueryInfo queryInfo, ExtendableOptions queryOptions, Query query)
    throws IllegalArgumentException, QueryEngineException
  {
    StringBuilder groupBy = new StringBuilder();
    
    for (IField gbField : (Iterable<IField>) queryInfo.getGroupFields())
    {
      if (groupBy.length() > 0)
      {
        groupBy.append(fieldSeparator);
      }
      
      if ((gbField instanceof IDatabaseField))
      {
        nameBuilder.appendField(gbField, queryOptions, groupBy);
      }
      else if ((gbField instanceof IExpressionField))
      {
        IExpressionField exprField = (IExpressionField)gbField;
        groupBy.append(exprField.getExpressionText());
      }
      else
      {
        throw new IllegalArgumentException();
      }
    }
    
    query.setGroupBy(groupBy.toString());
  }
}
