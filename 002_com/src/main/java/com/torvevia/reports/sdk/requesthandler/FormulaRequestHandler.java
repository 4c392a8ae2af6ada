/*
 * Answers formula requests against one report document: it checks the text of formulas, SQL
 * expressions and custom functions, lists formula-language functions and keywords, and adds,
 * removes or changes formulas, selection filters and custom functions. Each handler reads the
 * report definition from the document held by the base class and converts between request-side
 * types and report-definition types through the two type utilities. Add, remove and modify
 * handlers make their changes through commands passed to performCommand, while the SQL expression
 * field type is set directly on the report definition. Check handlers either return errors inside
 * a FormulaResult or throw, depending on the request kind. Refreshing repository-linked custom
 * functions groups definitions by repository URI before fetching, and the two dependency searches
 * walk their graphs while guarding against visiting a name twice.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMFormulaFieldBuilder;
import com.torvevia.reports.sdk.builder.JRCToEROMTypeUtility;
import com.torvevia.sdk.enterpriserepositoryservice.EnterpriseRepositoryAgent;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaRequest;
import com.dranetor.proxy.remoteagent.FormulaLanguageRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaLanguageFunctionArgumentObject;
import com.dranetor.reports.formulas.FormulaLanguageFunctionFilter;
import com.dranetor.reports.formulas.FormulaLanguageFunctionObject;
import com.dranetor.reports.formulas.FormulaLanguageObject;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.ChangeCustomFunctionNameCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeSQLExpressionTextCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.dranetor.reports.reportdefinition.DeleteCustomFunctionCommand;
import com.dranetor.reports.reportdefinition.DeleteFormulaCommand;
import com.dranetor.reports.reportdefinition.DeleteSQLExpressionCommand;
import com.dranetor.reports.reportdefinition.FormatFormulaNameIndex;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ModifyCustomFunctionCommand;
import com.dranetor.reports.reportdefinition.NewCustomFunctionCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.NewSQLExpressionCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.sdk.occa.report.data.AlertConditionFormulaType;
import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.data.CustomFunction;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.data.IFormulaError;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.LOVFilter;
import com.dranetor.sdk.occa.report.data.ParameterInitialValuesFunction;
import com.dranetor.sdk.occa.report.data.RunningTotalConditionFormulaType;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectReplacementConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.PageMarginConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.PictureFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.formulaservice.FormulaError;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObjects;
import com.dranetor.sdk.occa.report.formulaservice.FormulaResult;
import com.dranetor.sdk.occa.report.formulaservice.IFormulaLanguageFunctionFilter;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.priterio.reportformulacomponent.FormulaType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Handler bound to a single ReportDocument for its whole lifetime; instances come only from
 * newHandler because the constructor is private, and the document and logger it uses come from
 * RequestHandlerBase.
 */
public class FormulaRequestHandler extends RequestHandlerBase
{
	private FormulaRequestHandler(ReportDocument reportDocument)
	{
		super(reportDocument);
	}

	/**
	 * Each call builds a new handler for the given document; nothing is cached or shared between
	 * handlers.
	 */
	public static FormulaRequestHandler newHandler(ReportDocument reportDocument)
	{
		return new FormulaRequestHandler(reportDocument);
	}

	/**
	 * Checks the text of a formula field and returns a PropertyBag describing the result. SQL
	 * syntax is checked as a SQL expression; any other syntax is checked as a report formula or,
	 * when the field name resolves to a custom function, as a custom function. The bag may hold
	 * NewFormulaField (SQL and report formulas), IsSingleConstantString (non-SQL only) and
	 * DependeeList (when the named field exists and the check returned a definition). Formula
	 * errors are thrown, not returned.
	 */
	public PropertyBag handleCheckFormulaFieldRequest(CheckFormulaRequest checkRequest)
		throws CrystalException, ReportSDKException
	{

		IReportDefinition reportDef = requestDocument.getReportDefinition();
		FormulaSyntax formulaSyntax = checkRequest.getSyntax();
		PropertyBag pBag = new PropertyBag();

		if (formulaSyntax == FormulaSyntax.SQL)
		{
			SQLExpressionFieldDefinition sqlExpressionFieldDef =
				reportDef.checkSQLExpression(checkRequest.getFormula());

			IFormulaField newFormulaField = new FormulaField();
			newFormulaField.setText(sqlExpressionFieldDef.getText());
			newFormulaField.setSyntax(formulaSyntax);
			newFormulaField.setLength(sqlExpressionFieldDef.getNBytesInField());
			newFormulaField.setType(
				JRCToEROMTypeUtility.convertToFieldValueType(sqlExpressionFieldDef.getBaseValueType()));
			// Options is fixed at 2 for SQL expressions, the same bit computeFormulaOptions sets
			// for a recurring field; the side-effect bit is never set on this path.
			newFormulaField.setOptions(2);

			pBag.put("NewFormulaField", newFormulaField);
		}
		else
		{
			try
			{
				FormulaFieldDefinitionBase formulaDef = null;
				FormulaType formulaType = FormulaType.reportFormula;

				String updatedFormulaFieldName = checkRequest.getFieldName();
				// Names of the form {@name} are report formulas: for example {@Total} has length
				// 8, so substring(2, 7) yields Total, which is then looked up as a formula field
				// definition.
				if (updatedFormulaFieldName.startsWith("{@")
					&& updatedFormulaFieldName.endsWith("}"))
				{
					updatedFormulaFieldName =
						updatedFormulaFieldName.substring(2, updatedFormulaFieldName.length() - 1);
					formulaDef = reportDef.getFieldManager().findFormulaFieldDef(
						updatedFormulaFieldName);
				}
				else
				{
					// Any other name is tried verbatim as a custom function; if none is found,
					// formulaType stays reportFormula and formulaDef stays null, so no dependee
					// list is produced later.
					formulaDef =
						reportDef.getFieldManager().findCustomFunctionFieldDef(
							checkRequest.getFieldName());
					if (formulaDef != null)
						formulaType = FormulaType.customFunctionFormula;
				}

				// The check uses only the request's text and syntax, with null treatment forced to
				// asExceptions and no name, format index or container; formulaType alone decides
				// whether the text is parsed as a report formula or a custom function.
				FormulaFieldDefinitionBase checkedFormulaDef =
					reportDef.checkFormula(
						null, // name
						formulaType, // formulaType
						null, // formatFormulaNameIndex
						checkRequest.getFormula(),
						EROMToJRCTypeUtility.convertToFormulaInfoSyntax(formulaSyntax),
						FormulaInfo.NullTreatment.asExceptions,
						null, // containingReportObject
						null); // containingKey

				// Only report formulas get a NewFormulaField entry; a custom function check
				// returns just the boolean and, if found, the dependee list.
				if (formulaType == FormulaType.reportFormula)
				{
					IFormulaField newFormulaField = new FormulaField();
					newFormulaField.setText(checkedFormulaDef.getText());
					newFormulaField.setSyntax(formulaSyntax);
					newFormulaField.setLength(checkedFormulaDef.getNBytesInField());
					newFormulaField.setType(
						JRCToEROMTypeUtility.convertToFieldValueType(checkedFormulaDef.getBaseValueType()));
					newFormulaField.setOptions(computeFormulaOptions(checkedFormulaDef));

					pBag.put("NewFormulaField", newFormulaField);
				}

				pBag.putBooleanValue(
					"IsSingleConstantString",
					(checkedFormulaDef == null ? false : checkedFormulaDef.isSingleConstantString()));

				// The dependency walk starts from the stored definition found by name, not from
				// the freshly checked one, so it reports what the saved formula's dependency list
				// reaches.
				if (formulaDef != null && checkedFormulaDef != null)
				{
					Strings formulaDependents = new Strings();
					findFormulaDependents(formulaDef, formulaDependents);

					// Only formula fields ("{@...}") are reported as dependents.
					for (int i = formulaDependents.size() - 1; i >= 0; i--)
					{
						// The loop runs from the end so that remove(i) shifts only entries already
						// examined; for example with {@A}, X, {@B} index 2 is kept, index 1 is
						// removed and {@A} at index 0 is then checked at its unchanged position.
						if (!formulaDependents.getString(i).startsWith("{@"))
						{
							formulaDependents.remove(i);
						}
					}

					pBag.put("DependeeList", formulaDependents);
				}
			}
			catch (FormulaException e)
			{
				// The FormulaException is rethrown as a server exception carrying its root cause
				// identifier, localized message and the original exception as cause; the SQL
				// branch above has no such wrapping, so its exceptions propagate as thrown.
				throw new ReportSDKServerException(
					e.getRootCauseIdentifier(),
					-2147217383,
					e.getLocalizedMessage(),
					e);
			}
		}

		return pBag;
	}

