package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.AdvancedFormulaFunction;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.NotFoundException;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.RFCGroupNameFieldDefinition;
import com.priterio.sdk.enums.SummaryOperation;

/**
 * The implementation of {@link RFCFormulaClient} for the context provided by Crystal Reports Rendering Engine.  
 * The implementation will basically delegate all the needed functionality to {@link ReportDocument} 
 */
public class ReportFormulaClient implements RFCFormulaClient
{
	/**
	 * All lookups are forwarded to this document and its report definition.
	 */
	private ReportDocument document;

	/**
	 * The constructor of the ReportFormulaClient.
	 * @param document The report document this formula client is associated with.
	 */
	public ReportFormulaClient(ReportDocument document)
	{
 		super();
		this.document = document;
	}

	/**
	 * Get the report document that this formula client is associated with.
	 * 
	 * @return The report document that this formula client is associated with.
	 */
	public ReportDocument getDocument()
	{
 		return document;
	}

	public ReportDefinitionModel getReportDefinition()
	{
 		return document.getReportDefinition();
	}

	@Override
	public IFieldManager getFieldManager()
	{
 		return this.getReportDefinition().getFieldManager();
	}

	@Override
	public FormulaService getFormulaService()
	{
 		return document.getFormulaService();
	}

	@Override
	public FormulaVariableManager getGlobalVariableManager()
	{
 		return document.getGlobalVariables();
	}

	/**
	 * Get a field in this report from its field definition name, be it Report Field Definition, Global Variable or
	 * Report Parameter name.
	 * 
	 * @param fieldName
	 */
	@Override
	public OperandField getFieldByFormulaForm(String fieldName)
	{
 		return getReportDefinition().getFieldManager().getFieldByFormulaForm(fieldName);
	}

	/**
	 * Get a custom function definition from this report by looking it up by name.
	 * 
	 * @param var_name
	 */
	@Override
	public CustomFunctionDefinition getCustomFunctionDefinitionByName(String var_name)
	{
 		return getReportDefinition().getFieldManager().getCustomFunctionDefinitionByName(var_name);
	}

	/**
	 * Get the identity of the External Function Library with the given name.
	 * 
	 * @param var_name
	 */
	@Override
	public String getExternalFunctionLibraryIdentifier(String var_name)
	{
 		return document.findCatalogName(var_name);
	}

	@Override
	public SummaryFieldDefinition getSummaryField(SummaryOperation var_operation, int var_timeDsiplacement, RFCFieldDefinition var_operanField, RFCFieldDefinition var_onField)
	{
        ReportDefinitionModel def = this.getReportDefinition();
		// A plain summary always runs over the whole report area pair and is never a running
		// total.
		return def.getFieldManager().createSummaryField(com.torvevia.reports.datainterface.SummaryOperation.fromCode(var_operation.intValue()), false, var_timeDsiplacement, (FieldDefinition) var_operanField,
		                                    (FieldDefinition) var_onField, def.getReportAreaPair(), null);
	}

	@Override
	public SummaryFieldDefinition getSummaryField(SummaryOperation var_operation, boolean is_running, int var_windowSize, RFCFieldDefinition var_operanField, RFCFieldDefinition var_startingValueField, RFCFieldDefinition var_conditionField, int var_occurance) throws NotFoundException
	{
 		ReportDefinitionModel def = this.getReportDefinition();
		IFieldManager fieldManager = def.getFieldManager();
		GroupAreaPair theNAAP = null;
		try
		{
 			// The group area pair is found from the condition field and its occurrence; a lookup
 			// failure is rethrown as the formula component's NotFoundException.
 			theNAAP = def.findGroupAreaPair((FieldDefinition) var_conditionField, var_occurance);
		}
		catch (AreaPair.GroupAreaPair.NotFoundException var_ex)
		{
 			throw new NotFoundException(var_ex);
		}

		// A null result with no exception is unexpected; callers get null when assertions are off.
		if (theNAAP == null)
		{
 			// Problem
			assert false;
			return null;
		}
		else
		{
 			return fieldManager.createSummaryField(com.torvevia.reports.datainterface.SummaryOperation.fromCode(var_operation.intValue()), is_running, var_windowSize, (FieldDefinition) var_operanField,
			                                    (FieldDefinition) var_startingValueField, theNAAP, is_running ? def.getReportAreaPair() : null);
		}
	}

