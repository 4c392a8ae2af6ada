/*
 * Builds the SELECT-list text of a query and writes it to the query sink in one call. The text
 * starts with the DISTINCT prefix when the options ask for it, then each header column in order,
 * joined by the list separator: expression columns are rendered by the expression formatter and
 * literal columns add their label text unchanged.
 */
package com.dranetor.reports.queryengine.sql;

import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.ColumnExpression;
import com.dranetor.reports.queryengine.LiteralItem;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.dialect.QueryDialect;
import com.dranetor.reports.queryengine.quoting.ExpressionRenderer;

import java.util.Iterator;

/**
 * <code>SelectListWriter</code> implementation that generates a standard SELECT-LIST.
 */
public class SqlSelectListBuilder implements SelectListWriter {
  protected ExpressionRenderer expressionFormatter;
  protected QueryDialect formatContext;
  protected String listSeparator;
  protected String qualifierSeparator;
  protected String distinctPrefix;
  
  
  /**
   * Constructor
   * 
   * @param formatter reference to the Expression &quot;SQL Formatter&quot;
   * @param formatContext query dialect settings
   */
  public SqlSelectListBuilder(ExpressionRenderer formatter,
                              QueryDialect formatContext) {
    expressionFormatter=formatter;
    this.formatContext=formatContext;
    // initDefaults runs from this constructor, so an override executes before any subclass field
    // initializers or constructor body.
    initDefaults();
  }
  
  /**
   * Override to customize the various separator strings (commas, etc.).
   */
  protected void initDefaults() {
    listSeparator=", ";
    qualifierSeparator=".";
    distinctPrefix="DISTINCT ";
  }
  
  /**
   * Hook for subclasses.
   */
  protected void onInit() {
  }

  public void writeSelectList(QueryContext queryContext,
                              QueryOptions queryOptions,
                              com.dranetor.reports.queryengine.querybuilder.QueryContext buildContext,
                              Query sink)
                              throws IllegalArgumentException, QueryEngineException {
    StringBuffer strAppender=new StringBuffer();
    
    // optional DISTINCT
    if ( queryOptions.distinct ) {
      strAppender.append(distinctPrefix);
    }
    
    boolean firstItem=true;
    
    Iterator cols=queryContext.getHeaderText().iterator();
    while ( cols.hasNext() ) {
      ColumnDefinition col=(ColumnDefinition) cols.next();
      
      if ( !firstItem )
        strAppender.append(listSeparator);
      
      // Any other column type throws IllegalArgumentException; because the sink is written only
      // after the loop, nothing is emitted for a list that fails.
      if ( col instanceof ColumnExpression )
        expressionFormatter.render(col, buildContext, strAppender);
      else if ( col instanceof LiteralItem )
        strAppender.append(((LiteralItem)col).getLabelText());
      else
        throw new IllegalArgumentException();
      
      firstItem=false;
    }
    // With distinct set and two columns the text is "DISTINCT " followed by the first rendering,
    // ", " and the second label; an empty header list writes only the prefix or an empty string.
    sink.writeText(strAppender.toString());
  }

}
