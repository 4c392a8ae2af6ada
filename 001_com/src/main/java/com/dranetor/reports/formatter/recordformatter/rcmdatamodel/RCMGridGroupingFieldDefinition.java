/*
 * Wraps a grid grouping field definition. The subtotal, grand total and summary flags are read
 * straight from the wrapped definition. The field being grouped on becomes its own record content
 * definition through RCMFormattedBase.createFieldDefinition on first request, and that object is
 * reused afterwards.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMGridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;

class RCMGridGroupingFieldDefinition extends RCMFieldDefinition implements IRCMGridGroupingFieldDefinition {

	/**
	 * Lazily created definition of the grouping field.
	 */
	private RCMFieldDefinition gridGroupingField = null;

	RCMGridGroupingFieldDefinition(GridGroupingFieldDefinition definition) {
		super(definition);
	}

	@Override
	public boolean canBeSubtotalled() {
		return ((GridGroupingFieldDefinition)getDefinition()).canBeSubtotalled();
	}

	@Override
	public boolean canBeGrandTotalled() {
		return ((GridGroupingFieldDefinition)getDefinition()).canBeGrandTotalled();
	}

	@Override
	public boolean canBeSummarized() {
		return ((GridGroupingFieldDefinition)getDefinition()).canBeSummarized();
	}

	@Override
	public IRCMFieldDefinition getGridGroupingField() {
		if (this.gridGroupingField == null) {
			// Built once from getWrapped; later calls return this same object rather than
			// re-reading the wrapped field.
			this.gridGroupingField = RCMFormattedBase.createFieldDefinition(((GridGroupingFieldDefinition)getDefinition()).getWrapped());
		}
		return this.gridGroupingField;
	}
}