	@Override
	public SummaryFieldDefinition getSummaryField(SummaryOperation var_operation, RFCFieldDefinition var_operanField, RFCFieldDefinition var_startField, int var_startOccurance, RFCFieldDefinition var_resetField, int var_resetOccurance) throws NotFoundException
	{
 		ReportDefinitionModel theRD = this.getReportDefinition();
		IFieldManager fieldManager = theRD.getFieldManager();
		GroupAreaPair startNAAP = null;
		GroupAreaPair resetNAAP = null;

		try
		{
 			startNAAP = theRD.findGroupAreaPair((FieldDefinition) var_startField, var_startOccurance);
		}
		catch (AreaPair.GroupAreaPair.NotFoundException var_nfEx)
		{
 			throw new NotFoundException(var_nfEx);
		}

		// A missing start group returns null quietly, unlike a missing reset group, which also
		// asserts.
		if (startNAAP == null)
		{
 			return null;
		}

		try
		{
 			// The reset group is looked up only after the start group has been found.
 			resetNAAP = theRD.findGroupAreaPair((FieldDefinition) var_resetField, var_resetOccurance);
		}
		catch (AreaPair.GroupAreaPair.NotFoundException var_nfEx)
		{
 			throw new NotFoundException(var_nfEx);
		}

		if (resetNAAP == null)
		{
 			// Problem
			assert false;
			return null;
		}
		else
		{
 			// Always a running summary with window 0 and no starting value field, bounded by the
 			// start and reset groups.
 			return fieldManager.createSummaryField(com.torvevia.reports.datainterface.SummaryOperation.fromCode(var_operation.intValue()), true, 0, (FieldDefinition) var_operanField, null,
			                                    startNAAP, resetNAAP);
		}
	}

	/**
	 * Get the Group Name formula field for the given group field and occurrence.
	 * 
	 * @param sourceField
	 * @param groupOccurrence
	 * @throws NotFoundException
	 */
	@Override
	public RFCGroupNameFieldDefinition getGroupNameField(RFCFieldDefinition sourceField, int groupOccurrence) throws NotFoundException
	{
		ReportDefinitionModel var_rd = this.getReportDefinition();
		IFieldManager var_mgr = var_rd.getFieldManager();
		GroupAreaPair theNAAP = null;
		try
		{
			// The group name field is found by the group index of the matched area pair.
			theNAAP = var_rd.findGroupAreaPair((FieldDefinition) sourceField, groupOccurrence);
		}
		catch (AreaPair.GroupAreaPair.NotFoundException var_nfEx)
		{
 			throw new NotFoundException(var_nfEx);
		}

		if (theNAAP == null)
		{
 			assert false;
			return null;
		}
		else
		{
 			return var_mgr.getGroupNameField(theNAAP.getGroupIndex());
		}
	}

	/**
	 * Does this report have an alert with the given name.
	 * 
	 * @param var_alertName The name of the alert.
	 */
	@Override
	public boolean hasAlertWithName(String var_alertName)
	{
 		return this.getReportDefinition().findAlert(var_alertName) != null;
	}

	/**
	 * Formulas are evaluated in the report's locale.
	 */
	@Override
	public java.util.Locale getLocale()
	{
		return this.getReportDefinition().getLocale();
	}

	/**
	 * String comparisons in formulas use the report's string comparator.
	 */
	@Override
	public java.util.Comparator getStringComparison()
	{
		return this.getReportDefinition().getStringComparator();
	}

	@Override
	public <T extends AdvancedFormulaFunction> FunctionEvaluator<T> getFunctionEvaluator(Class<T> var_functionClass) {
		// Delegates to the shared provider, so every report uses the same evaluator instances.
		return ReportFunctionEvaluatorProvider.getInstance().getEvaluator(var_functionClass);
	}
}