	/**
	 * Depth-first collection of formula names reachable through dependency lists. Only report
	 * formulas and custom functions are recorded and followed; any other dependee is skipped
	 * together with whatever it depends on. The contains check before recursing stops repeat
	 * visits, so a cycle such as A to B to A ends after recording both names. Names come from
	 * getFormulaForm, which the caller then filters by the {@ prefix.
	 */
	private void findFormulaDependents(FormulaFieldDefinitionBase field, Strings formulaDependents)
	{
		Iterator dependeeList = field.getDependencyList().iterator();
		while (dependeeList.hasNext())
		{
			Object dependee = dependeeList.next();
			if (dependee instanceof FormulaFieldDefinitionBase)
			{
				FormulaFieldDefinitionBase formField = (FormulaFieldDefinitionBase) dependee;

				if (formField.getFormulaType() == FormulaType.reportFormula
					|| formField.getFormulaType() == FormulaType.customFunctionFormula)
				{
					String formName = formField.getFormulaForm();
					if (!formulaDependents.contains(formName))
					{
						formulaDependents.add(formName);
						findFormulaDependents(formField, formulaDependents);
					}
				}
			}
		}
	}

	/**
	 * Resolves the report object a formula is checked in. Without a fieldKey, containingKey is
	 * looked up directly among the document's named objects; with a fieldKey, that key must name a
	 * CrossTabObject and containingKey is looked up inside it. A miss, a null containingKey or an
	 * object of another type yields null.
	 */
	private final ReportObject getContainingReportObject(
		final String containingKey,
		final String fieldKey)
	{
		ReportObject containingReportObject = null;
		if (fieldKey == null)
		{
			Object object = null;

			if (containingKey != null)
			{
				object = requestDocument.lookupNamedObject(containingKey);
			}

			if (object != null && object instanceof ReportObject)
			{
				containingReportObject = (ReportObject) object;
			}
		}
		else
		{
			Object containingKeyObject = requestDocument.lookupNamedObject(fieldKey);
			if (containingKeyObject != null
				&& containingKeyObject instanceof CrossTabObject
				&& containingKey != null)
			{
				containingReportObject =
					((CrossTabObject) containingKeyObject).lookupObject(containingKey);
			}
		}

		return containingReportObject;
	}

	/**
	 * Checks any kind of formula and reports the outcome in a FormulaResult instead of throwing
	 * for formula errors: on success it sets the value type and options, on failure it appends one
	 * FormulaError. The context object name serves both to find the containing report object and
	 * as the name passed to the parameter and LOV filter checks.
	 */
	public FormulaResult handleCheckFormulaRequest(CheckFormulaNewRequest request)
		throws CrystalException
	{
		IReportDefinition reportDef = requestDocument.getReportDefinition();
		FormulaResult formulaResult = new FormulaResult();
		IFormula formula = request.getFormula();
		FormulaSyntax formulaSyntax = formula.getSyntax();
		String containingKey = request.getContextObjectName();
		ReportObject containingReportObject =
			getContainingReportObject(containingKey, request.getContainerObjectName());

		// Only SQL syntax on a formula field takes the SQL expression path; SQL syntax on any
		// other formula kind falls through to the formula checks in the else branch.
		if (formulaSyntax == FormulaSyntax.SQL && formula instanceof IFormulaField)
		{
			try
			{
				SQLExpressionFieldDefinition sqlExpressionFieldDef =
					reportDef.checkSQLExpression(formula.getText());
				if (sqlExpressionFieldDef != null)
				{
					formulaResult.setFormulaValueType(
						JRCToEROMTypeUtility.convertToFormulaValueType(
							sqlExpressionFieldDef.getFormulaValueType()));
					// 0x02 is the same recurring bit computeFormulaOptions sets, so SQL
					// expressions always report it.
					formulaResult.setOptions(0x02);
				}
			}
			catch (ReportDefinitionException e)
			{
				// The ReportDefinitionException supplies no position, so the error spans location
				// 0 to 0 and the client cannot mark a specific range.
				FormulaErrors formulaErrors = formulaResult.getFormulaErrors();
				IFormulaError formulaError = new FormulaError();
				formulaError.setErrorMessage(e.getLocalizedMessage());
				formulaError.setStartLocation(0);
				formulaError.setEndLocation(0);
				formulaErrors.add(formulaError);
			}
		}
		else
		{
			try
			{
				FormulaFieldDefinitionBase formulaDef = null;

				// Parameter initial-value functions and LOV filters have dedicated checks taking
				// only the context name and text; every other formula goes through checkFormula
				// with its name, type and format index derived by the static helpers below.
				if (formula instanceof ParameterInitialValuesFunction)
				{
					formulaDef =
						reportDef.checkParameterInitialValuesFunction(
							containingKey,
							formula.getText());
				}
				else if (formula instanceof LOVFilter)
				{
					formulaDef =
						reportDef.checkLOVFilterFormula(
							containingKey,
							formula.getText());
				}
				else
				{
					formulaDef =
						reportDef.checkFormula(
							getUniqueName(formula),
							getFormulaType(formula),
							getFormatFormulaNameIndex(formula),
							formula.getText(),
							EROMToJRCTypeUtility.convertToFormulaInfoSyntax(formulaSyntax),
							EROMToJRCTypeUtility.convertToFormulaInfoNullTreatment(
								formula.getFormulaNullTreatment()),
							containingReportObject,
							containingKey);
				}

				// A null definition leaves the result without a value type, options or errors from
				// this method, so the caller sees neither success data nor an error.
				if (formulaDef != null)
				{
					formulaResult.setFormulaValueType(
						JRCToEROMTypeUtility.convertToFormulaValueType(
							formulaDef.getFormulaValueType()));
					formulaResult.setOptions(computeFormulaOptions(formulaDef));
				}
			}
			catch (FormulaException e)
			{
				FormulaErrors formulaErrors = formulaResult.getFormulaErrors();
				IFormulaError formulaError = new FormulaError();
				formulaError.setErrorMessage(e.getLocalizedMessage(true));
				// The exception's start and end positions are copied so the client can highlight
				// the offending span of the formula text.
				formulaError.setStartLocation(e.getStartLocation());
				formulaError.setEndLocation(e.getEndLocation());
				formulaErrors.add(formulaError);
			}
		}
		return formulaResult;
	}

	/**
	 * Builds a bit mask from the definition: 2 when it is a recurring field, and 1 when it or one
	 * of its operands has side effects on formula variables. For example a recurring formula that
	 * assigns a variable gives 2 | 1 = 3, and a formula with neither property gives 0. Both check
	 * handlers use it, so a change here alters both responses.
	 */
	static public int computeFormulaOptions(FormulaFieldDefinitionBase formula)
	{
		int options = 0;

		if (formula.isRecurringField())
		{
			options |= 2;
		}

		if (formula.hasSideEffectsOnFormulaVariables()
			|| formula.hasOperandWithSideEffectsOnFormulaVariables())
		{
			options |= 1;
		}

		return options;
	}

