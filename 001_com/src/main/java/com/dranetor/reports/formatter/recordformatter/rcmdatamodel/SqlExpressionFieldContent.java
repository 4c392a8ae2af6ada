/*
 * Exposes an SQL expression field definition to the record-content model, with getText returning
 * the formula string read from the wrapped SQLExpressionFieldDefinition.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMSqlExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;

class SqlExpressionFieldContent extends RCMFieldDefinition implements IRCMSqlExpressionFieldDefinition {
   SqlExpressionFieldContent(SQLExpressionFieldDefinition definition) {
      super(definition);
   }

   public String getText() {
      return ((SQLExpressionFieldDefinition)this.getDefinition()).getFormula();
   }
}
