package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.CheckFormulaRequest;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.ConnectionInfoKind;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.FormulaField;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ISummaryFieldBase;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.data.SummaryOperation;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.definition.CrossTabSummaries;
import com.jalrolor.sdk.occa.report.definition.FieldObject;
import com.jalrolor.sdk.occa.report.definition.IChartObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabSummary;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.sdk.occa.report.lib.Strings;

import java.util.Locale;

/**
 * This class implements out-of-line processing for formula fields.
 * @see com.jalrolor.sdk.occa.report.data.IFormulaField
 */
public class FormulaFieldController
{
    private Locale locale = null;
    /**
     * Reference to the data controller.see DataDefController
     */
    private DataDefController dataDefController = null;

    /**
     * Constructor
     * @param datadef The data definition controller
     */
    FormulaFieldController(DataDefController datadef)
    {
        dataDefController = datadef;
        // The locale is read once here and used for every error message. Lookups by name read the
        // controller's locale again on each call.
        locale = dataDefController.getLocale();
    }

    /**
     * Adds a new formula field to the end of the formula field collection.
     * @param formula IFormulaField
     * @exception ReportSDKException
     * @return int index of field in collection, -1 if error.
     * @see IFormulaField
     */
    public int add(IFormulaField formula) throws ReportSDKException
    {
        // Adding is refused before any lookup or validation if the data definition does not allow
        // new fields.
        dataDefController.checkDesignRights();

        //check if the formula field is already in the collection
        if (findFormulaFieldIndex(formula) >= 0)
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213307,
                SDKResourceManager.getString("Error_FormulaFieldExists", locale));
        }

        // check the formula field
        validateFormulaField(formula);

        // When no type is set yet, check() asks the server for type, length and options, so the
        // field is stored with a known type.
        if (formula.getType() == FieldValueType.unknownField)
        {
            check(formula);
        }

        return addFormulaField(formula);
    }

    /**
     * Inserts a new formula field into the formula fields collection of ReportInterface.
     * @param formula IFormulaField
     * @exception ReportSDKException
     * @return int index of field in collection, -1 if error.
     * @see IFormulaField
     */
    private int addFormulaField(IFormulaField formula) throws ReportSDKException
    {
        FormulaFieldAction request = new FormulaFieldAction();

        request.setController(dataDefController);
        // Position -1 is out of range, so insertField maps it to the end of the collection.
        request.restoreItem(-1, formula);
        dataDefController.execute(request, false);

        return request.getPosition();
    }

    /**
     * Inserts a formula field with the desired index to the formula field collection.
     * @param position int Desired index, default is -1
     * @param formula IFormulaField
     * @see IFormulaField
     */
    int insertFormulaField(int position, IFormulaField formula)
    {
        if (formula == null)
        {
            throw new IllegalArgumentException();
        }

        // The collection stores the clone rather than the caller's object.
        IFormulaField dataFormula = (IFormulaField)formula.clone(true);

        return insertField(dataDefController.dataDefinition.getFormulaFields(), position, dataFormula);
    }

    /**
     * Insert field in the specified position.
     * @param Fields
     * @param position int
     * @param cloneField IField
     * @return int
     */
    int insertField(Fields Fields, int position, IFormulaField cloneField)
    {
        int size = Fields.size();

        // Out-of-range positions append. For example, with 3 fields, position -1 or 5 becomes 3,
        // while 2 stays 2. The returned value is the position actually used.
        if ((position < 0) || (position > size))
        {
            position = size;
        }

        Fields.add(position, cloneField);

        return position;
    }

    /**
     * Check formula syntax.
     * @param syntax FormulaSyntax
     * @see FormulaSyntax
     */
    public boolean canSupportSyntax(FormulaSyntax syntax)
    {
        boolean flag = false;
        if (syntax == null)
        {
            throw new NullPointerException();
        }

        switch (syntax.value())
        {
            case 1:
                flag = true;
                break;
            case 2:
                flag = true;
                break;
            // Syntax value -1 is supported only if every table has connection info and is either
            // of SQL kind or a CRQE connection whose QE_SQLDB attribute is not false. With zero
            // tables the loop never runs and the result stays true.
            case -1:
                flag = true;

                Tables tables = dataDefController.getDatabase().getTables();
                int tableCount = tables.size();
                //check for all the tables if one of them are different of type CRQE
                //or if CRQE, their QE_SQLDB value should be true
                for (int i = 0; i < tableCount; i++)
                {
                    //get the connection info of the table
                    IConnectionInfo connInfo = tables.getTable(i).getConnectionInfo();

                    if (connInfo == null)
                    {
                        flag = false;
                        break;
                    }
                    ConnectionInfoKind connInfoKind = connInfo.getKind();
                    if (connInfoKind == ConnectionInfoKind.CRQE)
                    {
                        PropertyBag bag = connInfo.getAttributes();
                        boolean QE_SQLDB = true;

                        try
                        {
                            // A missing or unreadable QE_SQLDB attribute is swallowed and leaves
                            // QE_SQLDB true, so such a table does not make the syntax unsupported.
                            QE_SQLDB = bag.getBooleanValue("QE_SQLDB");
                            flag = QE_SQLDB;
                        }
                        catch(Exception e)
                        {
                        }
                        if (QE_SQLDB == false)
                        {
                            flag = false;
                            break;
                        }
                    }
                    else if (connInfoKind != ConnectionInfoKind.SQL)
                    {
                        flag = false;
                        break;
                    }
                }
                break;
        }
        return flag;
    }

    /**
     * Checks the correctness of a formula text.
     * The field's data type, size and options data member may be changed as a result of this method.
     * @param formula IFormulaField
     * @return String Error message, found during validation. If empty string, then no error.
     * @see IFormulaField
     * @exception ReportSDKException
     */
    public String check(IFormulaField formula) throws ReportSDKException
    {
        return checkFormulaText(formula, (Strings)null);
    }

    /**
     * Checks the correctness of a formula text.
     * The field's data type, size and options data member may be changed as a result of this method.
     * @param formula IFormulaField
     * @param dependeeList Strings Empty list to return any dependee fields collected during check, if not null
     * @return String Error message, found during validation. If empty string, then no error.
     * @exception ReportSDKException
     * @see IFormulaField
     */
    String checkFormulaText(IFormulaField formula, Strings dependeeList) throws ReportSDKException
    {
        ResultInfo result = null;
        String errMsg = "";

        if (formula == null)
        {
            throw new IllegalArgumentException();
        }

        try
        {
            CheckFormulaRequest request = new CheckFormulaRequest();
            validateFormulaField(formula);

            request.setID(RequestID.checkFormulaFieldRequest);
            // The field name is sent only when the caller wants dependees back, which is
            // presumably what lets the server report which fields depend on it.
            if (dependeeList != null)
            {
                request.setFieldName(formula.getFormulaForm());
            }
            request.setFormula(formula.getText());
            request.setSyntax(formula.getSyntax());

            result = dataDefController.sendRequest(170, 0, request);

            // Get the NewFormulaField object from the result.
            PropertyBag Results = (PropertyBag)result.getResultObj();
            // Only type, length and options are copied back into the caller's formula. Name, text
            // and syntax are left as they were.
            if (Results.containsKey("NewFormulaField"))
            {
                // Copy the contents of the new field into the passed object.
                IFormulaField formulaSource = (IFormulaField)Results.get("NewFormulaField");
                if (formulaSource != null)
                {
                    formula.setType(formulaSource.getType());
                    formula.setLength(formulaSource.getLength());
                    formula.setOptions(formulaSource.getOptions());
                }
            }

            // Get the list of dependee field names and add it to the passed in string collection.
            if (Results.containsKey("DependeeList"))
            {
                Strings dependees = (Strings)Results.get("DependeeList");
                if ((dependees != null) && (dependeeList != null))
                {
                    for (int i = 0; i < dependees.size(); i++)
                    {
                        dependeeList.add(dependees.getString(i));
                    }
                }
            }
        }
        catch (ReportSDKServerException ex)
        {
            // A parse error is reported as a non-empty message instead of an exception. The caller
            // treats an empty string as success. Any other server error is rethrown.
            if (ex.errorCode() == -2147217383)
            {
                errMsg = SDKResourceManager.getString("Error_FormulaParseError", locale);
                if (ex.getMessage().length() > 0)
                {
                    errMsg += " --- " + ex.getMessage();
                }
            }
            else
            {
                throw ex;
            }
        }

        return errMsg;
    }

    /**
     * Checks if the formula field has a legal name.
     * @param formula IFormulaField
     * @exception ReportSDKException
     */
    void validateFormulaField(IFormulaField formula) throws ReportSDKException
    {
        if (formula == null)
        {
            throw new NullPointerException();
        }

        //check that field's name is not empty
        String formulaName = formula.getName();

        if (formulaName == null)
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                SDKResourceManager.getString("Error_NullFormulaFieldName", locale));
        }

        //check that field's name is valid
        if (!DataDefController.isValidFieldName(formulaName))
        {
            ReportSDKException.throwReportSDKException(-2147213302,
                SDKResourceManager.getString("Error_InvalidFieldName", locale));
        }

        FormulaSyntax syntax = formula.getSyntax();
        // Values 1 and 2 fall through to the -1 case, so all three go through canSupportSyntax.
        // Any other value is rejected as invalid syntax.
        switch (syntax.value())
        {
            case 1:
            case 2:

            case -1:
                if (!canSupportSyntax(syntax))
                {
                    ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                        SDKResourceManager.getString("Error_FormulaSyntaxNotSupported", locale));
                }
                break;
            default:
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                    SDKResourceManager.getString("Error_InvalidFormulaSyntax", locale));
        }
    }

    /**
     * Returns index of given formula field
     * @param formula IFormulaField
     * @return int index of field in collection, -1 if not found.
     * @see IFormulaField
     */
    int findFormulaFieldIndex(IFormulaField formula)
    {
        if (formula == null)
        {
            return -1;
        }

        String name = formula.getFormulaForm();

        // An empty formula form is treated as not found, so add() does not report it as a
        // duplicate.
        if (name.length() == 0)
        {
            return -1;
        }

        return dataDefController.dataDefinition.getFormulaFields().find(name, FieldDisplayNameType.formulaName,
            dataDefController.getLocale());
    }

    /**
     * Gets the (0-based) collection index of the specified formula field.
     * @param formula IFormulaField
     * @return int index of field in collection
     * @see IFormulaField
     * @exception ReportSDKException
     */
    int indexOfFormulaField(IFormulaField formula) throws ReportSDKException
    {
        if (formula == null)
        {
            throw new NullPointerException();
        }

        // A formula that cannot be found raises a not-found exception instead of returning -1.
        int index = dataDefController.getDataDefinition().getFormulaFields().findIndexOf(formula);

        if (index < 0)
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310,
                SDKResourceManager.getString("Error_FormulaFieldNotFound", locale));
        }

        return index;
    }

    /**
     * Gets the Formula Field at the given index.
     * @param index int
     * @return IFormulaField Formula field at specified place
     * @see IFormulaField
     */
    IFormulaField getFormulaField(int index)
    {
        return (IFormulaField)dataDefController.dataDefinition.getFormulaFields().get(index);
    }

    /**
     * Modifies a formula field.
     * @param index int
     * @param modFormula IFormulaField
     * @exception ReportSDKException
     * @see IFormulaField
     */
    public void modify(int index, IFormulaField modFormula) throws ReportSDKException
    {
        // Modifying is refused up front, before the index is checked.
        dataDefController.checkDesignRights();

        validateFormulaFieldIndex(index);

        IFormulaField formula = getFormulaField(index);

        if (formula == null)
        {
            throw new NullPointerException();
        }

        // Identical content is a no-op, so it skips validation, server checks and the modify
        // request.
        if (CloneUtil.equalContent(formula, modFormula))
        {
            return;
        }

        validateFormulaField(modFormula);

        //formula field's name cannot be modified this way
        if (!formula.getName().equals(modFormula.getName()))
        {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
                SDKResourceManager.getString("Error_FormulaFieldNameNotSame", locale));
        }

        // the new formula is only checked when its text has changed
        boolean formulaValid = true;
        Strings dependeeList = new Strings();

        // The server check runs only when the text changed. Otherwise formulaValid stays true and
        // dependeeList stays empty.
        if (!formula.getText().equals(modFormula.getText()))
        {
            String error = checkFormulaText(modFormula, dependeeList);
            if ((error != null) && (error.length() > 0))
            {
                formulaValid = false;
            }
        }

        //must do this BEFORE the actual modification to make sure that
        //all summaries are modified BEFORE the formula field is actually
        //modified, as it can be referred to by a summary field
        if (formulaValid)
        {
            if (FieldHelper.isNumericType(formula.getType()) && !(FieldHelper.isNumericType(modFormula.getType())))
            {
                updateDependentSummaries(formula, modFormula);
            }
        }

        FormulaFieldProperty request = new FormulaFieldProperty();
        request.setController(dataDefController);
        request.setTarget(index, modFormula);
        dataDefController.execute(request, false);

        // update any formula fields that depend on this one for their type
        if (formulaValid)
        {
            if (dependeeList.size() > 0)
            {
                updateDependentFields(dependeeList);
            }
        }
    }

    /**
     * Loop through a list of formula fields and update the ones given by the list of names.
     * Each listed formula is checked again and modified if its resulting type differs
     * from its current type.
     * @param dependeeList Strings
     * @exception ReportSDKException
     */
    void updateDependentFields(Strings dependeeList) throws ReportSDKException
    {
        if (dependeeList == null)
        {
            return;
        }
        for (int i = 0; i < dependeeList.size(); i++)
        {
            int index = indexOfFormulaFieldByName(dependeeList.getString(i));
            if (index >= 0)
            {
                IFormulaField oldField = getFormulaField(index);
                IFormulaField newField = (IFormulaField)oldField.clone(true);
                // check() writes the server-computed type, length and options into the clone, so
                // the comparison below sees the type the formula would now have.
                String errMsg = check(newField);
                if (errMsg == null || errMsg.length() == 0)
                {
                    // Only a changed type triggers a modify. That modify can collect its own
                    // dependees and recurse further down the dependency chain.
                    if (oldField.getType().value() != newField.getType().value())
                    {
                        modify(index, newField);
                    }
                }
            }
        }
    }

    /**
     * Modifies a formula field.
     * @param formula IFormulaField
     * @param modFormula IFormulaField
     * @see IFormulaField
     * @exception ReportSDKException
     */
    public void modify(IFormulaField formula, IFormulaField modFormula) throws ReportSDKException
    {
        dataDefController.checkDesignRights();

        // Throws if the formula is not in the collection, so the index passed on is never
        // negative.
        int index = indexOfFormulaField(formula);
        modify(index, modFormula);
    }

    /**
     * Overwrites the desired element with the given formula field.
     * @param index int
     * @param src IFormulaField
     * @see IFormulaField
     */
    void updateFormulaField(int index, IFormulaField src) throws ReportSDKException
    {
        Fields formulaFields = dataDefController.dataDefinition.getFormulaFields();

        // Unlike insertField, an out-of-range index here is an error rather than being clamped.
        if ((index < 0) || (index >= formulaFields.size()))
        {
            throw new IllegalArgumentException();
        }

        IFormulaField dest = (IFormulaField)formulaFields.get(index);
        // The clone records the state before the copy, so listeners receive both the old and the
        // new formula. If src is null, dest is left unchanged, but listeners are still notified
        // with a null src.
        IFormulaField oldFormula = (IFormulaField)dest.clone(true);

        if (src != null)
        {
            src.copyTo(dest, true);
        }

        ReportDefController reportDefController = dataDefController.getReportDefController();
        if (!reportDefController.isEmptyReport())
        {
            reportDefController.replaceField(oldFormula, src);
        }
    }

    /**
     * Count with no secondary field and parameter 0 is the fallback, because count is valid for
     * every field type (see the chart loop below).
     */
    private void resetSummaryOperation(ISummaryFieldBase summary)
    {
        summary.setOperation(SummaryOperation.count);
        summary.setSecondarySummarizedField(null);
        summary.setOperationParameter(0);
    }

    private void updateDependentSummaries(IFormulaField oldFormula, IFormulaField newFormula) throws ReportSDKException
    {
        //go through the summary collection and check all the summaries that are
        //associated with, or are derived from this formula field.
        int i = -1, j;

        //go through all the running total fields, and figure out which ones depend on this field
        RunningTotalFieldController rtTotalController = dataDefController.getRunningTotalFieldController();

        // Walks dependent running totals by restarting the search at i + 1 after each hit. It ends
        // when indexOfFieldFrom returns a negative value.
        i = rtTotalController.indexOfFieldFrom(0, newFormula);

        while (i >= 0)
        {
            IRunningTotalField runtotal = rtTotalController.getAt(i);
            if (!(FieldHelper.isNumericType(newFormula.getType())) && DataDefinitionHelper.isNumericalOnlyOperation(
                runtotal.getOperation()))
            {
                //clone the summary so we don't actually modify it directly
                IRunningTotalField newRunTotal = (IRunningTotalField)runtotal.clone(true);

                resetSummaryOperation(newRunTotal);

                //if it's a formula field, we just reset the output type
                ((IFormulaField)newRunTotal.getSummarizedField()).setOptions(2);
                rtTotalController.modify(runtotal, newRunTotal);
            }

            i = rtTotalController.indexOfFieldFrom(i + 1, newFormula);
        }

        //go through all the summary fields and figure out which ones depend on this field
        SummaryFieldController summaryController = dataDefController.getSummaryFieldController();
        i = summaryController.indexOfSummaryOn(0, newFormula);

        while (i >= 0)
        {
            ISummaryField summary = (ISummaryField)dataDefController.getResultFieldController().getResultField(i);
            if (!(FieldHelper.isNumericType(newFormula.getType())) && DataDefinitionHelper.isNumericalOnlyOperation(
                summary.getOperation()))
            {
                //clone the summary so we don't actually modify it directly
                ISummaryField newSummary = (ISummaryField)summary.clone(true);

                resetSummaryOperation(newSummary);

                //check for summarized fields in report objects
                if (dataDefController.getResultFieldController().indexOfName(newSummary.getFormulaForm()) >= 0)
                {
                    //the summary is the summarized field for a summarized field, we need to save the report objects that depend on it
                    //before swapping it out

                    //need to modify all report objects that use this summary
                    ReportObjects dataObjects = dataDefController.getReportDefController().findReportObjects(ReportObjectKind.field);

                    for (j = 0; j < dataObjects.size(); j++)
                    {
                        FieldObject fieldObj = (FieldObject)dataObjects.getReportObject(j);

                        // Data source names are matched without regard to case.
                        if (fieldObj.getDataSourceName().equalsIgnoreCase(summary.getFormulaForm()))
                        {
                            //swap it for the new summary
                            FieldObject newFieldObj = (FieldObject)fieldObj.clone(true);

                            newFieldObj.setDataSourceName(newSummary.getFormulaForm());
                            dataDefController.getReportDefController().getReportObjectController().modifyFieldObject(fieldObj, newFieldObj, false, true);
                        }
                    }
                }
                else
                {
                    //can be modified normally
                    //formula fields are only modified if they aren't summarized fields
                    ((IFormulaField)newSummary.getSummarizedField()).setOptions(2);
                    summaryController.modifySummaryField(summary, newSummary);
                }
            }

            i = summaryController.indexOfSummaryOn(i + 1, newFormula);
        }

        //check all the group sort fields referencing this field to see if any of them
        //are string-bases summaries, and reset those
        Sorts sorts = dataDefController.getDataDefinition().getGroupSorts();

        for (i = 0; i < sorts.size(); i++)
        {
            ISort sort = sorts.getSort(i);

            IField field = sort.getSortField();

            if (field instanceof ISummaryField)
            {
                ISummaryField summary = (ISummaryField)field;

                IField summarizedField = summary.getSummarizedField();
                if (summarizedField != null)
                {
                    if (summarizedField.getFormulaForm().equalsIgnoreCase(newFormula.getFormulaForm()))
                    {
                        if (!(FieldHelper.isNumericType(newFormula.getType())) && DataDefinitionHelper.isNumericalOnlyOperation(
                            summary.getOperation()))
                        {
                            //clone the sort so we don't actually modify it directly
                            ISort newSort = (ISort)sort.clone(true);

                            //reset the operation of the summary it's based on, since the operation is no longer valid
                            ISummaryField newSummary = (ISummaryField)newSort.getSortField();
                            resetSummaryOperation(newSummary);

                            dataDefController.getGroupSortController().modify(sort, newSort);
                        }
                    }
                }
            }
        }

        //check all charts and crosstabs to see if they have any string-based summaries defined
        ReportDefController reportDefController = dataDefController.getReportDefController();
        // Data-only reports have no charts or crosstabs, so the report-object pass is skipped.
        if (reportDefController.isEmptyReport())
        {
            return;
        }

        //go through all chart objects and reset invalid data fields
        ReportObjects charts = reportDefController.findReportObjects(ReportObjectKind.chart);

        for (i = 0; i < charts.size(); i++)
        {
            IChartObject chart = (IChartObject)charts.getReportObject(i);

            //create a copy so we don't actually modify it directly
            IChartObject newChart = (IChartObject)chart.clone(true);

            //get all the data fields
            Fields dataFields = newChart.getChartDefinition().getDataFields();

            boolean modified = false;

            //reset all the invalid ones (stringbased ones)
            for (j = 0; j < dataFields.size(); j++)
            {
                IField field = dataFields.getField(j);
                if (field instanceof ISummaryField)
                {
                    ISummaryField summary = (ISummaryField)field;
                    IField summarizedField = summary.getSummarizedField();

                    if (summarizedField != null)
                    {
                        if (summarizedField.getFormulaForm().equalsIgnoreCase(newFormula.getFormulaForm()))
                        {
                            if (!(FieldHelper.isNumericType(newFormula.getType())))
                            {
                                // Count and distinct count stay valid for a non-numeric field, so
                                // these summaries are left untouched. Every other operation is
                                // reset here, not only numeric-only ones.
                                if (summary.getOperation() == SummaryOperation.count || summary.
                                    getOperation() == SummaryOperation.distinctCount)
                                {
                                    //no need to modify anything, this type is valid for all output types
                                    continue;
                                }

                                //reset summary operation
                                resetSummaryOperation(summary);

                                //need to modify this object
                                modified = true;
                            }
                        }
                    }
                }
            }

            //replace the chart
            if (modified)
            {
                reportDefController.getReportObjectController().modify(chart, newChart);
            }
        }

        //go through all crosstabs and reset invalid summaries
        ReportObjects crosstabs = reportDefController.findReportObjects(ReportObjectKind.crosstab);

        for (i = 0; i < crosstabs.size(); i++)
        {
            ICrossTabObject crosstab = (ICrossTabObject)crosstabs.getReportObject(i);
            CrossTabSummaries summaries = crosstab.getCrossTabDefinition().getSummaryFields();

            for (j = 0; j < summaries.size(); j++)
            {
                ICrossTabSummary summary = summaries.getSummary(j);

                //clone it so we don't actually modify it directly
                ICrossTabSummary newSummary = (ICrossTabSummary)summary.clone(true);

                ISummaryFieldBase summaryField = newSummary.getSummaryField();

                if (summaryField instanceof ISummaryField)
                {
                    ISummaryField summary2 = (ISummaryField)summaryField;
                    IField summarizedField = summary2.getSummarizedField();

                    if (summarizedField != null)
                    {
                        if (summarizedField.getFormulaForm().equalsIgnoreCase(newFormula.getFormulaForm()))
                        {
                            if (!(FieldHelper.isNumericType(newFormula.getType())))
                            {
                                // Unlike charts, crosstab summaries are reset only for
                                // numeric-only operations. Each one is modified individually by
                                // its position j.
                                if (DataDefinitionHelper.isNumericalOnlyOperation(summary2.getOperation()))
                                {
                                    //need to invalidate this crosstab summary
                                    resetSummaryOperation((summary2));

                                    //modify the crosstab summary
                                    reportDefController.getReportObjectController().getCrossTabObjectController().
                                        modifySummary(crosstab, newSummary, j);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

   /**
    * Dispose of a formula field.
    * @param index int
    * @exception ReportSDKException
    */
   public void remove(int index) throws ReportSDKException
   {
      // Removal needs modify permission, and the index must point at an existing formula field.
      dataDefController.checkDesignRights();

      validateFormulaFieldIndex(index);

      deleteFormulaField(index);
      return;
   }

   /**
    * Dispose of a formula field.
    * @param formula IFormulaField
    * @exception ReportSDKException
    * @see IFormulaField
    */
   public void remove(IFormulaField formula) throws ReportSDKException
   {
      dataDefController.checkDesignRights();

      int i = indexOfFormulaField(formula);
      remove(i);
   }

   /**
    * Disposes of a formula field.
    * @param index int
    * @exception ReportSDKException
    */
   private void deleteFormulaField(int index) throws ReportSDKException
   {
      IFormulaField formula = getFormulaField(index);

      if (formula == null)
      {
            throw new IllegalArgumentException();
      }

      // Report objects and result field listeners are told about the removal before the remove
      // request runs, while the field and its index still exist. For a data-only report only the
      // data definition listeners are notified.
      ReportDefController reportDefController = dataDefController.getReportDefController();
        if (!reportDefController.isEmptyReport())
        {
            int resultIndex = dataDefController.getResultFieldController().indexOf(formula);
            // The result field position is passed on only when the formula is actually used as a
            // result field.
            if (resultIndex >= 0)
            {
                reportDefController.onResultFieldRemoved(resultIndex);
            }

            // Send a message to all report objects that are using this field.
            reportDefController.updateFieldReferences(formula);
        }
        else
        {
                // Send a message to all objects that are using this field.
            dataDefController.removeDependentObjects(formula);
        }

        ReportCommand2 request = new ReportCommand2();
        request.setController(dataDefController);
        request.loadItem(index);
        dataDefController.execute(request, false);
    }

   /**
    * Removes a formula field at the specified index.
    * @param index int
    */
   void removeFormulaFieldAt(int index)
   {
      dataDefController.dataDefinition.getFormulaFields().remove(index);
   }

   private void validateFormulaFieldIndex(int index) throws ReportSDKException
   {
      IField formula = null;

      // A negative index is never looked up and always raises not found, so remove(String) with an
      // unknown name fails here.
      if (index > -1)
      {
         formula = dataDefController.getDataDefinition().getFormulaFields().getField(index);
      }

      // The slot must hold an IFormulaField. A null slot or another field type is also treated as
      // not found.
      if ((formula == null) || !(formula instanceof IFormulaField))
      {
         ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310,
         SDKResourceManager.getString("Error_FormulaFieldNotFound", locale));
      }
   }  

   /**
    * Create a new formula field and then add it to the last position of the formulas collection.
    * @param formulaName String
    * @param formulaText String
    * @param syntax FormulaSyntax
    * @see IFormulaField
    * @exception ReportSDKException
    * @return int index of field in collection
    */
   public int add(String formulaName, String formulaText, FormulaSyntax syntax) throws ReportSDKException
   {
      dataDefController.checkDesignRights();

      if (formulaName == null)
      {
         ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
            SDKResourceManager.getString("Error_NullFormulaFieldName", locale));
      }

      // Duplicate names are refused here. add(IFormulaField) then checks the new field again by
      // formula form.
      if (indexOfFormulaFieldByName(formulaName) >= 0)
      {
         ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213307,
            SDKResourceManager.getString("Error_FormulaFieldExists", locale));
      }

      IFormulaField formulaField = new FormulaField();
      formulaField.setName(formulaName);
      formulaField.setText(formulaText);
      formulaField.setSyntax(syntax);
      return add(formulaField);
   }

   /**
    * Removes a formula field.
    * @param fieldName String
    * @exception ReportSDKException
    */
   public void remove(String fieldName) throws ReportSDKException
   {
      if (fieldName == null)
      {
         ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302,
            SDKResourceManager.getString("Error_NullFormulaFieldName", locale));
      }
      // An unknown or empty name resolves to -1, which the index validation in remove(int)
      // rejects.
      remove(indexOfFormulaFieldByName(fieldName));
   }

   private int indexOfFormulaFieldByName(String name)
   {
      int result = -1;
      // Null or empty names return -1 without searching the collection.
      if (name == null || name.length() == 0)
      {
         return result;
      }

      return dataDefController.dataDefinition.getFormulaFields().find(name, FieldDisplayNameType.formulaName,
         dataDefController.getLocale());
   }
}