	/**
	 * Returns a name only for formula fields and custom functions; condition formulas, filters and
	 * any other kind yield null, which checkFormula then receives as the name.
	 */
	static String getUniqueName(IFormula formula)
	{
		String name = null;

		if (formula instanceof IFormulaField)
		{
			name = ((IFormulaField) formula).getName();
		}
		else if (formula instanceof ICustomFunction)
		{
			name = ((ICustomFunction) formula).getName();
		}

		return name;
	}

	/**
	 * Maps a request formula to a report-definition FormulaType by testing interfaces in a fixed
	 * order: condition formula, data condition formula, formula field, filter, custom function. An
	 * object implementing more than one of these takes the first matching branch. Unlisted
	 * condition classes within a branch, unknown switch values and formulas matching no interface
	 * all return null.
	 */
	static FormulaType getFormulaType(IFormula formula)
	{
		FormulaType formulaType = null;

		if (formula instanceof IConditionFormula)
		{
			ConditionFormulaType cft = ((IConditionFormula) formula).getConditionFormulaType();

			// The cast to Object lets the instanceof test compile however the static type of cft
			// relates to the tested class. Page margins are split by value, for example 2 gives
			// leftMarginFormula and 0 gives topMarginFormula; every other condition formula counts
			// as a format formula.
			if ((Object) cft instanceof PageMarginConditionFormulaType)
			{
				switch (cft.value())
				{
					case 2 :
						formulaType = FormulaType.leftMarginFormula;
						break;
					case 3 :
						formulaType = FormulaType.rightMarginFormula;
						break;
					case 0 :
						formulaType = FormulaType.topMarginFormula;
						break;
					case 1 :
						formulaType = FormulaType.bottomMarginFormula;
						break;
					default :
						formulaType = null;
						break;
				}
			}
			else
			{
				formulaType = FormulaType.formatFormula;
			}
		}
		else if (formula instanceof IDataConditionFormula)
		{
			// Data condition classes not tested below, and values outside each switch, leave
			// formulaType null.
			ConditionFormulaType cft = ((IDataConditionFormula) formula).getConditionFormulaType();

			if ((Object) cft instanceof GroupOptionsConditionFormulaType)
			{
				switch (cft.value())
				{
					case 1 :
						formulaType = FormulaType.groupNameFormula;
						break;
					case 0 :
						formulaType = FormulaType.groupSortOrderFormula;
						break;
					default :
						formulaType = null;
						break;
				}
			}
			else if ((Object) cft instanceof TopNConditionFormulaType)
			{
				formulaType = FormulaType.topNValueFormula;
			}
			else if ((Object) cft instanceof RunningTotalConditionFormulaType)
			{
				formulaType = FormulaType.runningTotalConditionFormula;
			}
			else if (cft instanceof AlertConditionFormulaType)
			{
				switch (cft.value())
				{
					case 1 :
						formulaType = FormulaType.alertConditionFormula;
						break;
					case 0 :
						formulaType = FormulaType.alertMessageFormula;
						break;
					default :
						formulaType = null;
						break;
				}
			}
		}
		else if (formula instanceof IFormulaField)
		{
			IFormulaField formulaField = (IFormulaField) formula;

			// These are substring matches tested in order, so a name containing both CustomMember
			// and Embedded Summary is treated as a value grid formula; every other name is an
			// ordinary report formula.
			if (formulaField.getName().contains("CustomMember"))
			{
				formulaType = FormulaType.valueGridFormula;
			}
			else if (formulaField.getName().contains("Embedded Summary"))
			{
				formulaType = FormulaType.crosstabEmbeddedSummaryFormula;
			}
			else
			{
				formulaType = FormulaType.reportFormula;
			}
		}
		else if (formula instanceof IFilter)
		{
			FilterType filterType = ((IFilter) formula).getFilterType();

			// A filter without a type returns null at once; values 0 to 3 map to group, record,
			// view-time and saved-data selection, while -1 and any other value give null.
			if (filterType == null)
				return null;

			switch (filterType.value())
			{
				case 0 :
					formulaType = FormulaType.groupSelectionFormula;
					break;
				case 1 :
					formulaType = FormulaType.recordSelectionFormula;
					break;
				case 2 :
					formulaType = FormulaType.viewTimeRecordSelectionFormula;
					break;
				case 3 :
					formulaType = FormulaType.savedDataSelectionFormula;
					break;
				case -1 :
					formulaType = null;
					break;
				default :
					formulaType = null;
					break;
			}
		}
		else if (formula instanceof ICustomFunction)
		{
			formulaType = FormulaType.customFunctionFormula;
		}

		return formulaType;
	}

