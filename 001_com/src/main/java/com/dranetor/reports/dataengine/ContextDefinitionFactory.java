package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.DPOMCollection;

/**
 * Contains a single static function to hide the different arguments needed to construct
 * the different types of context definitions used in the data engine. 
 */
abstract class ContextDefinitionFactory {

    /**
     * Public constructor on an abstract class; the factory is used only through its static method.
     */
    public ContextDefinitionFactory() {}

    static ContextDefinition createContextDefinition(int type, DPOMCollection definition,
            FormulaService fs, ContextProcessingOptions options, DataReceiverFactoryCollection con,
            ContextDefinition par, RDPQuery m_query) throws DataProcessingException {
        // A type of -1 means the context type is taken from the query, which must then be
        // non-null.
        if (type == -1) {
            type = m_query.nextSequence();
        }
		// Every field collection of the definition is passed through in the order the built
		// ContextDefinition takes them (DPOMCollection.populate reads them back the same way),
		// along with the formula service, options, receivers and parent context.
		return new ContextDefinition(type, definition.getDatabaseFields(), definition.getSqlExpressionFields(),
				definition.getSummaryFields(), definition.getFormulaFields(), definition.getConstantFields(),
				definition.getGroups(), definition.getGroupSorts(), definition.getRecordSorts(),
				definition.getRecordSelectionFormula(), definition.getGroupSelectionFormula(),
				definition.getReportFormula(), fs, options, con, par);
    }
    
}
