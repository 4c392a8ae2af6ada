/*
 * Wraps a formula field definition for the record content model. Each getter casts the stored
 * definition back to FormulaFieldDefinitionBase and returns its formula text, its constant flag or
 * its custom function flag.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;

/**
 * Delegates to the underlying formula field definition.
 */
class RCMFormulaFieldDefinition extends RCMFieldDefinition implements IRCMFormulaFieldDefinition {

	RCMFormulaFieldDefinition(FormulaFieldDefinitionBase definition) {
		// Only a FormulaFieldDefinitionBase reaches the base class, which is what the getters'
		// casts rely on.
		super(definition);
	}

	@Override
	public String getFormulaText() {
		return ((FormulaFieldDefinitionBase)this.getDefinition()).getFormulaText();
	}

	@Override
	public boolean isConstantField() {
		return ((FormulaFieldDefinitionBase)this.getDefinition()).isConstant();
	}

	@Override
	public boolean isCustomFunction() {
		return ((FormulaFieldDefinitionBase)this.getDefinition()).isCustomFunction();
	}

}
