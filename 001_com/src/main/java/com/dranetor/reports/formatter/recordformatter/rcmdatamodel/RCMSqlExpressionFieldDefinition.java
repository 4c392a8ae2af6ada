/*
 * Wraps an SQL expression field definition. Its text is the wrapped definition's formula, reached
 * by casting the stored definition back to SQLExpressionFieldDefinition.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMSqlExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;

class RCMSqlExpressionFieldDefinition extends RCMFieldDefinition implements IRCMSqlExpressionFieldDefinition {

	RCMSqlExpressionFieldDefinition(SQLExpressionFieldDefinition definition) {
		super(definition);
	}

	@Override
	public String getText() {
		return ((SQLExpressionFieldDefinition)this.getDefinition()).getFormula();
	}

}
