/*
 * Handles formula requests against one report document: syntax checks for formulas and SQL
 * expressions, listings of formula-language functions and keywords, and changes to formulas,
 * selection formulas, custom functions and SQL expression field types. The check methods build
 * definitions through the engine's createFormulaField and return results in a PropertyBag or
 * FormulaResult without calling executeCommand. Every other change goes through executeCommand
 * with a command built on currentDocument. The static helpers getFormulaName, getFormulaType and
 * getFormatFormulaNameIndex supply the name, kind and format index that checkNewFormula passes to
 * createFormulaField. Shared custom functions are refreshed in three steps: fields are grouped by
 * repository URI, fetched through the repository agent, and then modified one command per field.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.dpom.processingplan.FormulaType;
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
import com.dranetor.reports.common.Document;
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
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.sdk.occa.report.data.AlertConditionFormulaType;
import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.data.CustomFunction;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Fields such as currentDocument, mainDocument, locale and log, and the method executeCommand, are
 * not declared here, so they come from BaseRequestHandler or its ancestors. Each handler is bound
 * to the ReportDocument it was created with, and every request acts on that document.
 */
public class FormulaRequestHandler extends BaseRequestHandler {
    /**
     * Static factory. The constructor is private, so this is the only way to get an instance.
     */
    public static FormulaRequestHandler create(ReportDocument reportDoc) {
        return new FormulaRequestHandler(reportDoc);
    }

    private FormulaRequestHandler(ReportDocument document) {
        super(document);
    }

    /**
     * SQL syntax returns the stored SQL expression with options fixed at 2 and no compile. Other
     * syntaxes compile the request text. "NewFormulaField" is returned only for the reportFormula case.
     * "DependeeList" is returned only when the named field already exists. A FormulaException is
     * rethrown as ReportSDKServerException with the localized message.
     */
    public PropertyBag checkFormula(CheckFormulaRequest checkFormulaReq) throws CrystalException, ReportSDKException {
        IReportDefinition iReportDefinition = this.currentDocument.getEngine();
        FormulaSyntax formulaSyntax = checkFormulaReq.getSyntax();
        FormulaFieldDefinitionBase ffdb = null;
        PropertyBag returnValue = new PropertyBag();
        // The SQL branch returns before the try block. Any exception from the SQL expression
        // lookup therefore passes through without being converted by the FormulaException handler
        // below.
        if (formulaSyntax == FormulaSyntax.SQL) {
            // For SQL the request's formula text is checked as the SQL expression text.
            SQLExpressionFieldDefinition sedf = iReportDefinition.getSqlExpressionField(checkFormulaReq.getFormula());
            IFormulaField formulaField = new FormulaField();
            formulaField.setText(sedf.getSQLExpression());
            formulaField.setSyntax(formulaSyntax);
            formulaField.setLength(sedf.getNBytes());
            formulaField.setType(JRCToEROMTypeUtility.convertToFieldValueType(sedf.getBaseValueType()));
            formulaField.setOptions(2);
            returnValue.put("NewFormulaField", formulaField);
            return returnValue;
        }
        try {
            // Stays reportFormula unless a name without the "{@" prefix matches an existing field.
            // In that case the type becomes customFunctionFormula and no NewFormulaField is
            // returned.
            FormulaType newFormulaType = FormulaType.reportFormula;
            // The field name identifies an existing field whose dependees are listed. It does not
            // affect how the request text is compiled.
            String fieldName = checkFormulaReq.getFieldName();
            // "{@name}" refers to a formula field; any other name is looked up as a custom function
            if (fieldName.startsWith("{@") && fieldName.endsWith("}")) {
                // Strips the braces and at-sign. For example, "{@Total}" has length 8, and
                // substring(2, 7) gives "Total", which is looked up with findFormula.
                String formulaName = fieldName.substring(2, fieldName.length() - 1);
                ffdb = iReportDefinition.getFieldManager().findFormula(formulaName);
            } else {
                // The raw name, without stripping, is passed to the custom-function lookup. A null
                // result leaves ffdb null, so no DependeeList is added later.
                ffdb = iReportDefinition.getFieldManager().getCustomFunctionFieldByName(checkFormulaReq.getFieldName());
                if (ffdb != null) {
                    newFormulaType = FormulaType.customFunctionFormula;
                }
            }
            // Compiles the request text as an unnamed definition, with no format index, no context
            // object and nulls treated as exceptions. A FormulaException thrown here or in the
            // later steps is caught at the end of the method.
            FormulaFieldDefinitionBase ffd = iReportDefinition.createFormulaField(null, newFormulaType, null, checkFormulaReq.getFormula(), EROMToJRCTypeUtility.convertFormulaSyntax(formulaSyntax), FormulaInfo.NullTreatment.asExceptions, null, null);
            if (newFormulaType == FormulaType.reportFormula) {
                IFormulaField formulaField2 = new FormulaField();
                formulaField2.setText(ffd.getFormulaText());
                formulaField2.setSyntax(formulaSyntax);
                formulaField2.setLength(ffd.getNBytes());
                formulaField2.setType(JRCToEROMTypeUtility.convertToFieldValueType(ffd.getBaseValueType()));
                // Options are 2 when the compiled definition evaluates per record and 0 otherwise,
                // the same rule checkNewFormula uses.
                int options = 0;
                if (ffd.isPerRecordEvaluation()) {
                    options = 0 | 2;
                }
                formulaField2.setOptions(options);
                returnValue.put("NewFormulaField", formulaField2);
            }
            // Dependees are read from the existing stored field ffdb, not from the newly compiled
            // text. The list therefore reflects what the field currently references, not what the
            // checked text would reference.
            if (ffdb != null && ffd != null) {
                Strings dependee = new Strings();
                collectDependeeFormulas(ffdb, dependee);
                // only formula fields are reported as dependees
                for (int i = dependee.size() - 1; i >= 0; i--) {
                    if (!dependee.getString(i).startsWith("{@")) {
                        dependee.remove(i);
                    }
                }
                // An existing field whose dependees are all filtered out still produces an empty
                // DependeeList entry, not a missing key.
                returnValue.put("DependeeList", dependee);
            }
            return returnValue;
        } catch (FormulaException e) {
            // Only FormulaException is converted here, to a fixed numeric code with the message in
            // the handler's locale. Other exception types propagate unchanged.
            throw new ReportSDKServerException(-2147217383, e.getLocalizedMessage(locale));
        }
    }

