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
            type = m_query.getContextType();
        }
		// Every field collection of the definition is passed through in this fixed order, along
		// with the formula service, options, receivers and parent context.
		return new ContextDefinition(type, definition.getDataSources(), definition
				.getDatabaseFields(), definition.getFormulaFields(), definition.getParameterFields(),
				definition.getSummaryFields(), definition.getGroupDefinitions(), definition.getSortDefinitions(),
				definition.getRunningTotalFields(), definition.getSqlExpressionFields(), definition.getRecordFilters(),
				definition.getGroupFilters(), fs, options, con, par);    
    }
    
}