	/**
	 * Finds which format property a condition formula controls, first by the class of its
	 * condition type and then by its integer value; non-condition formulas return null. Every
	 * default or else branch asserts, so with assertions enabled (java -ea) an unknown value
	 * fails, while with them disabled the method returns null. For example a
	 * BorderConditionFormulaType of value 5 gives backColour.
	 */
	static FormatFormulaNameIndex getFormatFormulaNameIndex(IFormula formula)
	{
		FormatFormulaNameIndex formatFormulaNameIndex = null;

		if (!(formula instanceof IConditionFormula))
			return null;

		IConditionFormula conditionFormula = (IConditionFormula) formula;
		ConditionFormulaType conditionType = conditionFormula.getConditionFormulaType();

		if ((Object) conditionType instanceof BooleanFieldFormatConditionFormulaType)
		{
			formatFormulaNameIndex = FormatFormulaNameIndex.booleanOutputType;
		}
		else if ((Object) conditionType instanceof BorderConditionFormulaType)
		{
			BorderConditionFormulaType castedType = (BorderConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.leftLineStyle;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.rightLineStyle;
					break;
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.topLineStyle;
					break;
				case 3 :
					formatFormulaNameIndex = FormatFormulaNameIndex.bottomLineStyle;
					break;
				case 4 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dropShadow;
					break;
				case 5 :
					formatFormulaNameIndex = FormatFormulaNameIndex.backColour;
					break;
				case 6 :
					formatFormulaNameIndex = FormatFormulaNameIndex.foreColour;
					break;
				case 7 :
					formatFormulaNameIndex = FormatFormulaNameIndex.tightHorizontal;
					break;
				default :
					assert false
						: "Unrecognized BorderConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof CommonFieldFormatConditionFormulaType)
		{
			CommonFieldFormatConditionFormulaType castedType =
				(CommonFieldFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.suppressIfDuplicate;
					break;
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.displayString;
					break;
				default :
					assert false
						: "Unrecognized CommonFieldFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof DateFieldFormatConditionFormulaType)
		{
			DateFieldFormatConditionFormulaType castedType =
				(DateFieldFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 11 :
					formatFormulaNameIndex = FormatFormulaNameIndex.calendarType;
					break;
				case 7 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dayOfWeekPosition;
					break;
				case 5 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dayOfWeekType;
					break;
				case 6 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dayOfWeekSeparator;
					break;
				case 10 :
					formatFormulaNameIndex = FormatFormulaNameIndex.eraType;
					break;
				case 8 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateFirstSeparator;
					break;
				case 9 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateSecondSeparator;
					break;
				case 3 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateWindowsDefaultType;
					break;
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dayType;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.monthType;
					break;
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.yearType;
					break;
				case 12 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateZeroSeparator;
					break;
				case 13 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateThirdSeparator;
					break;
				case 4 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateOrder;
					break;
				case 14 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dayOfWeekEnclosure;
					break;
				default :
					assert false
						: "Unrecognized DateFieldFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof DateTimeFieldFormatConditionFormulaType)
		{
			DateTimeFieldFormatConditionFormulaType castedType =
				(DateTimeFieldFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateTimeOrder;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.dateTimeSeparatorString;
					break;
				default :
					assert false
						: "Unrecognized DateTimeFieldFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof FontColorConditionFormulaType)
		{
			FontColorConditionFormulaType castedType =
				(FontColorConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.fontColour;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.fontName;
					break;
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.fontStyle;
					break;
				case 3 :
					formatFormulaNameIndex = FormatFormulaNameIndex.fontSize;
					break;
				case 4 :
					formatFormulaNameIndex = FormatFormulaNameIndex.fontStrikeOut;
					break;
				case 5 :
					formatFormulaNameIndex = FormatFormulaNameIndex.fontUnderline;
					break;
				default :
					assert false
						: "Unrecognized FontColorConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof NumericFieldFormatConditionFormulaType)
		{
			NumericFieldFormatConditionFormulaType castedType =
				(NumericFieldFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 14 :
					formatFormulaNameIndex = FormatFormulaNameIndex.allowFieldClipping;
					break;
				case 3 :
					formatFormulaNameIndex = FormatFormulaNameIndex.negativeType;
					break;
				case 7 :
					formatFormulaNameIndex = FormatFormulaNameIndex.thousandSymbol;
					break;
				case 11 :
					formatFormulaNameIndex = FormatFormulaNameIndex.currencyPositionType;
					break;
				case 4 :
					formatFormulaNameIndex = FormatFormulaNameIndex.currencySymbolType;
					break;
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.nDecimalPlaces;
					break;
				case 5 :
					formatFormulaNameIndex = FormatFormulaNameIndex.suppressIfZero;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.roundingType;
					break;
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.useLeadingZero;
					break;
				case 8 :
					formatFormulaNameIndex = FormatFormulaNameIndex.decimalSymbol;
					break;
				case 9 :
					formatFormulaNameIndex = FormatFormulaNameIndex.currencySymbol;
					break;
				case 6 :
					formatFormulaNameIndex = FormatFormulaNameIndex.useThousandsSeparators;
					break;
				case 10 :
					formatFormulaNameIndex = FormatFormulaNameIndex.useOneCurrencySymbolPerPage;
					break;
				case 12 :
					formatFormulaNameIndex = FormatFormulaNameIndex.useReverseSign;
					break;
				// Value 13 is a known value that maps to null without tripping the assertion in
				// the default branch.
				case 13 :
					formatFormulaNameIndex = null;
					break;
				default :
					assert false
						: "Unrecognized NumericFieldFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof ObjectFormatConditionFormulaType)
		{
			ObjectFormatConditionFormulaType castedType =
				(ObjectFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.closeBorder;
					break;
				case 4 :
					formatFormulaNameIndex = FormatFormulaNameIndex.expand;
					break;
				case 3 :
					formatFormulaNameIndex = FormatFormulaNameIndex.horAlignment;
					break;
				case 7 :
					formatFormulaNameIndex = FormatFormulaNameIndex.hyperlinkText;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.keepObjectTogether;
					break;
				// Object format value 8 and section area value 13 both resolve to the same
				// styleSheetText index.
				case 8 :
					formatFormulaNameIndex = FormatFormulaNameIndex.styleSheetText;
					break;
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.suppressObject;
					break;
				case 5 :
					formatFormulaNameIndex = FormatFormulaNameIndex.toolTipText;
					break;
				case 12 :
					formatFormulaNameIndex = FormatFormulaNameIndex.verAlignment;
					break;
				default :
					assert false
						: "Unrecognized ObjectFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof PictureFormatConditionFormulaType)
		{
			PictureFormatConditionFormulaType castedType =
				(PictureFormatConditionFormulaType) (Object) conditionType;
			// Picture, object replacement and subreport condition types have only one or two known
			// values, so they use if-chains rather than a switch; each still asserts on anything
			// else.
			if (castedType.value() == 0)
				formatFormulaNameIndex = FormatFormulaNameIndex.graphicLocation;
			else
			{
				assert false
					: "Unrecognized PictureFormatConditionFormulaType constant ("
						+ castedType.value()
						+ ")";
				formatFormulaNameIndex = null;
			}
		}
		else if ((Object) conditionType instanceof ObjectReplacementConditionFormulaType)
		{
			ObjectReplacementConditionFormulaType castedType =
				(ObjectReplacementConditionFormulaType) (Object) conditionType;
			if (castedType.value() == 0)
				formatFormulaNameIndex = FormatFormulaNameIndex.deltaX;
			else if (castedType.value() == 1)
				formatFormulaNameIndex = FormatFormulaNameIndex.deltaWidth;
			else
			{
				assert false
					: "Unrecognized ObjectReplacementConditionFormulaType constant ("
						+ castedType.value()
						+ ")";
				formatFormulaNameIndex = null;
			}
		}
		else if ((Object) conditionType instanceof SubreportObjectConditionFormulaType)
		{
			SubreportObjectConditionFormulaType castedType =
				(SubreportObjectConditionFormulaType) (Object) conditionType;

			if (castedType.value() == 0)
				formatFormulaNameIndex = FormatFormulaNameIndex.onDemandSubreportCaption;
			else if (castedType.value() == 1)
				formatFormulaNameIndex = FormatFormulaNameIndex.subreportTabText;
			else
			{
				assert false
					: "Unrecognized SubreportObjectConditionFormulaType constant ("
						+ castedType.value()
						+ ")";
				formatFormulaNameIndex = null;
			}
		}
		else if ((Object) conditionType instanceof SectionAreaFormatConditionFormulaType)
		{
			SectionAreaFormatConditionFormulaType castedType =
				(SectionAreaFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.suppressSection;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.printAtBottomOfPage;
					break;
				case 12 :
					formatFormulaNameIndex = FormatFormulaNameIndex.clampPageFooter;
					break;
				case 8 :
					formatFormulaNameIndex = FormatFormulaNameIndex.sectionBackColour;
					break;
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.newPageAfter;
					break;
				case 3 :
					formatFormulaNameIndex = FormatFormulaNameIndex.newPageBefore;
					break;
				case 9 :
					formatFormulaNameIndex = FormatFormulaNameIndex.hideArea;
					break;
				case 10 :
					formatFormulaNameIndex = FormatFormulaNameIndex.newPageAfterNGroups;
					break;
				case 4 :
					formatFormulaNameIndex = FormatFormulaNameIndex.keepTogether;
					break;
				case 5 :
					formatFormulaNameIndex = FormatFormulaNameIndex.suppressBlankSection;
					break;
				case 11 :
					formatFormulaNameIndex = FormatFormulaNameIndex.newPageAfterNVRecord;
					break;
				case 6 :
					formatFormulaNameIndex = FormatFormulaNameIndex.resetPageNAfter;
					break;
				case 7 :
					formatFormulaNameIndex = FormatFormulaNameIndex.underlaySection;
					break;
				case 13 :
					formatFormulaNameIndex = FormatFormulaNameIndex.styleSheetText;
					break;
				default :
					assert false
						: "Unrecognized SectionAreaFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof StringFieldFormatConditionFormulaType)
		{
			StringFieldFormatConditionFormulaType castedType =
				(StringFieldFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.textInterpretation;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.readingOrder;
					break;
				default :
					assert false
						: "Unrecognized StringFieldFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if ((Object) conditionType instanceof TimeFieldFormatConditionFormulaType)
		{
			TimeFieldFormatConditionFormulaType castedType =
				(TimeFieldFormatConditionFormulaType) (Object) conditionType;
			switch (castedType.value())
			{
				case 0 :
					formatFormulaNameIndex = FormatFormulaNameIndex.timeBase;
					break;
				case 1 :
					formatFormulaNameIndex = FormatFormulaNameIndex.AMPMType;
					break;
				case 6 :
					formatFormulaNameIndex = FormatFormulaNameIndex.AMString;
					break;
				case 5 :
					formatFormulaNameIndex = FormatFormulaNameIndex.PMString;
					break;
				case 8 :
					formatFormulaNameIndex = FormatFormulaNameIndex.hourMinuteSeparator;
					break;
				case 7 :
					formatFormulaNameIndex = FormatFormulaNameIndex.minuteSecondSeparator;
					break;
				case 2 :
					formatFormulaNameIndex = FormatFormulaNameIndex.hourType;
					break;
				case 3 :
					formatFormulaNameIndex = FormatFormulaNameIndex.minuteType;
					break;
				case 4 :
					formatFormulaNameIndex = FormatFormulaNameIndex.secondType;
					break;
				default :
					assert false
						: "Unrecognized TimeFieldFormatConditionFormulaType constant ("
							+ castedType.value()
							+ ")";
					formatFormulaNameIndex = null;
					break;
			}
		}
		else if (
			conditionType instanceof AlertConditionFormulaType
				|| (Object) conditionType instanceof GroupOptionsConditionFormulaType
				|| (Object) conditionType instanceof PageMarginConditionFormulaType
				|| (Object) conditionType instanceof RunningTotalConditionFormulaType
				|| (Object) conditionType instanceof TopNConditionFormulaType)
		{
			// These types have no format formula name index.
		}
		else
		{
			// Any condition class absent from the chain above reaches this branch, which asserts
			// when assertions are on and otherwise returns null; the alert, group, margin, running
			// total and top-N classes return null without asserting.
			assert false : "Unrecognized ConditionFormulaType";
			formatFormulaNameIndex = null;
		}

		return formatFormulaNameIndex;
	}

	/**
	 * Lists formula-language objects: object type 0 returns functions with their syntaxes, visible
	 * syntaxes and typed arguments, 1 returns keyword names, and any other type returns an empty
	 * collection. Each object from the formula service is copied field by field into a new
	 * SDK-side object of the same simple name, so the response holds no references to the
	 * service's own objects.
	 */
	public FormulaLanguageObjects handleFormulaLanguageRequest(FormulaLanguageRequest flRequest)
		throws CrystalException
	{
		FormulaLanguageObjects flObjects = new FormulaLanguageObjects();

		switch (flRequest.getFormulaLanguageObjectType().value())
		{
			case 0 : // functions
				{
					IFormulaLanguageFunctionFilter inputFilter = flRequest.getFunctionFilter();
					FormulaLanguageFunctionFilter filter = new FormulaLanguageFunctionFilter();
					// With no input filter the default-constructed filter is passed on unchanged;
					// with one, a null syntax or visible syntax stays null rather than being
					// converted.
					if (inputFilter != null)
					{
						filter.name = inputFilter.getName();
						filter.syntax =
							(inputFilter.getSyntax() == null
								? null
								: EROMToJRCTypeUtility.convertToFormulaInfoSyntax(
									inputFilter.getSyntax()));
						filter.visibleSyntax =
							(inputFilter.getVisibleSyntax() == null
								? null
								: EROMToJRCTypeUtility.convertToFormulaInfoSyntax(
									inputFilter.getVisibleSyntax()));
					}
					FormulaLanguageFunctionObject[] functions =
						requestDocument.getFormulaService().getFunctions(filter);

					for (int iFunction = 0; iFunction < functions.length; iFunction++)
					{
						com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionObject function =
							new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionObject();

						function.setName(functions[iFunction].getName());
						function.setSyntaxes(
							JRCToEROMTypeUtility.convertToFormulaSyntaxes(
								functions[iFunction].getSyntaxes()));
						function.setVisibleSyntaxes(
							JRCToEROMTypeUtility.convertToFormulaSyntaxes(
								functions[iFunction].getVisibleSyntaxes()));

						FormulaLanguageFunctionArgumentObject[] functionArguments =
							functions[iFunction].getArgumentObjects();
						FormulaLanguageObjects arguments = new FormulaLanguageObjects();
						for (int iFunctionArgument = 0;
							iFunctionArgument < functionArguments.length;
							iFunctionArgument++)
						{
							com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionArgumentObject functionArgument =
								new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionArgumentObject();
							functionArgument.setName(functionArguments[iFunctionArgument].getName());
							functionArgument.setFormulaValueType(
								JRCToEROMTypeUtility.convertToFormulaValueType(
									functionArguments[iFunctionArgument].getFormulaValueType()));
							arguments.add(functionArgument);
						}

						function.setArguments(arguments);
						flObjects.add(function);
					}
					break;
				}
			case 1 : // keywords
				{
					FormulaSyntax syntax = flRequest.getSyntax();
					FormulaLanguageObject[] keywords = null;

					// A null syntax is passed through as getKeywords(null); crystal and basic map
					// to their FormulaInfo syntaxes, and any other syntax, such as SQL, leaves
					// keywords null so nothing is added to the result.
					if (syntax == null)
						keywords = requestDocument.getFormulaService().getKeywords(null);
					else if (syntax == FormulaSyntax.crystal)
						keywords =
							requestDocument.getFormulaService().getKeywords(
								FormulaInfo.Syntax.crystalSyntax);
					else if (syntax == FormulaSyntax.basic)
						keywords =
							requestDocument.getFormulaService().getKeywords(
								FormulaInfo.Syntax.basicSyntax);

					if (keywords != null)
						for (int iKeyword = 0; iKeyword < keywords.length; iKeyword++)
						{
							com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObject keyword =
								new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObject();
							keyword.setName(keywords[iKeyword].getName());
							flObjects.add(keyword);
						}
					break;
				}
			default :
				break;
		}
		return flObjects;
	};

	/**
	 * Compiles a formula definition against the document's null report formula context. A compile
	 * failure is only logged at debug level and not rethrown, so add and modify requests still
	 * succeed when the stored text does not compile.
	 */
	private void compileFormula(FormulaFieldDefinition field)
	{
		try
		{
			field.compile(requestDocument.getNullReportFormulaContext());
		}
		catch (FormulaException ex)
		{
			if (logger.isDebugEnabled())
				logger.debug("Formula " + field.getName() + " failed to compile.", ex);
		}
	}

	/**
	 * Adds a formula field through a command: SQL syntax creates a SQL expression, anything else
	 * creates a formula with converted syntax and null treatment. The returned bag starts empty
	 * and is replaced by whatever addParameterGroupDataIfChanged returns for the document.
	 */
	public PropertyBag handleAddFormulaFieldRequest(AddObjectRequest addObjectRequest)
		throws CrystalException
	{
		IFormulaField newFormulaField = (IFormulaField) addObjectRequest.getReqObject();

		if (newFormulaField.getSyntax() == FormulaSyntax.SQL)
		{
			performCommand(
				NewSQLExpressionCommand.CreateCommand(
					requestDocument,
					newFormulaField.getName(),
					newFormulaField.getText()));
		}
		else
		{
			performCommand(
				NewFormulaCommand.CreateCommand(
					requestDocument,
					newFormulaField.getName(),
					newFormulaField.getText(),
					EROMToJRCTypeUtility.convertToFormulaInfoSyntax(newFormulaField.getSyntax()),
					EROMToJRCTypeUtility.convertToFormulaInfoNullTreatment(
						newFormulaField.getFormulaNullTreatment())));

			// Compiling runs after the command so the new definition is already registered and can
			// be found by name; SQL expressions are not compiled on this path.
			compileFormula(
				requestDocument.getReportDefinition().getFieldManager().findFormulaFieldDef(
					newFormulaField.getName()));
		}

		PropertyBag pBagResult = new PropertyBag();

		pBagResult = ParameterRequestHandler.addParameterGroupDataIfChanged(requestDocument, pBagResult);

		return pBagResult;
	}

	/**
	 * Removes by name only; the syntax chooses between the SQL expression and formula delete
	 * commands, and no other property of the request object is read.
	 */
	public PropertyBag handleRemoveFormulaFieldRequest(RemoveObjectRequest removeObjectRequest)
		throws CrystalException
	{
		IFormulaField formulaField = (IFormulaField) removeObjectRequest.getReqObject();

		if (formulaField.getSyntax() == FormulaSyntax.SQL)
			performCommand(
				DeleteSQLExpressionCommand.CreateCommand(requestDocument, formulaField.getName()));
		else
			performCommand(DeleteFormulaCommand.CreateCommand(requestDocument, formulaField.getName()));

		PropertyBag pBagResult = new PropertyBag();

		pBagResult = ParameterRequestHandler.addParameterGroupDataIfChanged(requestDocument, pBagResult);

		return pBagResult;
	}

	/**
	 * Changes the text of an existing SQL expression or formula found by name. A missing
	 * definition is logged and raised as a GeneralException whose message key is FieldNotFound
	 * with the field name as argument. For formulas the request's syntax and null treatment are
	 * applied with the text and the definition is recompiled; SQL expressions change text only.
	 */
	public PropertyBag handleModifyFormulaFieldRequest(ModifyObjectRequest modifyObjectRequest)
		throws CrystalException
	{
		IFormulaField modifiedFormulaField = ((IFormulaField) modifyObjectRequest.getReqObject());
		FormulaSyntax formulaSyntax = modifiedFormulaField.getSyntax();

		IReportDefinition reportDef = requestDocument.getReportDefinition();

		if (formulaSyntax == FormulaSyntax.SQL)
		{
			SQLExpressionFieldDefinition sqlExpressionFieldDef =
				reportDef.getFieldManager().findSQLExpressionFieldDef(modifiedFormulaField.getName());
			if (sqlExpressionFieldDef == null)
			{
				logger.error("SQL Expression Field was not found");

				throw new GeneralException(
					"JRC00001815",
					"",
					JRCAdapterResources.getFactory(),
					"FieldNotFound",
					new String[] { modifiedFormulaField.getName()});
			}

			performCommand(
				ChangeSQLExpressionTextCommand.CreateCommand(
					requestDocument,
					sqlExpressionFieldDef,
					modifiedFormulaField.getText()));
		}
		else
		{
			FormulaFieldDefinition formulaFieldDef =
				reportDef.getFieldManager().findFormulaFieldDef(modifiedFormulaField.getName());
			if (formulaFieldDef == null)
			{
				logger.error("FormulaField was not found");

				throw new GeneralException(
					"JRC00001816",
					"",
					JRCAdapterResources.getFactory(),
					"FieldNotFound",
					new String[] { modifiedFormulaField.getName()});
			}

			performCommand(
				ChangeFormulaTextCommand.CreateCommand(
					requestDocument,
					formulaFieldDef,
					modifiedFormulaField.getText(),
					EROMToJRCTypeUtility.convertToFormulaInfoSyntax(formulaSyntax),
					EROMToJRCTypeUtility.convertToFormulaInfoNullTreatment(
						modifiedFormulaField.getFormulaNullTreatment())));

			compileFormula(formulaFieldDef);
		}

		PropertyBag pBagResult = new PropertyBag();

		pBagResult = ParameterRequestHandler.addParameterGroupDataIfChanged(requestDocument, pBagResult);
		return pBagResult;
	}

	/**
	 * Replaces only the text of the saved data selection formula; syntax and null treatment are
	 * copied from the existing definition so they stay as they were. A missing formula is logged
	 * and raised as a GeneralException.
	 */
	public void handleModifySavedDataFilterRequest(String savedDataFilterText)
		throws CrystalException
	{
		IReportDefinition reportDef = requestDocument.getReportDefinition();
		FormulaFieldDefinition formulaFieldDef = reportDef.getSavedDataSelectionFormula();
		if (formulaFieldDef == null)
		{
			logger.error("Saved Data Selection Formula was null");

			throw new GeneralException(
				"JRC00003959",
				"",
				JRCAdapterResources.getFactory(),
				"FieldNotFound",
				new String[] { "Saved Selection Formula" });
		}

		performCommand(
			ChangeFormulaTextCommand.CreateCommand(
				requestDocument,
				formulaFieldDef,
				savedDataFilterText,
				formulaFieldDef.getSyntax(),
				formulaFieldDef.getNullTreatment()));
	}

	/**
	 * Replaces the group selection formula text while keeping its syntax and null treatment. When
	 * isTextValid is true, the command's checkFormula is called after the command has run, and a
	 * false result is only logged; no exception reaches the caller.
	 */
	public void handleModifyGroupFilterRequest(String groupFilterText, boolean isTextValid)
		throws CrystalException
	{

		IReportDefinition reportDef = requestDocument.getReportDefinition();
		FormulaFieldDefinition formulaFieldDef = reportDef.getGroupSelectionFormula();
		if (formulaFieldDef == null)
		{
			logger.error("Group Selection Formula was null");

			throw new GeneralException(
				"JRC00003960",
				"",
				JRCAdapterResources.getFactory(),
				"FieldNotFound",
				new String[] { "Group Selection Formula" });
		}

		Command command =
			ChangeFormulaTextCommand.CreateCommand(
				requestDocument,
				formulaFieldDef,
				groupFilterText,
				formulaFieldDef.getSyntax(),
				formulaFieldDef.getNullTreatment());
		performCommand(command);

		if (isTextValid)
		{
			if (!((ChangeFormulaTextCommand) command).checkFormula())
			{
				logger.error(
					"New Group Selection Formula text sent from ReportStateInfo is invalid, Group Selection formula is not modified");
			}
		}
	}

	/**
	 * Same steps as the group filter handler, applied to the record selection formula with its own
	 * message key.
	 */
	public void handleModifyRecordFilterRequest(String recordFilterText, boolean isTextValid)
		throws CrystalException
	{
		IReportDefinition reportDef = requestDocument.getReportDefinition();
		FormulaFieldDefinition formulaFieldDef = reportDef.getRecordSelectionFormula();
		if (formulaFieldDef == null)
		{
			logger.error("Record Selection Formula was null");

			throw new GeneralException(
				"JRC00001817",
				"",
				JRCAdapterResources.getFactory(),
				"FieldNotFound",
				new String[] { "Record Selection Formula" });
		}

		Command command =
			ChangeFormulaTextCommand.CreateCommand(
				requestDocument,
				formulaFieldDef,
				recordFilterText,
				formulaFieldDef.getSyntax(),
				formulaFieldDef.getNullTreatment());
		performCommand(command);

		if (isTextValid)
		{
			if (!((ChangeFormulaTextCommand) command).checkFormula())
			{
				logger.error(
					"New Record Selection Formula text sent from ReportStateInfo is invalid, Record Selection formula is not modified");
			}
		}
	}

	/**
	 * Replaces the view-time record selection formula text, keeping its syntax and null treatment;
	 * the definition is expected to exist, and only an assertion states it.
	 */
	public void handleModifyViewTimeFilterRequest(String viewTimeFilterText) throws CrystalException
	{
		IReportDefinition reportDef = requestDocument.getReportDefinition();

		FormulaFieldDefinition formulaFieldDef = reportDef.getViewTimeRecordSelectionFormula();
		assert formulaFieldDef != null;

		performCommand(
			ChangeFormulaTextCommand.CreateCommand(
				requestDocument,
				formulaFieldDef,
				viewTimeFilterText,
				formulaFieldDef.getSyntax(),
				formulaFieldDef.getNullTreatment()));
	}

	/**
	 * Builds the custom function collection from the document through EROMFormulaFieldBuilder;
	 * nothing in the document is changed.
	 */
	public CustomFunctions handleFetchCustomFunctionsRequest() throws CrystalException
	{
		return EROMFormulaFieldBuilder.newBuilder(requestDocument).buildCustomFunctions();
	}

	/**
	 * Creates a custom function from the request's name, text, converted syntax and linked
	 * repository URI. The request object must be a CustomFunction, since the URI is read through
	 * that concrete class and any other implementation would throw ClassCastException.
	 */
	public void handleAddCustomFunctionRequest(AddObjectRequest addObjectRequest)
		throws CrystalException
	{
		ICustomFunction newCustomFunction = (ICustomFunction) addObjectRequest.getReqObject();

		performCommand(
			NewCustomFunctionCommand.CreateCommand(
				requestDocument,
				newCustomFunction.getName(),
				newCustomFunction.getText(),
				EROMToJRCTypeUtility.convertToFormulaInfoSyntax(newCustomFunction.getSyntax()),
				((CustomFunction) newCustomFunction).getLinkedURI()));
	}

	/**
	 * Deletes the custom function by name through a single command; only the name is read from the
	 * request object.
	 */
	public void handleRemoveCustomFunctionRequest(RemoveObjectRequest removeObjectRequest)
		throws CrystalException
	{
		ICustomFunction removedCustomFunction = (ICustomFunction) removeObjectRequest.getReqObject();

		performCommand(
			DeleteCustomFunctionCommand.CreateCommand(requestDocument, removedCustomFunction.getName()));
	}

	/**
	 * Validates a proposed custom function name read from the ModifyGeneric_NewName key; an
	 * invalid name is signalled by the field manager throwing, and a normal return means the name
	 * passed.
	 */
	public void handleCheckCustomFunctionNameRequest(GenericRequest request)
		throws CrystalException
	{
		PropertyBag dropCustomFunctionRequest = (PropertyBag) request.getObject();
		String newName = dropCustomFunctionRequest.getStringValue("ModifyGeneric_NewName");

		// throw if not valid, return otherwise
		requestDocument.getReportDefinition().getFieldManager().checkCustomFunctionFieldDefName(newName);
	}

	/**
	 * Reads the old and new names from the ModifyGeneric_OldName and ModifyGeneric_NewName keys
	 * and renames through one command.
	 */
	public void handleRenameCustomFunctionRequest(GenericRequest request)
		throws CrystalException
	{
		PropertyBag dropCustomFunctionRequest = (PropertyBag) request.getObject();
		String oldName = dropCustomFunctionRequest.getStringValue("ModifyGeneric_OldName");
		String newName = dropCustomFunctionRequest.getStringValue("ModifyGeneric_NewName");
		Command renameCommand =
			ChangeCustomFunctionNameCommand.CreateCommand(requestDocument, oldName, newName);
		performCommand(renameCommand);
	}

	/**
	 * Looks up the custom function by name and replaces its text, syntax and linked URI through
	 * one command; a missing function is logged and raised as a GeneralException with
	 * FieldNotFound and the name.
	 */
	public void handleModifyCustomFunctionsRequest(ModifyObjectRequest modifyObjectRequest)
		throws CrystalException
	{
		ICustomFunction modifiedCustomFunction = (ICustomFunction) modifyObjectRequest.getReqObject();

		CustomFunctionFieldDefinition customFunctionFieldDef =
			requestDocument.getReportDefinition().getFieldManager().findCustomFunctionFieldDef(
				modifiedCustomFunction.getName());
		if (customFunctionFieldDef == null)
		{
			logger.error("Custom Function was not found");

			throw new GeneralException(
				"JRC00001818",
				"",
				JRCAdapterResources.getFactory(),
				"FieldNotFound",
				new String[] { modifiedCustomFunction.getName()});
		}

		performCommand(
			ModifyCustomFunctionCommand.CreateCommand(
				requestDocument,
				customFunctionFieldDef,
				modifiedCustomFunction.getText(),
				EROMToJRCTypeUtility.convertToFormulaInfoSyntax(modifiedCustomFunction.getSyntax()),
				((CustomFunction) modifiedCustomFunction).getLinkedURI()));
	}

	/**
	 *	Refreshes the repository-linked custom functions, sending back a list of custom functions
	 *	which were updated.
	 * If ocreMode is true, the main report and all its subreports are searched; otherwise only
	 * the request document. If templateFunctionNames is not null, only those functions are refreshed.
	 */
	CustomFunctions handleRefreshCustomFunctionRequest(
		Strings templateFunctionNames,
		boolean ocreMode,
		boolean refreshSubreports,
		EnterpriseRepositoryAgent agent)
		throws CrystalException
	{
		// Groups definitions by repository URI so each URI is fetched once even when several
		// definitions, possibly in different documents, link to it. Grouping relies on
		// EnterpriseRepositoryURI equality and hashing, since a new URI object is built for each
		// definition.
		Map functionFieldDefBySRO = new HashMap(); // HashMap<EnterpriseRepositoryURI, LinkedList<CustomFunctionFieldDefinition>>
		CustomFunctions retVal = new CustomFunctions();

		if (ocreMode)
		{
			// In this mode the main report and then each of its subreports are scanned into the
			// same map; the assertion states that no name filter is given and that the request
			// document is the main one.
			assert templateFunctionNames == null && requestDocument.isMainDocument();

			findCustomFunctions(mainReportDocument, templateFunctionNames, functionFieldDefBySRO);

			Iterator subreportIterator = mainReportDocument.getSubreports().iterator();
			while (subreportIterator.hasNext())
			{
				ReportDocument subreport = (ReportDocument) subreportIterator.next();
				findCustomFunctions(subreport, templateFunctionNames, functionFieldDefBySRO);
			}
		}
		else
		{
			findCustomFunctions(requestDocument, templateFunctionNames, functionFieldDefBySRO);
		}

		// The number of distinct URIs picks the fetch strategy: zero means no repository call and
		// an empty result, one uses the single-URI retrieval, and more than one uses a single
		// batched call for all URIs.
		if (functionFieldDefBySRO.size() == 0)
		{
			// Nothing to refresh.
		}
		else if (functionFieldDefBySRO.size() == 1)
		{
			Iterator it = functionFieldDefBySRO.entrySet().iterator();
			Map.Entry mapEntry = null;

			while (it.hasNext())
			{
				mapEntry = (Map.Entry) it.next();
				EnterpriseRepositoryURI functionURI = (EnterpriseRepositoryURI) mapEntry.getKey();
				LinkedList updatedFieldDefs = (LinkedList) mapEntry.getValue();

				ICustomFunction updatedFunction = null;

				IRepositoryPlugin<ICustomFunction> pluginObject =
					(IRepositoryPlugin<ICustomFunction>) agent.retrieveRepositoryObjectForRefresh(
						functionURI,
						ICustomFunction.class);
				// A URI for which the repository returns no plugin is skipped, leaving its
				// definitions unchanged and absent from the result.
				if (pluginObject != null)
				{
					for (Iterator defIter = updatedFieldDefs.iterator(); defIter.hasNext();)
						refreshCustomFunctionHelper(
							(CustomFunctionFieldDefinition) defIter.next(), pluginObject, refreshSubreports, retVal);
				}
			}
		}
		else
		{
			// Retrieve all plugins in a single call, keyed by URI.
			Map functionPluginsByURI =
				(Map) agent.retrieveRepositoryObjectForRefresh(
					functionFieldDefBySRO.keySet(),
					ICustomFunction.class);
			// If the batched call returns no map, the still empty result is returned without
			// changing any definition.
			if (functionPluginsByURI == null)
				return retVal;

			Iterator it = functionFieldDefBySRO.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry) it.next();

				EnterpriseRepositoryURI functionURI = (EnterpriseRepositoryURI) mapEntry.getKey();
				LinkedList updatedFieldDefs = (LinkedList) mapEntry.getValue();

				// retrieve plugin for it.
				IRepositoryPlugin<ICustomFunction> pluginObject =
					(IRepositoryPlugin<ICustomFunction>) functionPluginsByURI.get(functionURI);
				if (pluginObject != null)
				{
					for (Iterator defIter = updatedFieldDefs.iterator(); defIter.hasNext();)
						refreshCustomFunctionHelper(
							(CustomFunctionFieldDefinition) defIter.next(), pluginObject, refreshSubreports, retVal);
				}
			}
		}

		return retVal;
	}

	/**
	 *	Collects the repository-linked custom functions of the supplied document,
	 *	keyed by their repository URI. If templateFunctionNames is not null, only
	 *	the named functions are collected.
	 */
	private void findCustomFunctions(
		ReportDocument srcDocument,
		Strings templateFunctionNames,
		Map functionFieldDefBySRO)
		throws CrystalException
	{
		IReportDefinition reportDef = srcDocument.getReportDefinition();
		for (Iterator formulaFieldIter = reportDef.getFieldManager().getCustomFunctions().iterator();
			formulaFieldIter.hasNext();
			)
		{
			CustomFunctionFieldDefinition cffdef = (CustomFunctionFieldDefinition) formulaFieldIter.next();
			// Definitions not linked to a repository never enter the map, so naming an unlinked
			// function in templateFunctionNames has no effect for it.
			if (cffdef.isConnectedToRepository())
			{
				String uri = cffdef.getRepositoryObjectURI();
				EnterpriseRepositoryURI repositoryURI = new EnterpriseRepositoryURI(uri);

				// if we're only updating certain ones, don't update the others
				if (templateFunctionNames == null || templateFunctionNames.contains(cffdef.getName()))
				{
					// The map is keyed by URI, so if two documents link the same URI, both
					// definitions are kept in that URI's list and each one is refreshed.
					LinkedList fieldDefs = (LinkedList) functionFieldDefBySRO.get(repositoryURI);
					// The list for a URI is created with its first definition and appended to
					// afterwards, so definitions are refreshed in the order documents and their
					// custom functions were scanned.
					if (fieldDefs == null)
					{
						fieldDefs = new LinkedList();
						functionFieldDefBySRO.put(repositoryURI, fieldDefs);
					}
					fieldDefs.add(cffdef);
				}
			}
		}
	}

	/**
	 * Performs work common to refreshing one custom function.
	 * Updates the functionFieldDef as a side effect.
	 */
	private void refreshCustomFunctionHelper(
		CustomFunctionFieldDefinition functionFieldDef,
		IRepositoryPlugin<ICustomFunction> pluginObj,
		boolean refreshSubreports,
		CustomFunctions functionsRefreshed)
		throws CrystalException
	{
		assert functionFieldDef != null && pluginObj != null;
		ICustomFunction functionRetrieved = pluginObj.getInternalObject();

		// The command targets the document that owns the definition, reached through its field
		// manager's report definition, so subreport definitions change in their own documents.
		// Text and syntax come from the retrieved function and the URI from the plugin.
		Command modifyFunctionCommand =
			ModifyCustomFunctionCommand.CreateCommand(
				functionFieldDef.getFieldManager().getReportDefinition().getDocument(),
				functionFieldDef,
				functionRetrieved.getText(),
				EROMToJRCTypeUtility.convertToFormulaInfoSyntax(functionRetrieved.getSyntax()),
				pluginObj.getObjectURI().getURI());

		performCommand(modifyFunctionCommand);
		// The contains check keeps a single entry for a retrieved function when several
		// definitions share its URI and are refreshed from the same plugin.
		if (!functionsRefreshed.contains(functionRetrieved))
			functionsRefreshed.add(functionRetrieved);
	}

	/**
	 * <p>Handles a FetchCustomFunctionRelationsRequest.
	 * Works by creating Strings objects for each function and then examining
	 * each function's dependencies and rolling those in too.</p>
	 *
	 * @param request - The request.
	 *                  Contains the name of the custom function to check.
	 * @return The response data as a property bag.
	 * @throws CrystalException
	 */
	public PropertyBag handleFetchCustomFunctionRelationsRequest(PropertyBag request)
		throws CrystalException
	{
		PropertyBag retval = new PropertyBag();
		String functionBeingChecked = request.getStringValue("FunctionName");

		// Find the named function.
		CustomFunctionFieldDefinition cffdef =
			requestDocument.getReportDefinition().getFieldManager().findCustomFunctionFieldDef(
				functionBeingChecked);

		// Search for dependencies only if we know about the function in question and the function will compile.
		assert cffdef != null;
		// The result bag maps each reached function name to a Strings list of its direct
		// dependees; it stays empty when the function is unknown or fails to compile. The checked
		// function is entered before the search, so it is never queued a second time.
		if (cffdef != null
			&& FormulaService.isSuccessfullyCompiled(cffdef, requestDocument.getNullReportFormulaContext()))
		{
			Queue functionsToCheck = new LinkedList(); // FIFO, LinkedList<CustomFunctionFieldDefinition>
			retval.put(functionBeingChecked, new Strings());
			functionsToCheck.offer(cffdef);
			findCustomFunctionDependees(functionsToCheck, retval);
		}

		return retval;
	}

	/**
	 * Finds all dependencies for the named functions.
	 *
	 * @param functionsToCheck
	 * @param retval
	 */
	private void findCustomFunctionDependees(Queue functionsToCheck, PropertyBag retval)
	{
		// Breadth-first walk: each polled function's custom function operands with valid code are
		// appended to its list, and a name seen for the first time gets an empty list and is
		// queued. For example, if A calls B and C and B calls C, the bag ends as A holding B and
		// C, B holding C and C empty, with C queued once. The containsKey check is what ends
		// cycles.
		while (functionsToCheck.size() > 0)
		{
			CustomFunctionFieldDefinition cffdef =
				(CustomFunctionFieldDefinition) functionsToCheck.poll();

			// Find the entry in the property bag for this function.
			Strings dependees = (Strings) retval.get(cffdef.getName());
			for (OperandField operandField : cffdef.getFormulaInfo().getOperandFields())
			{
				if (operandField instanceof CustomFunctionFieldDefinition)
				{
					CustomFunctionFieldDefinition operand =
						(CustomFunctionFieldDefinition) operandField;
					// Operands without valid code are left out of both the dependee list and the
					// queue, so functions reached only through them are not reported.
					if (operand.hasValidCode())
					{
						String dependeeName = operand.getName();
						dependees.add(dependeeName);
						if (!retval.containsKey(dependeeName))
						{
							retval.put(dependeeName, new Strings());
							functionsToCheck.offer(operand);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a SetSQLExpressionFieldType request.
	 *
	 * @param genericRequest The request.
	 * @throws CrystalException
	 */
	public void handleSetSQLExpressionFieldType(GenericRequest genericRequest)
		throws CrystalException
	{
		// Reads the name, type code and size from the request bag; the integer type code goes
		// through FieldValueType.from_int before mapping to the report's ValueType, and the change
		// is applied directly to the report definition rather than through a command.
		PropertyBag request = (PropertyBag) genericRequest.getObject();

		String name = request.getStringValue("SQLExpressionFieldName");
		ValueType type =
			EROMToJRCTypeUtility.convertToValueType(
				FieldValueType.from_int(request.getIntValue("SQLExpressionFieldType")));
		int size = request.getIntValue("SQLExpressionFieldSize");

		requestDocument.getReportDefinition().setSQLExpressionFieldType(name, type, size);
	}
}