    /**
     * Depth-first collection of the formula forms of dependees whose type is reportFormula or
     * customFunctionFormula. Other dependees are neither listed nor followed. The contains check
     * adds each form once and also stops the recursion on circular references.
     */
    private void collectDependeeFormulas(FormulaFieldDefinitionBase field, Strings dependeeList) {
        // getOperandFields gives the fields referenced by the field's parsed formula. Operands
        // that are not formula definitions, such as database fields, are ignored.
        for (Object fd : field.getFormulaInfo().getOperandFields()) {
            if (fd instanceof FormulaFieldDefinitionBase) {
                FormulaFieldDefinitionBase ffdb = (FormulaFieldDefinitionBase) fd;
                if (ffdb.getFormulaType() == FormulaType.reportFormula || ffdb.getFormulaType() == FormulaType.customFunctionFormula) {
                    String dependeeFormName = ffdb.getFormulaForm();
                    if (!dependeeList.contains(dependeeFormName)) {
                        dependeeList.add(dependeeFormName);
                        // The name is added before recursing, which is what ends a cycle. Starting
                        // at A, where A references B and B references A: B is added, then A is
                        // added when reached from B, and the walk stops when B is met again. A can
                        // therefore appear in its own list.
                        collectDependeeFormulas(ffdb, dependeeList);
                    }
                }
            }
        }
    }

    /**
     * Finds the context object for checkNewFormula. With no parent name, it looks the name up
     * across the whole document and returns null when the name is null, nothing matches, or the
     * match is not a ReportObject. With a parent name, the object is searched for only inside that
     * parent, and only when the parent is a CrossTabObject; any other parent gives null.
     */
    private final ReportObject findReportObject(String reportObjectName, String parentReportObjectName) {
        Object obj = null;
        if (parentReportObjectName == null) {
            if (reportObjectName != null) {
                obj = this.currentDocument.getObjectByName(reportObjectName);
            }
            if (obj == null || !(obj instanceof ReportObject)) {
                return null;
            }
            return (ReportObject) obj;
        }
        // The parent is resolved first, and the child is then searched only within the cross-tab.
        // A child with the same name elsewhere in the document is not found on this path.
        Object parentObj = this.currentDocument.getObjectByName(parentReportObjectName);
        if (parentObj != null && (parentObj instanceof CrossTabObject) && reportObjectName != null) {
            return ((CrossTabObject) parentObj).findObjectByName(reportObjectName);
        }
        return null;
    }

    /**
     * Checks an SDK formula object and reports problems inside the returned FormulaResult instead
     * of throwing for formula errors. SQL-syntax formula fields are checked by looking up the SQL
     * expression named by their text. Every other formula is compiled with the name, kind and
     * format index from the static helpers, its own null treatment, and the context object and
     * name from the request. On success the result carries the value type and options; on failure
     * it carries one FormulaError.
     */
    public FormulaResult checkNewFormula(CheckFormulaNewRequest checkNewFormulaReq) throws CrystalException {
        IReportDefinition iReportDefinition = this.currentDocument.getEngine();
        FormulaResult formulaResult = new FormulaResult();
        IFormula iFormula = checkNewFormulaReq.getFormula();
        FormulaSyntax formulaSyntax = iFormula.getSyntax();
        String contextFormulaName = checkNewFormulaReq.getContextObjectName();
        // A null or unmatched context name gives a null object, which is still passed to
        // createFormulaField together with the raw context name.
        ReportObject object = findReportObject(contextFormulaName, checkNewFormulaReq.getContainerObjectName());
        // Both conditions must hold. A SQL-syntax formula that is not an IFormulaField, such as a
        // filter, goes to the compile branch instead.
        if (formulaSyntax == FormulaSyntax.SQL && (iFormula instanceof IFormulaField)) {
            try {
                SQLExpressionFieldDefinition sedf = iReportDefinition.getSqlExpressionField(iFormula.getText());
                // If the lookup returns null without throwing, the result holds neither an error
                // nor a value type.
                if (sedf != null) {
                    formulaResult.setFormulaValueType(JRCToEROMTypeUtility.convertToFormulaValueType(sedf.getFormulaValueType()));
                    formulaResult.setOptions(2);
                }
            } catch (ReportDefinitionException rde) {
                FormulaErrors errors = formulaResult.getFormulaErrors();
                IFormulaError error = new FormulaError();
                error.setErrorMessage(rde.getLocalizedMessage(locale));
                // A failed SQL lookup has no position in the text, so the error spans 0 to 0.
                // Compile errors below carry real start and end locations.
                error.setStartLocation(0);
                error.setEndLocation(0);
                errors.add(error);
            }
        } else {
            try {
                // getFormulaName gives null for condition formulas, filters and plain formulas.
                // getFormatFormulaNameIndex gives null for anything that is not a condition
                // formula. Both nulls go straight into createFormulaField.
                FormulaFieldDefinitionBase ffd = iReportDefinition.createFormulaField(getFormulaName(iFormula), getFormulaType(iFormula), getFormatFormulaNameIndex(iFormula), iFormula.getText(), EROMToJRCTypeUtility.convertFormulaSyntax(formulaSyntax), EROMToJRCTypeUtility.convertFormulaNullTreatment(iFormula.getFormulaNullTreatment()), object, contextFormulaName);
                if (ffd != null) {
                    formulaResult.setFormulaValueType(JRCToEROMTypeUtility.convertToFormulaValueType(ffd.getFormulaValueType()));
                    // The options rule is the same as in checkFormula: 2 for per-record
                    // evaluation, otherwise 0.
                    int options = 0;
                    if (ffd.isPerRecordEvaluation()) {
                        options = 0 | 2;
                    }
                    formulaResult.setOptions(options);
                }
            } catch (FormulaException fe) {
                FormulaErrors errors2 = formulaResult.getFormulaErrors();
                IFormulaError error2 = new FormulaError();
                // Unlike checkFormula, which passes only the locale, this call passes an extra
                // true argument to getLocalizedMessage.
                error2.setErrorMessage(fe.getLocalizedMessage(locale, true));
                error2.setStartLocation(fe.getStartLocation());
                error2.setEndLocation(fe.getEndLocation());
                errors2.add(error2);
            }
        }
        return formulaResult;
    }

