package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.CheckFormulaRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IFormulaFieldController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.util.Locale;

/**
 * Adds, modifies, checks and removes formula fields for the data definition owned by the given
 * DataDefController; changes go through its command execution.
 */
public class FormulaFieldController implements IFormulaFieldController
{

    private DataDefController dataDefController = null;
    private Locale locale = null;
    /**
     * Never assigned here, so name lookups pass null as the locale.
     */
    private Locale nameLocale = null;

    FormulaFieldController(DataDefController ddController)
    {
        this.dataDefController = ddController;
        this.locale = this.dataDefController.getLocale();
    }

    /**
     * 
     * @param field
     *              formula field to be added to the report
     * @return index of the added formula field
     */
    public int add(IFormulaField field) throws ReportSDKException
    {
        // Throws before anything else if the controller does not allow adding.
        dataDefController.checkDesignRights();

        // Duplicates are matched by formula form, so a field with an empty formula form is never
        // reported as existing.
        if (findFormulaFieldIndex(field) >= 0)
        {
            // throw "Error_FormulaFieldExists"
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213307, SDKResourceManager.getString("Error_FormulaFieldExists", locale));
        }

        validateField(field);

        // An unknown type is filled in by the server check, which copies back type, length and
        // options; the error text it returns is ignored here.
        if (field.getType() == FieldValueType.unknownField)
        {
            check(field);
        }