    /**
     * Only formula fields and custom functions carry a name. Every other IFormula yields null.
     */
    static String getFormulaName(IFormula iFormula) {
        String name = null;
        if (iFormula instanceof IFormulaField) {
            name = ((IFormulaField) iFormula).getName();
        } else if (iFormula instanceof ICustomFunction) {
            name = ((ICustomFunction) iFormula).getName();
        }
        return name;
    }

    /**
     * Maps the SDK formula kind to an engine FormulaType. Checks run in this order and the first
     * matching interface wins. Unlisted condition values, a null filter type and filter value -1
     * all give null; a plain formula gives reportFormula.
     */
    static FormulaType getFormulaType(IFormula iFormula) {
        // This test comes first, so a formula that implements both condition interfaces is treated
        // as a format formula. Which format property it sets is decided separately by
        // getFormatFormulaNameIndex.
        if (iFormula instanceof IConditionFormula) {
            return FormulaType.formatFormula;
        }
        if (iFormula instanceof IDataConditionFormula) {
            ConditionFormulaType conditionFormulaType = ((IDataConditionFormula) iFormula).getConditionFormulaType();
            if (conditionFormulaType instanceof GroupOptionsConditionFormulaType) {
                // Group-option value 0 maps to sort order and 1 maps to name. Any other value
                // leaves the switch and, unless the type also matches a later instanceof test,
                // reaches the final null.
                switch (conditionFormulaType.value()) {
                    case 0:
                        return FormulaType.groupSortOrderFormula;
                    case 1:
                        return FormulaType.groupNameFormula;
                }
            }
            // Top-N and running-total types map to one kind each, whatever their value.
            if (conditionFormulaType instanceof TopNConditionFormulaType) {
                return FormulaType.topNValueFormula;
            }
            if (conditionFormulaType instanceof RunningTotalConditionFormulaType) {
                return FormulaType.runningTotalConditionFormula;
            }
            if (conditionFormulaType instanceof AlertConditionFormulaType) {
                switch (conditionFormulaType.value()) {
                    case 0:
                        return FormulaType.alertMessageFormula;
                    case 1:
                        return FormulaType.alertConditionFormula;
                }
            }
        } else {
            // Formula fields are tested before filters, custom functions and the plain Formula
            // class. This order decides the result for an object that implements more than one of
            // them.
            if (iFormula instanceof IFormulaField) {
                IFormulaField formulaField = (IFormulaField) iFormula;
                // "CustomMember" is tested before "Embedded Summary". A name containing neither
                // maps to reportFormula.
                if (formulaField.getName().contains("CustomMember")) {
                    return FormulaType.valueGridFormula;
                }
                if (formulaField.getName().contains("Embedded Summary")) {
                    return FormulaType.crosstabEmbeddedSummaryFormula;
                }
                return FormulaType.reportFormula;
            }
            // Only a filter's FilterType decides the result; its text is not consulted.
            if (iFormula instanceof IFilter) {
                FilterType filterType = ((IFilter) iFormula).getFilterType();
                if (filterType == null) {
                    return null;
                }
                // The switch has no default, so filter values outside -1 to 2 leave it and reach
                // the final return null.
                switch (filterType.value()) {
                    case -1:
                        return null;
                    case 0:
                        return FormulaType.groupSelectionFormula;
                    case 1:
                        return FormulaType.recordSelectionFormula;
                    case 2:
                        return FormulaType.viewTimeRecordSelectionFormula;
                }
            } else if (iFormula instanceof ICustomFunction) {
                return FormulaType.customFunctionFormula;
            } else if (iFormula instanceof com.dranetor.sdk.occa.report.data.Formula) {
                // A plain formula is checked as a report formula.
                return FormulaType.reportFormula;
            }
        }
        return null;
    }