        // Returns the index reported by the command, which is -1 before execution unless the
        // command sets it.
        return this.executeAddCommand(field);
    }

    private int executeAddCommand(IFormulaField field) throws ReportSDKException {
        FormulaFieldCommand command = new FormulaFieldCommand();
        command.setController(dataDefController);
        // An index of -1 appends the field at the end.
        command.restoreObject(-1, field);
        dataDefController.recordAction(command, false);
        return command.getPosition();
    }

    /**
     * Stores a deep clone, so later changes to the caller's object do not reach the report.
     */
    int insertFormulaField(int index, IFormulaField field)
    {
        if (field == null)
        {
            throw new IllegalArgumentException();
        }

        // make a clone as the real formula field member.
        IFormulaField newField = (IFormulaField) field.clone(true);

        Fields formulaFields = this.dataDefController.dataDefinition.getFormulaFields();
        return this.insertAt(formulaFields, index, newField);
    }

    /**
     * An index below 0 or above the size is clamped to the end, so with 3 fields an index of 7
     * inserts at 3.
     */
    int insertAt(Fields fields, int index, IFormulaField field)
    {
        int max = fields.size();
        if (index < 0 || index > max)  // check the index
        {
            index = max;
        }

        fields.add(index, field);
        return index;
    }

    /**
     * Syntax values 1 and 2 are always supported, -1 depends on the report's tables, and any other
     * value is not supported.
     */
    public boolean canSupportSyntax(FormulaSyntax syntax)
    {
        if (syntax == null)
        {
            throw new NullPointerException();
        }

        boolean supported = false;

        switch (syntax.value())
        {
            case 1:
            case 2:
                supported = true;
                break;
            // supported only if every table uses an SQL-capable connection
            case -1:
                supported = true;
                Tables tables = dataDefController.getDatabase().getTables();
                int tableCount = tables.size();
                for (int i = 0; i < tableCount; i++)
                {
                    IConnectionInfo conInfo = tables.getTable(i).getConnectionInfo();
                    // A table with no connection info makes the answer false at once.
                    if (conInfo == null)
                        return false;
                    ConnectionInfoKind conInfoKind = conInfo.getKind();

                    // quick check for CRQE type
                    if (conInfoKind == ConnectionInfoKind.CRQE)
                    {
                        PropertyBag bag = conInfo.getAttributes();
                        // If the attribute is missing or unreadable, the exception is swallowed
                        // and the CRQE connection counts as SQL.
                        boolean isSqlDB = true;
                        try
                        {
                            // not all CRQE connections are SQL databases
                            isSqlDB = bag.getBooleanValue("QE_SQLDB");
                        }
                        catch (Exception e)
                        {
                        }

                        if (isSqlDB == false)
                        {
                            supported = false;
                            break;
                        }
                    }

                    // non CRQE
                    else if (conInfoKind != ConnectionInfoKind.SQL)
                    {
                        supported = false;
                        break;
                    }
                }
                break;
            default:
                // With no tables, syntax -1 counts as supported.
                break;
        }

        return supported;
    }

    /**
     * 
     * @param formulaField
     *              formula field to check
     * @return string that contains error message
     */
    public String check(IFormulaField formulaField) throws ReportSDKException
    {
        // Returns an empty string when the formula parses; a parse failure returns a message
        // instead of throwing.
        return checkFormula(formulaField, null);
    }

    /**
     * When dependeeList is non-null, the field name is sent too and the names returned by the
     * server are appended to the list. The passed field's type, length and options are updated in
     * place.
     */
    String checkFormula(IFormulaField formulaField, Strings dependeeList) throws ReportSDKException
    {
        ResultInfo resultInfo = null;
        String errorMessage = "";
        if (formulaField == null)
        {
            throw new IllegalArgumentException();
        }

        try
        {
            CheckFormulaRequest request = new CheckFormulaRequest();
            // Validation failures are thrown directly, since only logon and server exceptions are
            // caught below.
            validateField(formulaField);
            request.setID(RequestID.checkFormulaFieldRequest);
            if (dependeeList != null)
                request.setFieldName(formulaField.getFormulaForm());
            request.setFormula(formulaField.getText());
            request.setSyntax(formulaField.getSyntax());
            resultInfo = dataDefController.sendRequest(170, 0, request);
            PropertyBag bag = (PropertyBag) resultInfo.getResultObj();
            if (bag.containsKey("NewFormulaField"))
            {
                IFormulaField newField = (IFormulaField) bag.get("NewFormulaField");
                if (newField != null)
                {
                    // copy returned info for the check, outside the controller (the field may be a
                    // live one of the report) so it is not sent as a user edit
                    new DoWithoutController(formulaField)
                    {
                        @Override
                        protected void main()
                        {
                            formulaField.setType(newField.getType());
                            formulaField.setLength(newField.getLength());
                            formulaField.setOptions(newField.getOptions());
                        }
                    }.run();
                }
            }
            if (bag.containsKey("DependeeList"))
            {
                Strings list = (Strings) bag.get("DependeeList");
                if (list != null)
                {
                    if (dependeeList != null)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            dependeeList.add(list.getString(i));
                        }
                    }
                }
            }
        }
        catch (ReportSDKLogonException ex)
        {
            // Logon failures are rethrown unchanged so the caller can handle them separately.
            throw ex;
        }
        catch (ReportSDKServerException ex)
        {
            // formula parse error
            if (ex.errorCode() == -2147217383)
            {
                // The server error code for a parse error turns into a returned message; every
                // other server error is thrown again.
                errorMessage = SDKResourceManager.getString("Error_FormulaParseError", locale);
                if (ex.getMessage().length() > 0)
                {
                    errorMessage += " --- " + ex.getMessage();
                }
            }
            else
            {
                throw ex;
            }
        }

        return errorMessage;
    }

    /**
     * validity checking for a formula field
     * 
     * @param field
     *              field to check validity
     * @exception ReportSDKException
     *              if fail check
     */
    void validateField(IFormulaField field) throws ReportSDKException
    {
        // Checks run in this order: null field, null name, name format, then syntax. Syntax -1
        // also checks every table connection.
        if (field == null)
        {
            throw new NullPointerException();
        }

        String fieldName = field.getName();
        if (fieldName == null)
        {
            // throw "Error_NullFormulaFieldName"
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                    SDKResourceManager.getString("Error_NullFormulaFieldName", locale));
        }

        // check for valid name
        if (!DataDefController.isValidNameText(fieldName))
        {
            ReportSDKException.throwReportSDKException(-2147213302, SDKResourceManager.getString("Error_InvalidFieldName", locale));
        }

        // check for valid syntax
        FormulaSyntax syntax = field.getSyntax();
        // A null syntax throws a NullPointerException here.
        switch (syntax.value())
        {
            case -1:
            case 1:
            case 2:
                if (this.canSupportSyntax(syntax) == false)
                    ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                            SDKResourceManager.getString("Error_FormulaSyntaxNotSupported", locale));
                break;
            default:
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                        SDKResourceManager.getString("Error_InvalidFormulaSyntax", locale));
                break;
        }
    }

    /**
     * Returns -1 for a null field or an empty formula form.
     */
    int findFormulaFieldIndex(IFormulaField field)
    {
        int index = -1;
        if (field != null)
        {
            String formName = field.getFormulaForm();
            // A null formula form throws a NullPointerException here.
            if (formName.length() != 0)
            {
                index = this.dataDefController.dataDefinition.getFormulaFields().find(formName, FieldDisplayNameType.formulaName, nameLocale);
            }
        }
        return index;
    }

    /**
     * Matches with findIndexOf on the field object, unlike findFormulaFieldIndex which matches by
     * name.
     */
    int indexOfFormulaField(IFormulaField field) throws ReportSDKException
    {
        if (field == null) throw new NullPointerException();

        // find the formula field index
        int index = this.dataDefController.getDataDefinition().getFormulaFields().findIndexOf(field);
        if (index < 0)
        {
            // The formula field was not found in the report.
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310, SDKResourceManager.getString("Error_FormulaFieldNotFound", locale));
        }

        return index;
    }

    /**
     * No bounds check; callers first check the index with checkFieldExists or a search.
     */
    IFormulaField getFormulaField(int index)
    {
        Fields formulas = (Fields) this.dataDefController.dataDefinition.getFormulaFields();
        return (IFormulaField) formulas.get(index);
    }

    /**
     * 
     * @param index
     *              index of the formula field to be modified
     * @param field
     *              formula field to be modified
     */
    public void modify(int index, IFormulaField field) throws ReportSDKException
    {
        // Throws if modification is not allowed, before checking the index.
        dataDefController.checkDesignRights();

        this.checkFieldExists(index);

        IFormulaField oldField = getFormulaField(index);
        if (oldField == null)
        {
            throw new NullPointerException();
        }

        // no need to modify if field's the same
        if (CloneUtil.equalContent(oldField, field))
        {
            // no change or same change
            return;
        }

        validateField(field);

        // the field name is not allowed to change
        if (!oldField.getName().equals(field.getName()))
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                    SDKResourceManager.getString("Error_FormulaFieldNameNotSame", locale));
        }

        // check the formula again if its text is modified
        boolean formulaOkay = true;
        Strings dependeeList = new Strings();
        String errorMessage = null;

        // The text is checked again only when it changed, which also fills dependeeList and
        // updates the field's type.
        if (!oldField.getText().equals(field.getText()))
        {
            // build list of contained fields
            errorMessage = checkFormula(field, dependeeList);
            if ((errorMessage != null && errorMessage.length() > 0))
            {
                formulaOkay = false;
            }
        }

        // update fields that depend on this one
        if (formulaOkay)
        {
            // Dependent summaries are fixed up only when the type goes from numeric to
            // non-numeric, and only if the new formula checked without error.
            if (FieldHelper.isNumericType(oldField.getType()))
            {
                if (!FieldHelper.isNumericType(field.getType()))
                {
                    // the field is no longer numeric, update fields
                    // referencing it if necessary
                    this.updateDependentFields(oldField, field);
                }
            }
        }

        // The modify command runs even when the new formula failed its check.
        ModifyFormulaFieldCommand command = new ModifyFormulaFieldCommand();
        command.setController(dataDefController);
        command.initialize(index, field);
        dataDefController.recordAction(command, false);

        // if we had dependees we need to re-check them
        if (formulaOkay && dependeeList.size() > 0)
        {
            // Dependees are checked again after the command, so they see the new definition of
            // this field.
            this.recheckDependees(dependeeList);
        }
    }

    // re-check the listed formula fields and modify
    // those whose type changed
    void recheckDependees(Strings dependeeList) throws ReportSDKException
    {
        if (dependeeList == null)
        {
            return;
        }
        for (int i = 0; i < dependeeList.size(); i++)
        {
            String name = dependeeList.getString(i);
            int index = this.findIndexByName(name);
            if (index >= 0)
            {
                IFormulaField field = this.getFormulaField(index);
                IFormulaField clonedField = (IFormulaField) field.clone(true);
                // run the check to change the types
                String errorMessage = check(clonedField);
                if ((errorMessage == null || errorMessage.length() == 0) && (field.getType().value() != clonedField.getType().value()))
                {
                    // the field changed, update it
                    modify(index, clonedField);
                }
            }
        }
    }

    /**
     * 
     * @param oldField
     *              old field to be modified
     * @param newField
     *              new field to replace the old one
     */
    public void modify(IFormulaField oldField, IFormulaField newField) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        int index = indexOfFormulaField(oldField);
        modify(index, newField);
    }

    /**
     * 
     * @param index
     *              index of the formula field to be updated
     * @param field
     *              new content of the formula field
     *              <p>
     *              Updates a field and all of its references.
     */
    void updateFormulaFieldAt(int index, IFormulaField field) throws ReportSDKException
    {
        Fields allFields = this.dataDefController.dataDefinition.getFormulaFields();
        if (index >= 0 && index < allFields.size())
        {
            IFormulaField oldField = (IFormulaField) allFields.get(index);

            // save the old field
            IFormulaField oldFieldCopy = (IFormulaField) oldField.clone(true);

            // now update the content
            if (field != null)
            {
                field.copyTo(oldField, true);
            }

            // update current report definition if any.
            ReportDefController rptController = dataDefController.getReportDefController();
            if (!rptController.isAreaEmpty())
            {
                rptController.replaceFieldReferences(oldFieldCopy, field);
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // switch numeric-only summaries over the given field to count
    private void resetSummary(ISummaryFieldBase summary)
    {
        summary.setOperation(SummaryOperation.count);
        summary.setSecondarySummarizedField(null);
        summary.setOperationParameter(0);
    }

    private void updateDependentFields(IFormulaField oldField, IFormulaField newField) throws ReportSDKException
    {
        SummaryFieldController summaryFieldController;
        RunningTotalFieldController runTotalFieldController;

        // check running totals
        runTotalFieldController = dataDefController.getRunningTotalFieldController();
        // find references to the field
        for (int i = runTotalFieldController.findDependentFieldIndex(0, newField); i >= 0; i = runTotalFieldController.findDependentFieldIndex(i + 1, newField))
        {
            IRunningTotalField runTotalField = runTotalFieldController.getFieldAt(i);
            if (!FieldHelper.isNumericType(newField.getType()))
            {
                if (DataDefinitionHelper.isNumericalOnlyOperation(runTotalField.getOperation()))
                {
                    // clear references to the field
                    IRunningTotalField clone = (IRunningTotalField) runTotalField.clone(true);
                    resetSummary(clone);
                    // save the modified field
                    ((IFormulaField) clone.getSummarizedField()).setOptions(2);
                    runTotalFieldController.modify(runTotalField, clone);
                }
            }
        }

        summaryFieldController = dataDefController.getSummaryFieldController();
        // check summary fields
        for (int i = summaryFieldController.findResultIndexByField(0, newField); i >= 0; i = summaryFieldController.findResultIndexByField(i, newField))
        {
            // The summary is read through the result field controller using the index from the
            // summary controller.
            ISummaryField summaryField = (ISummaryField) this.dataDefController.getResultFieldController().getResultField(i);

            i++;
            if (!FieldHelper.isNumericType(newField.getType()))
            {
                if (DataDefinitionHelper.isNumericalOnlyOperation(summaryField.getOperation()))
                {
                    // clear references to the field
                    ISummaryField clone = (ISummaryField) summaryField.clone(true);
                    resetSummary(clone);
                    // If a summary with the reset formula form already exists, field objects are
                    // pointed at it and this summary itself is left unmodified.
                    if (this.dataDefController.getResultFieldController().indexOfFormula(clone.getFormulaForm()) >= 0)
                    { // if the formulaName is already used
                        // switch field objects over to the existing summary
                        ReportObjects reportObjects = this.dataDefController.getReportDefController().getObjectsOfKind(ReportObjectKind.field);

                        for (int ofs = 0; ofs < reportObjects.size(); ofs++)
                        {
                            FieldObject fieldObject = (FieldObject) reportObjects.getReportObject(ofs);

                            // update the reference?
                            if (fieldObject.getDataSourceName().equalsIgnoreCase(summaryField.getFormulaForm()))
                            {
                                FieldObject fieldObjectClone = (FieldObject) fieldObject.clone(true);
                                // change the reference
                                fieldObjectClone.setDataSourceName(clone.getFormulaForm());
                                // update the field
                                this.dataDefController.getReportDefController().getReportObjectController().modifyFieldObject(fieldObject, fieldObjectClone, false, true);
                            }
                        }
                    }
                    else
                    {
                        // just reset the operation
                        ((IFormulaField) clone.getSummarizedField()).setOptions(2);
                        summaryFieldController.modifySummaryField(summaryField, clone);
                    }
                }
            }
        }

        // check groups
        Groups groups = this.dataDefController.getDataDefinition().getGroups();
        for (int i = 0; i < groups.size(); i++)
        {
            ISort sort = groups.getGroup(i).getSort();
            IField sortField = sort.getSortField();
            if (sortField instanceof ISummaryField)
            {
                ISummaryField sortSummary = (ISummaryField) sortField;
                IField summaryField = sortSummary.getSummarizedField();
                if (summaryField != null)
                {
                    if (summaryField.getFormulaForm().equalsIgnoreCase(newField.getFormulaForm()))
                    {
                        // we will only preserve count type operations
                        if (!FieldHelper.isNumericType(newField.getType()))
                        {
                            if (DataDefinitionHelper.isNumericalOnlyOperation(sortSummary.getOperation()))
                            {
                                // we'll only get here for sorts on summaries
                                // reset the summary to use count
                                ISort sortClone = (ISort) sort.clone(true);
                                this.resetSummary((ISummaryField) sortClone.getSortField());
                                this.dataDefController.getGroupSortController().modify(sort, sortClone);
                            }
                        }
                    }
                }
            }
        }

        // walk report objects and reset summaries on the field
        ReportDefController rptController = dataDefController.getReportDefController();
        // The remaining updates touch report objects and are skipped when no report definition is
        // loaded.
        if (rptController.isAreaEmpty()) return;

        // Chart objects
        ReportObjects chartReportObjects = rptController.getObjectsOfKind(ReportObjectKind.chart);

        for (int j = 0; j < chartReportObjects.size(); j++)
        {
            // Make a clone, change it, and use it to replace
            ChartObject theChartObject = (ChartObject) chartReportObjects.getReportObject(j);
            ChartObject chartObject = (ChartObject) theChartObject.clone(true);
            // get chart data fields
            Fields dataFields = chartObject.getChartDefinition().getDataFields();
            boolean changed = false;

            for (int k = 0; k < dataFields.size(); k++)
            {
                IField aField = dataFields.getField(k);
                if (aField instanceof ISummaryField)
                {
                    ISummaryField summaryField = (ISummaryField) aField;
                    IField sumField = summaryField.getSummarizedField();
                    if (sumField != null)
                    {
                        if (sumField.getFormulaForm().equalsIgnoreCase(newField.getFormulaForm()))
                        {
                            if (!FieldHelper.isNumericType(newField.getType()))
                            {
                                // Charts convert every operation other than count and distinct
                                // count, which is a wider rule than the numeric-only test used
                                // elsewhere.
                                if (summaryField.getOperation() != SummaryOperation.count)
                                {
                                    if (summaryField.getOperation() != SummaryOperation.distinctCount)
                                    {
                                        // convert to count
                                        resetSummary(summaryField);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (changed)
            {
                // no need for backup since it's cloned already
                rptController.getReportObjectController().modify(theChartObject, chartObject);
            }
        }
        // Cross Tab objects
        ReportObjects crossTabReportObjects = rptController.getObjectsOfKind(ReportObjectKind.crosstab);

        for (int j = 0; j < crossTabReportObjects.size(); j++)
        {
            ICrossTabObject theCrossTabObject = (ICrossTabObject) crossTabReportObjects.getReportObject(j);
            // get cross tab summaries
            CrossTabSummaries summaries = theCrossTabObject.getCrossTabDefinition().getSummaryFields();

            for (int s = 0; s < summaries.size(); s++)
            {
                ICrossTabSummary theSummary = summaries.getSummary(s);

                // clone summary
                theSummary = (ICrossTabSummary) theSummary.clone(true);

                ISummaryFieldBase aFieldBase = theSummary.getSummaryField();
                if (aFieldBase instanceof ISummaryField)
                {
                    ISummaryField summaryField = (ISummaryField) aFieldBase;
                    IField sumField = summaryField.getSummarizedField();
                    if (sumField != null)
                    {
                        if (sumField.getFormulaForm().equalsIgnoreCase(newField.getFormulaForm()))
                        {
                            if (!FieldHelper.isNumericType(newField.getType()))
                            {
                                if (DataDefinitionHelper.isNumericalOnlyOperation(summaryField.getOperation()))
                                {
                                    // convert to count
                                    resetSummary(summaryField);
                                    // use the report controller
                                    rptController.getReportObjectController().getCrossTabObjectController().modifySummary(theCrossTabObject, theSummary, s);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 
     * @param index
     *              index of the formula field to be deleted
     */
    public void remove(int index) throws ReportSDKException
    {
        dataDefController.checkDesignRights();

        this.checkFieldExists(index);

        this.removeFormulaFieldAt(index);
    }

    /**
     * 
     * @param field
     *              formula field to be deleted
     */
    public void remove(IFormulaField field) throws ReportSDKException
    {
        dataDefController.checkDesignRights();
        int index = indexOfFormulaField(field);
        this.remove(index);
    }

    /**
     * References are removed before the remove command, while the field can still be looked up.
     */
    private void removeFormulaFieldAt(int index) throws ReportSDKException
    {
        // Before applying the change
        // Impact the current report definition as if the change has been applied.
        IFormulaField fld = this.getFormulaField(index);
        if (fld == null) throw new IllegalArgumentException();

        // obtain current report controller
        ReportDefController rptController = dataDefController.getReportDefController();
        // With a report loaded, the report controller removes the references; otherwise only data
        // definition references are removed.
        if (!rptController.isAreaEmpty())
        {
            // Update result field references if necessary.
            int sumIndex = dataDefController.getResultFieldController().indexOfField(fld);
            if (sumIndex >= 0)
            {
                rptController.removeResultField(sumIndex);
            }

            // Remove remaining references to the field
            rptController.removeFieldReferences(fld);
        }
        else
        {
            // remove references to the field from the data definition
            dataDefController.removeFieldReferences(fld);
        }

        // now create command
        FormulaFieldDefaultCommand command = new FormulaFieldDefaultCommand();
        command.setController(dataDefController);
        command.reloadObject(index);
        dataDefController.recordAction(command, false);
    }

    void removeFromFields(int index)
    {
        Fields fields = this.dataDefController.dataDefinition.getFormulaFields();
        fields.remove(index);
    }

    /**
     * Throws "not found" for a negative index or a slot that holds no formula field.
     */
    private void checkFieldExists(int index) throws ReportSDKException
    {
        IField field = null;
        if (index > -1)
        {
            field = this.dataDefController.getDataDefinition().getFormulaFields().getField(index);
        }
        if (field == null || !(field instanceof IFormulaField))
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310,
                    SDKResourceManager.getString("Error_FormulaFieldNotFound", locale));
        }
    }

    /**********************************************************************************
     * ADDITIONAL INTERFACE METHODS
     **********************************************************************************/
    /**
     * This method is provided as a convenience.
     * 
     * @param fieldName
     *              name of the formula field to be added to the report
     * @param formula
     *              text of the formula of the formula field
     * @param formulaSyntax
     *              syntax of the formula
     */
    public int add(String fieldName, String formula, FormulaSyntax formulaSyntax) throws ReportSDKException
    {
        dataDefController.checkDesignRights();

        if (fieldName == null)
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                    SDKResourceManager.getString("Error_NullFormulaFieldName", locale));
        }
        // check to see if the field exists.
        if (this.findIndexByName(fieldName) >= 0)
        {
            // throw "Error_FormulaFieldExists"
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213307,
                    SDKResourceManager.getString("Error_FormulaFieldExists", locale));
        }

        IFormulaField field = new FormulaField();

        field.setName(fieldName);
        field.setText(formula);
        field.setSyntax(formulaSyntax);

        // now call the original add method
        return this.add(field);
    }

    /**
     * This method is provided as a convenience.
     * 
     * @param fieldName
     *              name of the formula field to be deleted
     */
    public void remove(String fieldName) throws ReportSDKException
    {
        if (fieldName == null)
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                    SDKResourceManager.getString("Error_NullFormulaFieldName", locale));
        }

        // look up the field index.
        int index = this.findIndexByName(fieldName);
        this.remove(index);
    }

    /**
     * Returns the index based on the formula field name.
     * 
     * @param fieldName
     *             name of the formula field to be found
     */
    private int findIndexByName(String fieldName)
    {
        int index = -1;
        if (fieldName != null && fieldName.length() != 0)
        {
            index = this.dataDefController.dataDefinition.getFormulaFields().find(fieldName, FieldDisplayNameType.formulaName, nameLocale);
        }

        return index;
    }

    /**
     * Every listed name must exist, or an IllegalStateException is thrown. A type change is
     * applied by command only when the check passes and the type value differs.
     */
    protected void changeFormulaFieldTypes(Strings sqlExpressions) throws ReportSDKException
    {
        if (sqlExpressions == null)
        {
            return;
        }
        IFormulaField field, clonedField;
        String errorMessage;

        for (String sqlExpression: sqlExpressions)
        {
            int fi = findIndexByName(sqlExpression);
            if (fi < 0)
            {
                throw new IllegalStateException("can't find sql expression " + sqlExpression);
            }
            field = getFormulaField(fi);
            clonedField = (IFormulaField) field.clone(true);
            errorMessage = check(clonedField);
            if ((errorMessage == null || errorMessage.length() == 0) && (field.getType().value() != clonedField.getType().value()))
            {
                // The field changed type, so it is modified like any other changed dependee.
                modify(fi, clonedField);
            }
        }
    }
}