    /**
     * Picks which format property a condition formula controls. Anything that is not an
     * IConditionFormula gives null. Families are tested with instanceof in the order below. The
     * picture, object-replacement and subreport families return null at once for an unlisted
     * value. The other families let an unlisted value fall through to the later tests, which
     * normally ends at the final null.
     */
    static FormatFormulaNameIndex getFormatFormulaNameIndex(IFormula iFormula) {
        if (!(iFormula instanceof IConditionFormula)) {
            return null;
        }
        ConditionFormulaType conditionFormulaType = ((IConditionFormula) iFormula).getConditionFormulaType();
        // The boolean-field family has a single mapping, so its value is not checked.
        if (conditionFormulaType instanceof BooleanFieldFormatConditionFormulaType) {
            return FormatFormulaNameIndex.booleanOutputType;
        }
        if (conditionFormulaType instanceof BorderConditionFormulaType) {
            // Border values 0 to 7 map in order, from the four line styles to tightHorizontal.
            // Other values fall through.
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.leftLineStyle;
                case 1:
                    return FormatFormulaNameIndex.rightLineStyle;
                case 2:
                    return FormatFormulaNameIndex.topLineStyle;
                case 3:
                    return FormatFormulaNameIndex.bottomLineStyle;
                case 4:
                    return FormatFormulaNameIndex.dropShadow;
                case 5:
                    return FormatFormulaNameIndex.backColour;
                case 6:
                    return FormatFormulaNameIndex.foreColour;
                case 7:
                    return FormatFormulaNameIndex.tightHorizontal;
            }
        }
        // Only values 0 and 2 are mapped, so value 1 falls through to the later tests.
        if (conditionFormulaType instanceof CommonFieldFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.suppressIfDuplicate;
                case 2:
                    return FormatFormulaNameIndex.displayString;
            }
        }
        // Date values 0 to 13 each have their own index. For example, 4 gives dateOrder and 12
        // gives dateZeroSeparator.
        if (conditionFormulaType instanceof DateFieldFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.yearType;
                case 1:
                    return FormatFormulaNameIndex.monthType;
                case 2:
                    return FormatFormulaNameIndex.dayType;
                case 3:
                    return FormatFormulaNameIndex.dateWindowsDefaultType;
                case 4:
                    return FormatFormulaNameIndex.dateOrder;
                case 5:
                    return FormatFormulaNameIndex.dayOfWeekType;
                case 6:
                    return FormatFormulaNameIndex.dayOfWeekSeparator;
                case 7:
                    return FormatFormulaNameIndex.dayOfWeekPosition;
                case 8:
                    return FormatFormulaNameIndex.dateFirstSeparator;
                case 9:
                    return FormatFormulaNameIndex.dateSecondSeparator;
                case 10:
                    return FormatFormulaNameIndex.eraType;
                case 11:
                    return FormatFormulaNameIndex.calendarType;
                case 12:
                    return FormatFormulaNameIndex.dateZeroSeparator;
                case 13:
                    return FormatFormulaNameIndex.dateThirdSeparator;
            }
        }
        if (conditionFormulaType instanceof DateTimeFieldFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.dateTimeOrder;
                case 1:
                    return FormatFormulaNameIndex.dateTimeSeparatorString;
            }
        }
        if (conditionFormulaType instanceof FontColorConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.fontColour;
                case 1:
                    return FormatFormulaNameIndex.fontName;
                case 2:
                    return FormatFormulaNameIndex.fontStyle;
                case 3:
                    return FormatFormulaNameIndex.fontSize;
                case 4:
                    return FormatFormulaNameIndex.fontStrikeOut;
                case 5:
                    return FormatFormulaNameIndex.fontUnderline;
            }
        }
        // Numeric values 0 to 14 are covered. Value 13 returns null directly instead of falling
        // through, and values above 14 fall through.
        if (conditionFormulaType instanceof NumericFieldFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.nDecimalPlaces;
                case 1:
                    return FormatFormulaNameIndex.roundingType;
                case 2:
                    return FormatFormulaNameIndex.useLeadingZero;
                case 3:
                    return FormatFormulaNameIndex.negativeType;
                case 4:
                    return FormatFormulaNameIndex.currencySymbolType;
                case 5:
                    return FormatFormulaNameIndex.suppressIfZero;
                case 6:
                    return FormatFormulaNameIndex.useThousandsSeparators;
                case 7:
                    return FormatFormulaNameIndex.thousandSymbol;
                case 8:
                    return FormatFormulaNameIndex.decimalSymbol;
                case 9:
                    return FormatFormulaNameIndex.currencySymbol;
                case 10:
                    return FormatFormulaNameIndex.useOneCurrencySymbolPerPage;
                case 11:
                    return FormatFormulaNameIndex.currencyPositionType;
                case 12:
                    return FormatFormulaNameIndex.useReverseSign;
                // An explicit null for 13 ends the search here, so no later family test runs for
                // this value.
                case 13:
                    return null;
                case 14:
                    return FormatFormulaNameIndex.allowFieldClipping;
            }
        }
        // Value 6 has no mapping. Value 8 gives the same index, styleSheetText, as section-area value 13.
        if (conditionFormulaType instanceof ObjectFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.suppressObject;
                case 1:
                    return FormatFormulaNameIndex.keepObjectTogether;
                case 2:
                    return FormatFormulaNameIndex.closeBorder;
                case 3:
                    return FormatFormulaNameIndex.horAlignment;
                case 4:
                    return FormatFormulaNameIndex.expand;
                case 5:
                    return FormatFormulaNameIndex.toolTipText;
                case 7:
                    return FormatFormulaNameIndex.hyperlinkText;
                case 8:
                    return FormatFormulaNameIndex.styleSheetText;
            }
        }
        // The picture family maps only value 0. Every other value returns null here instead of
        // falling through.
        if (conditionFormulaType instanceof PictureFormatConditionFormulaType) {
            if (conditionFormulaType.value() == 0) {
                return FormatFormulaNameIndex.graphicLocation;
            }
            return null;
        }
        // Object replacement maps 0 to deltaX and 1 to deltaWidth. Any other value stops here with
        // null.
        if (conditionFormulaType instanceof ObjectReplacementConditionFormulaType) {
            if (conditionFormulaType.value() == 0) {
                return FormatFormulaNameIndex.deltaX;
            }
            if (conditionFormulaType.value() == 1) {
                return FormatFormulaNameIndex.deltaWidth;
            }
            return null;
        }
        if (conditionFormulaType instanceof SubreportObjectConditionFormulaType) {
            if (conditionFormulaType.value() == 0) {
                return FormatFormulaNameIndex.onDemandSubreportCaption;
            }
            if (conditionFormulaType.value() == 1) {
                return FormatFormulaNameIndex.subreportTabText;
            }
            return null;
        }
        // Section-area values 0 to 9 and 13 are mapped. Values 10 to 12 fall through to the string
        // and time tests and then to null.
        if (conditionFormulaType instanceof SectionAreaFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.suppressSection;
                case 1:
                    return FormatFormulaNameIndex.printAtBottomOfPage;
                case 2:
                    return FormatFormulaNameIndex.newPageAfter;
                case 3:
                    return FormatFormulaNameIndex.newPageBefore;
                case 4:
                    return FormatFormulaNameIndex.keepTogether;
                case 5:
                    return FormatFormulaNameIndex.suppressBlankSection;
                case 6:
                    return FormatFormulaNameIndex.resetPageNAfter;
                case 7:
                    return FormatFormulaNameIndex.underlaySection;
                case 8:
                    return FormatFormulaNameIndex.sectionBackColour;
                case 9:
                    return FormatFormulaNameIndex.hideArea;
                case 13:
                    return FormatFormulaNameIndex.styleSheetText;
            }
        }
        // String-field values 0 and 1 map to text interpretation and reading order.
        if (conditionFormulaType instanceof StringFieldFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.textInterpretation;
                case 1:
                    return FormatFormulaNameIndex.readingOrder;
            }
        }
        // Time values 0 to 8 map in order, from timeBase to hourMinuteSeparator.
        if (conditionFormulaType instanceof TimeFieldFormatConditionFormulaType) {
            switch (conditionFormulaType.value()) {
                case 0:
                    return FormatFormulaNameIndex.timeBase;
                case 1:
                    return FormatFormulaNameIndex.AMPMType;
                case 2:
                    return FormatFormulaNameIndex.hourType;
                case 3:
                    return FormatFormulaNameIndex.minuteType;
                case 4:
                    return FormatFormulaNameIndex.secondType;
                case 5:
                    return FormatFormulaNameIndex.PMString;
                case 6:
                    return FormatFormulaNameIndex.AMString;
                case 7:
                    return FormatFormulaNameIndex.minuteSecondSeparator;
                case 8:
                    return FormatFormulaNameIndex.hourMinuteSeparator;
            }
        }
        // Reached by an unmatched condition type, or by a matched family whose value had no case
        // in a fall-through switch.
        return null;
    }

    /**
     * Converts entries from the document's FormulaService into SDK formula-language objects.
     * Object type 0 lists functions, each with its syntaxes, visible syntaxes and arguments. Type
     * 1 lists only keyword names. Any other type value returns an empty collection.
     */
    public FormulaLanguageObjects getFormulaLanguageObjects(FormulaLanguageRequest formulaLanguageReq) throws CrystalException {
        FormulaLanguageObjects formulaLanguageObjects = new FormulaLanguageObjects();
        switch (formulaLanguageReq.getFormulaLanguageObjectType().value()) {
            case 0:
                IFormulaLanguageFunctionFilter fm = formulaLanguageReq.getFunctionFilter();
                // An engine filter is always passed. When the request has no function filter, its
                // fields keep their defaults.
                FormulaLanguageFunctionFilter jffm = new FormulaLanguageFunctionFilter();
                if (fm != null) {
                    jffm.name = fm.getName();
                    // A null syntax or visible syntax stays null in the engine filter instead of
                    // being converted.
                    jffm.syntax = fm.getSyntax() == null ? null : EROMToJRCTypeUtility.convertFormulaSyntax(fm.getSyntax());
                    jffm.visibleSyntax = fm.getVisibleSyntax() == null ? null : EROMToJRCTypeUtility.convertFormulaSyntax(fm.getVisibleSyntax());
                }
                FormulaLanguageFunctionObject[] objs = this.currentDocument.getFormulaService().getFunctions(jffm);
                for (int i = 0; i < objs.length; i++) {
                    com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionObject fl = new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionObject();
                    fl.setName(objs[i].getName());
                    fl.setSyntaxes(JRCToEROMTypeUtility.convertToFormulaSyntaxes(objs[i].getSyntaxes()));
                    fl.setVisibleSyntaxes(JRCToEROMTypeUtility.convertToFormulaSyntaxes(objs[i].getVisibleSyntaxes()));
                    FormulaLanguageFunctionArgumentObject[] args = objs[i].getArgumentObjects();
                    // Each function gets its own argument list, in the engine's order, holding
                    // each argument's name and converted value type.
                    FormulaLanguageObjects fls = new FormulaLanguageObjects();
                    for (int j = 0; j < args.length; j++) {
                        com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionArgumentObject arg = new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionArgumentObject();
                        arg.setName(args[j].getName());
                        arg.setFormulaValueType(JRCToEROMTypeUtility.convertToFormulaValueType(args[j].getFormulaValueType()));
                        fls.add(arg);
                    }
                    fl.setArguments(fls);
                    formulaLanguageObjects.add(fl);
                }
                break;
            case 1:
                FormulaSyntax syntax = formulaLanguageReq.getSyntax();
                FormulaLanguageObject[] formulaLanguageObjectArr = null;
                // A null syntax asks the service for keywords with a null syntax. Crystal and
                // basic map to the engine's syntax enum. Any other syntax, such as SQL, leaves the
                // array null and produces an empty result.
                if (syntax == null) {
                    formulaLanguageObjectArr = this.currentDocument.getFormulaService().getKeywords(null);
                } else if (syntax == FormulaSyntax.crystal) {
                    formulaLanguageObjectArr = this.currentDocument.getFormulaService().getKeywords(FormulaInfo.Syntax.crystalSyntax);
                } else if (syntax == FormulaSyntax.basic) {
                    formulaLanguageObjectArr = this.currentDocument.getFormulaService().getKeywords(FormulaInfo.Syntax.basicSyntax);
                }
                // The inner break and the outer break both end case 1, so the null and non-null
                // paths return the same way.
                if (formulaLanguageObjectArr != null) {
                    for (int k = 0; k < formulaLanguageObjectArr.length; k++) {
                        com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObject fl2 = new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObject();
                        fl2.setName(formulaLanguageObjectArr[k].getName());
                        formulaLanguageObjects.add(fl2);
                    }
                    break;
                }
                break;
        }
        return formulaLanguageObjects;
    }

    /**
     * Used after a formula is created or its text is changed. A compile failure is only logged at
     * debug level and never reaches the caller, so the request still succeeds with the stored
     * text.
     */
    private void compileFormula(FormulaFieldDefinition ffd) {
        try {
            // Compilation uses the document's null formula context, the same context
            // getFunctionDependencies uses to test whether a custom function compiled.
            ffd.compile(this.currentDocument.getNullFormulaContext());
        } catch (FormulaException e) {
            if (log.isDebugEnabled()) {
                log.debug("Formula " + ffd.getName() + " failed to compile.", e);
            }
        }
    }

    /**
     * The request object must be an IFormulaField, or the cast fails. SQL-syntax fields become SQL
     * expressions and are not compiled. Other fields are created with their converted syntax and
     * null treatment and then compiled.
     */
    public void addFormula(AddObjectRequest addFormulaReq) throws CrystalException {
        IFormulaField formulaField = (IFormulaField) addFormulaReq.getReqObject();
        if (formulaField.getSyntax() == FormulaSyntax.SQL) {
            executeCommand(NewSQLExpressionCommand.create(this.currentDocument, formulaField.getName(), formulaField.getText()));
            return;
        }
        executeCommand(NewFormulaCommand.create(this.currentDocument, formulaField.getName(), formulaField.getText(), EROMToJRCTypeUtility.convertFormulaSyntax(formulaField.getSyntax()), EROMToJRCTypeUtility.convertFormulaNullTreatment(formulaField.getFormulaNullTreatment())));
        // The definition is looked up by name after executeCommand, so the lookup finds the field
        // that the command has just added.
        FormulaFieldDefinition formulaFieldDefinition = this.currentDocument.getEngine().getFieldManager().findFormula(formulaField.getName());
        compileFormula(formulaFieldDefinition);
    }

    /**
     * The delete command is chosen by syntax, and the field is identified only by its name.
     */
    public void removeFormula(RemoveObjectRequest removeFormulaReq) throws CrystalException {
        IFormulaField formulaField = (IFormulaField) removeFormulaReq.getReqObject();
        if (formulaField.getSyntax() == FormulaSyntax.SQL) {
            executeCommand(DeleteSQLExpressionCommand.create(this.currentDocument, formulaField.getName()));
        } else {
            executeCommand(DeleteFormulaCommand.create(this.currentDocument, formulaField.getName()));
        }
    }

    /**
     * Changes an existing field found by name. A field that is missing is logged as an error and
     * then reported as a GeneralException with FieldNotFound and the field name. SQL fields get
     * only their text replaced. Other formulas get text, syntax and null treatment replaced,
     * followed by a compile and, if needed, a consistency check.
     */
    public void modifyFormula(ModifyObjectRequest modifyFormulaReq) throws CrystalException {
        IFormulaField formulaField = (IFormulaField) modifyFormulaReq.getReqObject();
        FormulaSyntax syntax = formulaField.getSyntax();
        IReportDefinition iReportDefinition = this.currentDocument.getEngine();
        if (syntax == FormulaSyntax.SQL) {
            // SQL fields are found through findSQLExpressionField, and formula fields through
            // findFormula. A name is looked up only under the kind that its syntax selects.
            SQLExpressionFieldDefinition sedf = iReportDefinition.getFieldManager().findSQLExpressionField(formulaField.getName());
            if (sedf == null) {
                log.error("SQL Expression Field was not found");
                String[] fieldName = {formulaField.getName()};
                throw new GeneralException("JRC00001815", "", JRCAdapterResources.getFactory(), "FieldNotFound", fieldName);
            }
            executeCommand(ChangeSQLExpressionTextCommand.create(this.currentDocument, sedf, formulaField.getText()));
            return;
        }
        FormulaFieldDefinition ffd = iReportDefinition.getFieldManager().findFormula(formulaField.getName());
        if (ffd == null) {
            log.error("FormulaField was not found");
            String[] fieldName2 = {formulaField.getName()};
            throw new GeneralException("JRC00001816", "", JRCAdapterResources.getFactory(), "FieldNotFound", fieldName2);
        }
        // A change that leaves a report the export's consistency check passed failing it (a summarized formula made
        // one of a parameter alone, which a summary or running total does not take) is refused with the check's
        // message; the adapter undoes the failed request's command.
        boolean consistent = true;
        // The first applyModifications only records whether the report was consistent before the
        // change. Its exception is swallowed, so an already inconsistent report does not block the
        // edit.
        try {
            iReportDefinition.applyModifications();
        } catch (ReportModificationException e) {
            consistent = false;
        }
        // Syntax and null treatment come from the request, not from the existing definition,
        // unlike the selection-formula setters below.
        Command cfc = ChangeFormulaTextCommand.create(this.currentDocument, ffd, formulaField.getText(), EROMToJRCTypeUtility.convertFormulaSyntax(syntax), EROMToJRCTypeUtility.convertFormulaNullTreatment(formulaField.getFormulaNullTreatment()));
        executeCommand(cfc);
        // The compile runs after the text command and before the second applyModifications.
        compileFormula(ffd);
        // The second check runs only if the first one passed. A ReportModificationException thrown
        // here is not caught, so it leaves this method after the command and compile have already
        // run.
        if (consistent) {
            iReportDefinition.applyModifications();
        }
    }

    /**
     * Replaces only the text of the saved data selection formula. Its syntax and null treatment
     * are taken from the existing definition, and a missing definition is reported as
     * FieldNotFound.
     */
    public void setSavedDataSelectionFormula(String formulaText) throws CrystalException {
        IReportDefinition iReportDefinition = this.currentDocument.getEngine();
        FormulaFieldDefinition ffd = iReportDefinition.getSavedDataSelectionFormula();
        if (ffd == null) {
            log.error("Saved Data Selection Formula was null");
            String[] fieldName = {"Saved Selection Formula"};
            throw new GeneralException("JRC99999999", "", JRCAdapterResources.getFactory(), "FieldNotFound", fieldName);
        }
        // Passing the definition's own syntax and null treatment keeps them unchanged while the
        // text is replaced.
        Command cfc = ChangeFormulaTextCommand.create(this.currentDocument, ffd, formulaText, ffd.getFormulaSyntax(), ffd.getNullTreatment());
        executeCommand(cfc);
    }

    /**
     * Same pattern for the group selection formula: the text changes, while syntax and null
     * treatment stay as stored.
     */
    public void setGroupSelectionFormula(String formulaText) throws CrystalException {
        IReportDefinition iReportDefinition = this.currentDocument.getEngine();
        FormulaFieldDefinition ffd = iReportDefinition.getGroupSelectionFormula();
        if (ffd == null) {
            log.error("Group Selection Formula was null");
            String[] fieldName = {"Group Selection Formula"};
            throw new GeneralException("JRC99999999", "", JRCAdapterResources.getFactory(), "FieldNotFound", fieldName);
        }
        Command cfc = ChangeFormulaTextCommand.create(this.currentDocument, ffd, formulaText, ffd.getFormulaSyntax(), ffd.getNullTreatment());
        executeCommand(cfc);
    }

    /**
     * Same pattern for the record selection formula, with its own error code when the definition
     * is missing.
     */
    public void setRecordSelectionFormula(String formulaText) throws CrystalException {
        IReportDefinition iReportDefinition = this.currentDocument.getEngine();
        FormulaFieldDefinition ffd = iReportDefinition.getRecordSelectionFormula();
        if (ffd == null) {
            log.error("Record Selection Formula was null");
            String[] fieldName = {"Record Selection Formula"};
            throw new GeneralException("JRC00001817", "", JRCAdapterResources.getFactory(), "FieldNotFound", fieldName);
        }
        Command cfc = ChangeFormulaTextCommand.create(this.currentDocument, ffd, formulaText, ffd.getFormulaSyntax(), ffd.getNullTreatment());
        executeCommand(cfc);
    }

    /**
     * Replaces the text of the view-time record selection formula and keeps its syntax and null
     * treatment. Unlike the three setters above, it has no FieldNotFound check.
     */
    public void setFormulaFromText(String formulaText) throws CrystalException {
        IReportDefinition reportDefinition = this.currentDocument.getEngine();
        FormulaFieldDefinition ffd = reportDefinition.getViewTimeRecordSelectionFormula();
        // This condition is checked only when Java assertions are enabled.
        assert ffd != null;
        Command cfc = ChangeFormulaTextCommand.create(this.currentDocument, ffd, formulaText, ffd.getFormulaSyntax(), ffd.getNullTreatment());
        executeCommand(cfc);
    }

    /**
     * A new builder is created from the current document on each call, so the list reflects the
     * document's state at that moment.
     */
    public CustomFunctions getCustomFunctions() throws CrystalException {
        EROMFormulaFieldBuilder fb = EROMFormulaFieldBuilder.create(this.currentDocument);
        return fb.getCustomFunctions();
    }

    /**
     * Beyond the interface, the request object must be the concrete CustomFunction class, because
     * the linked URI is read through that cast. Name, text, converted syntax and URI all go into
     * one command.
     */
    public void addCustomFunction(AddObjectRequest addFunctionReq) throws CrystalException {
        ICustomFunction customFunction = (ICustomFunction) addFunctionReq.getReqObject();
        executeCommand(NewCustomFunctionCommand.create(this.currentDocument, customFunction.getName(), customFunction.getText(), EROMToJRCTypeUtility.convertFormulaSyntax(customFunction.getSyntax()), ((CustomFunction) customFunction).getLinkedURI()));
    }

    /**
     * The custom function is identified for deletion only by its name.
     */
    public void removeCustomFunction(RemoveObjectRequest removeFunctionReq) throws CrystalException {
        ICustomFunction customFunction = (ICustomFunction) removeFunctionReq.getReqObject();
        executeCommand(DeleteCustomFunctionCommand.create(this.currentDocument, customFunction.getName()));
    }

    /**
     * The old and new names come from the request PropertyBag under the keys ModifyGeneric_OldName
     * and ModifyGeneric_NewName. The rename is one command on the current document.
     */
    public void renameCustomFunction(GenericRequest gr) throws CrystalException {
        PropertyBag pb = (PropertyBag) gr.getObject();
        String oldName = pb.getStringValue("ModifyGeneric_OldName");
        String newName = pb.getStringValue("ModifyGeneric_NewName");
        ReportDocument sharedDocument = null;
        executeCommand(ChangeCustomFunctionNameCommand.create(this.currentDocument, oldName, newName));
    }

    /**
     * Updates text, syntax and linked URI of a custom function that exists by name. A missing one
     * is logged and reported as FieldNotFound. As in addCustomFunction, the request object must be
     * the concrete CustomFunction class.
     */
    public void modifyCustomFunction(ModifyObjectRequest modifyFunctionReq) throws CrystalException {
        ICustomFunction customFunction = (ICustomFunction) modifyFunctionReq.getReqObject();
        IReportDefinition iReportDefinition = this.currentDocument.getEngine();
        CustomFunctionFieldDefinition ffd = iReportDefinition.getFieldManager().getCustomFunctionFieldByName(customFunction.getName());
        if (ffd == null) {
            log.error("Custom Function was not found");
            String[] fieldName = {customFunction.getName()};
            throw new GeneralException("JRC00001818", "", JRCAdapterResources.getFactory(), "FieldNotFound", fieldName);
        }
        executeCommand(ModifyCustomFunctionCommand.create(this.currentDocument, ffd, customFunction.getText(), EROMToJRCTypeUtility.convertFormulaSyntax(customFunction.getSyntax()), ((CustomFunction) customFunction).getLinkedURI()));
    }

    /**
     * Re-fetches every shared custom function from the repository and applies its current text,
     * syntax and URI to the report. Entries are keyed by repository URI, so when the main report
     * and a subreport share a URI, every field linked to it is updated. Returns the functions
     * actually fetched, which may be fewer than were stored.
     */
    CustomFunctions refreshCustomFunctions(Strings subDocumentNames, boolean isMain, boolean isLazy, EnterpriseRepositoryAgent agent) throws CrystalException {
        Map<EnterpriseRepositoryURI, List<CustomFunctionFieldDefinition>> storedCustomFunctions = new HashMap<>();
        CustomFunctions refreshedCustomFunctions = new CustomFunctions();
        // For the main report the name filter is asserted to be null. All shared functions in the
        // main document and in each subdocument are then gathered into one map. Otherwise only the
        // current document's fields are gathered, filtered by subDocumentNames.
        if (isMain) {
            assert subDocumentNames == null;
            assert this.currentDocument.isRoot();
            collectCustomFunctionFields(this.mainDocument, subDocumentNames, storedCustomFunctions);
            // Subdocuments are added to the same map, so a URI shared by the main report and a
            // subreport gathers both fields under one key. For example, fields in both linked to
            // URI U give {U: [mainField, subField]}, one fetch and two modify commands.
            for (Document subDoc : this.mainDocument.getSubDocuments()) {
                collectCustomFunctionFields((ReportDocument) subDoc, subDocumentNames, storedCustomFunctions);
            }
        } else {
            collectCustomFunctionFields(this.currentDocument, subDocumentNames, storedCustomFunctions);
        }
        // With no shared functions, the repository agent is never called.
        if (storedCustomFunctions.size() == 0) {
            return refreshedCustomFunctions;
        }
        // a single shared function is fetched alone, several are fetched in one batch
        if (storedCustomFunctions.size() == 1) {
            // The loop below runs once, because the map holds exactly one entry here.
            EnterpriseRepositoryURI storedCustomFunctionURI = null;
            List<CustomFunctionFieldDefinition> storedCustomFunctionField = null;
            for (Map.Entry<EnterpriseRepositoryURI, List<CustomFunctionFieldDefinition>> entry : storedCustomFunctions.entrySet()) {
                storedCustomFunctionURI = entry.getKey();
                storedCustomFunctionField = entry.getValue();
                EnterpriseRepositoryURI uri = null;
                // A null plugin means nothing was fetched for that URI. Its fields are left
                // unchanged and nothing is added to the result.
                IRepositoryPlugin<ICustomFunction> customFunctionPlugin = agent.getPluginByUri(storedCustomFunctionURI, ICustomFunction.class);
                if (customFunctionPlugin != null) {
                    for (CustomFunctionFieldDefinition field : storedCustomFunctionField) {
                        refreshCustomFunction(field, customFunctionPlugin, isLazy, refreshedCustomFunctions);
                    }
                }
            }
        } else {
            // One batch call covers every stored URI. A null map leaves every field unchanged, and
            // URIs missing from the map are skipped one by one.
            Map<EnterpriseRepositoryURI, IRepositoryPlugin<ICustomFunction>> customFunctionPlugins = agent.getObjectsByUris(storedCustomFunctions.keySet(), ICustomFunction.class);
            if (customFunctionPlugins != null) {
                EnterpriseRepositoryURI storedCustomFunctionURI2 = null;
                List<CustomFunctionFieldDefinition> storedCustomFunctionField2 = null;
                for (Map.Entry<EnterpriseRepositoryURI, List<CustomFunctionFieldDefinition>> entry2 : storedCustomFunctions.entrySet()) {
                    storedCustomFunctionURI2 = entry2.getKey();
                    storedCustomFunctionField2 = entry2.getValue();
                    // The lookup relies on the returned map being keyed by URIs equal to the
                    // stored keys.
                    IRepositoryPlugin<ICustomFunction> customFunctionPlugin2 = customFunctionPlugins.get(storedCustomFunctionURI2);
                    if (customFunctionPlugin2 != null) {
                        for (CustomFunctionFieldDefinition field : storedCustomFunctionField2) {
                            refreshCustomFunction(field, customFunctionPlugin2, isLazy, refreshedCustomFunctions);
                        }
                    }
                }
            }
        }
        return refreshedCustomFunctions;
    }

    /**
     * Adds only shared custom functions, keyed by the repository URI held in getFunctionName(). A
     * null name filter accepts every shared function; otherwise the field's name must be in the
     * list. A second field with the same URI joins the first in that URI's list.
     */
    private void collectCustomFunctionFields(ReportDocument repDoc, Strings subDocumentNames, Map<EnterpriseRepositoryURI, List<CustomFunctionFieldDefinition>> storedCustomFunctions) throws CrystalException {
        EnterpriseRepositoryURI uri = null;
        for (CustomFunctionFieldDefinition field : repDoc.getEngine().getFieldManager().getCustomFunctionFields()) {
            if (field.isShared()) {
                String fieldURI = field.getFunctionName();
                // A new URI object is built for each field. Fields are grouped under one key only
                // as far as EnterpriseRepositoryURI equality treats the two URIs as equal.
                uri = new EnterpriseRepositoryURI(fieldURI);
                // The filter matches the field's name, not its URI. The URI is still parsed for a
                // shared field that the filter then excludes.
                if (subDocumentNames == null || subDocumentNames.contains(field.getName())) {
                    storedCustomFunctions.computeIfAbsent(uri, k -> new LinkedList<>()).add(field);
                }
            }
        }
    }

    /**
     * Applies one fetched function to one field. The command is built on the field's own report
     * document, reached through its field manager, so a subreport field is changed in its
     * subreport and not in currentDocument. The URI written is the one the plugin reports. The
     * function is added to the result only if the list does not already contain it.
     */
    private void refreshCustomFunction(CustomFunctionFieldDefinition field, IRepositoryPlugin<ICustomFunction> customFunctionPlugin, boolean isLazy, CustomFunctions refreshedCustomFunctions) throws CrystalException {
        assert field != null && customFunctionPlugin != null;
        Command cc = null;
        // The plugin's user data holds the repository copy whose text and syntax replace the
        // field's.
        ICustomFunction customFunction = customFunctionPlugin.getUserData();
        cc = ModifyCustomFunctionCommand.create(field.getFieldManager().getReportDefinition().getReportDocument(), field, customFunction.getText(), EROMToJRCTypeUtility.convertFormulaSyntax(customFunction.getSyntax()), customFunctionPlugin.getUri().getURI());
        executeCommand(cc);
        if (!refreshedCustomFunctions.contains(customFunction)) {
            refreshedCustomFunctions.add(customFunction);
        }
    }

    /**
     * Returns a PropertyBag mapping the named custom function, and each custom function reachable
     * from it, to the names it calls directly. The walk happens only when the function exists and
     * compiles in the null formula context. Otherwise the bag comes back empty.
     */
    public PropertyBag getFunctionDependencies(PropertyBag handlerInfo) throws CrystalException {
        PropertyBag returnValues = new PropertyBag();
        String functionName = handlerInfo.getStringValue("FunctionName");
        CustomFunctionFieldDefinition customFunction = this.currentDocument.getEngine().getFieldManager().getCustomFunctionFieldByName(functionName);
        assert customFunction != null;
        if (customFunction != null && FormulaService.isSuccessfullyCompiled(customFunction, this.currentDocument.getNullFormulaContext())) {
            Queue<CustomFunctionFieldDefinition> q = new LinkedList<>();
            Strings dependencies = new Strings();
            // The root's entry is stored before the walk. collectDependencies can then find its
            // list, and it treats the root as already seen, so a cycle back to it is not queued
            // again.
            returnValues.put(functionName, dependencies);
            q.offer(customFunction);
            collectDependencies(q, returnValues);
        }
        return returnValues;
    }

    /**
     * Breadth-first walk in which the PropertyBag also serves as the visited set. Each polled
     * function's list gets the name of every valid custom function among its operands, and a name
     * is queued only when first seen, so cycles end. For example, F calls G and H, and G calls H,
     * giving F:[G,H], G:[H], H:[].
     */
    private void collectDependencies(Queue<CustomFunctionFieldDefinition> q, PropertyBag returnValues) {
        while (q.size() > 0) {
            // Every queued function already has an entry, put by getFunctionDependencies or below,
            // so the cast lookup finds its list.
            CustomFunctionFieldDefinition cf = q.poll();
            Strings dependencies = (Strings) returnValues.get(cf.getName());
            for (OperandField operandField : cf.getFormulaInfo().getOperandFields()) {
                if (operandField instanceof CustomFunctionFieldDefinition) {
                    CustomFunctionFieldDefinition dependency = (CustomFunctionFieldDefinition) operandField;
                    // Custom functions whose code is not valid are neither listed nor followed.
                    if (dependency.isCodeValid()) {
                        CustomFunctionFieldDefinition cfd = dependency;
                        String name = cfd.getName();
                        dependencies.add(name);
                        // A name already in the bag is still added to the caller's list above, but
                        // it is not queued again.
                        if (!returnValues.containsKey(name)) {
                            returnValues.put(name, new Strings());
                            q.offer(cfd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the value type and length of a named SQL expression field directly on the engine.
     * Unlike the other changes here, it does not go through executeCommand.
     */
    public void setSQLExpressionField(GenericRequest genericRequest) throws CrystalException {
        PropertyBag pBagIn = (PropertyBag) genericRequest.getObject();
        String sqlName = pBagIn.getStringValue("SQLExpressionFieldName");
        // The int stored under SQLExpressionFieldType is first turned into the SDK FieldValueType
        // and then converted to the engine's ValueType.
        FieldValueType fieldValueType = FieldValueType.from_int(pBagIn.getIntValue("SQLExpressionFieldType"));
        ValueType valueType = EROMToJRCTypeUtility.convertFieldValueType(fieldValueType);
        int length = pBagIn.getIntValue("SQLExpressionFieldSize");
        // The size read from SQLExpressionFieldSize is passed as the length without any check.
        this.currentDocument.getEngine().setSQLExpressionFieldType(sqlName, valueType, length);
    }
}
