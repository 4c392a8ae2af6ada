/*
 * Keeps the ordered list of result fields in the data definition that the owning DataDefController
 * holds. The public add, move and remove methods first check design rights. When the report
 * definition is not empty, they hand the change to the ReportDefController; otherwise they wrap it
 * in an add, move or remove command and run it through the controller. The package-level methods
 * addField, insertField, removeAndInsert, replaceField and dropField edit the list directly, with
 * no rights check and no command. Fields are matched by formula form, ignoring case, and add
 * rejects a field whose formula form is already in the list.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKGroupException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKResultFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKSummaryFieldException;

import java.util.Locale;

public class ResultFieldController
{
    /**
     * The locale is read once here and used for every error message, so a later change to the
     * controller's locale does not reach these messages.
     */
    ResultFieldController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
        this.locale = this.dataDefController.getLocale();
    }

    /**
     * Design rights are checked before any validation. The return value is the position reported
     * by whichever path handled the insert.
     */
    public int add(int nIndex, IField iField) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        return addResultField(nIndex, iField);
    }

    private int addResultField(int nIndex, IField iField) throws ReportSDKException
    {
        // Duplicates are found by formula form, not by object identity. A null field throws
        // NullPointerException here through indexOf.
        if (indexOf(iField) >= 0)
        {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213307,
                                                                   SDKResourceManager.getString("Error_ResultFieldExists", this.locale));
        }
        // A summary field must refer to a group that exists in the definition, so a missing group
        // is added first and the field is then pointed at the controller's stored group instance
        // rather than the caller's.
        if (iField instanceof ISummaryField)
        {
            ISummaryField iSummaryField = (ISummaryField)iField;
            this.dataDefController.getSummaryFieldController().validateSummaryField(iSummaryField, false);
            IGroup iGroup = iSummaryField.getGroup();
            if (iGroup != null)
            {
                IField iField2 = iGroup.getConditionField();
                // The group is looked up by its condition field, with the search starting at index
                // 0.
                int nIndex2 = this.dataDefController.getGroupController().findGroupIndex(0, iField2);
                if (nIndex2 < 0)
                {
                    this.dataDefController.getGroupController().add(-1, iGroup);
                    // The new group is taken to be the last one, which relies on add(-1, ...)
                    // having placed it at the end of the group list.
                    nIndex2 = this.dataDefController.getDataDefinition().getGroups().size() - 1;
                }
                iSummaryField.setGroup(this.dataDefController.getGroupController().getGroupAt(nIndex2));
            }
        }
        ReportDefController reportDefController = this.dataDefController.getReportDefController();
        // A non-empty report routes the insert through the report definition, and the command
        // below is then skipped.
        if (!reportDefController.isEmptyReport())
        {
            return reportDefController.insertResultField(nIndex, iField);
        }

        AddResultFieldCommand addCommand = new AddResultFieldCommand();
        addCommand.setController(this.dataDefController);
        addCommand.setItem(nIndex, iField);
        this.dataDefController.execute(addCommand, false);

        // The position is read from the command after execute, because the command decides the
        // final index.
        return addCommand.getPosition();
    }

    // Resolves the field against the data definition and inserts it into the result fields.
    int addField(int nIndex, IField iField) throws ReportSDKException
    {
        IField iField2 = null;
        // DB, parameter, formula and running-total fields are replaced by the instance already in
        // the definition, so the result list shares that object; a lookup miss throws a
        // type-specific not-found error.
        if (iField instanceof IDBField)
        {
            iField2 = this.dataDefController.findDbField((IDBField)iField);
            if (iField2 == null)
            {
                ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
            }
        }
        else if (iField instanceof IParameterField)
        {
            iField2 = this.dataDefController.findFieldInDefinition(iField);
            if (iField2 == null)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_ParameterNotFound", this.locale));
            }

        }
        else if (iField instanceof IFormulaField)
        {
            iField2 = this.dataDefController.findFieldInDefinition(iField);
            if (iField2 == null)
            {
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_FormulaFieldNotFound", this.locale));
            }

        }
        else if (iField instanceof IRunningTotalField)
        {

            iField2 = this.dataDefController.findFieldInDefinition(iField);
            if (iField2 == null)
            {
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.locale));
            }

        }
        else
        {

            // Any other kind of field is deep-cloned, so the caller's object is never stored. For
            // a summary clone, its group, summarized field, second percentage group and secondary
            // summarized field are then re-pointed to the instances in the definition.
            iField2 = (IField)iField.clone(true);

            if (iField2 instanceof ISummaryField)
            {
                ISummaryField iSummaryField = (ISummaryField)iField2;
                IGroup iGroup = iSummaryField.getGroup();
                if (iGroup != null)
                {
                    iGroup = this.dataDefController.findGroup(iGroup);
                    if (iGroup == null)
                    {
                        ReportSDKGroupException.throwReportSDKGroupException(-2147213308,
                                                                 SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists", this.locale));
                    }
                    iSummaryField.setGroup(iGroup);
                }

                IField iField3 = iSummaryField.getSummarizedField();
                // The summarized field is required; a null one throws before any lookup, while the
                // two optional references below are checked only when set.
                if (iField3 == null)
                {
                    ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_InvalidSummaryFieldSummarizedField", this.locale));
                }
                iField3 = this.dataDefController.findFieldInDefinition(iField3);
                if (iField3 == null)
                {
                    ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
                }
                iSummaryField.setSummarizedField(iField3);

                iGroup = iSummaryField.getSecondGroupForPercentage();
                if (iGroup != null)
                {
                    iGroup = this.dataDefController.findGroup(iGroup);
                    if (iGroup == null)
                    {
                        ReportSDKGroupException.throwReportSDKGroupException(-2147213308,
                                                                 SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists", this.locale));
                    }
                    iSummaryField.setSecondGroupForPercentage(iGroup);
                }

                iField3 = iSummaryField.getSecondarySummarizedField();
                if (iField3 != null)
                {
                    iField3 = this.dataDefController.findFieldInDefinition(iField3);
                    if (iField3 == null)
                    {
                        ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
                    }
                    iSummaryField.setSecondarySummarizedField(iField3);
                }
            }
        }

        Fields fields = this.dataDefController.dataDefinition.getResultFields();
        // No range check is done here because insertField clamps the index.
        return this.insertField(fields, nIndex, iField2);
    }

    /**
     * An out-of-range index appends. For example, with 3 fields, nIndex -1 or 7 becomes 3, nIndex
     * 3 appends, and nIndex 1 inserts at 1 and shifts the later fields. The index actually used is
     * returned.
     */
    int insertField(Fields fields, int nIndex, IField iField)
    {
        int nSize = fields.size();
        if (nIndex < 0 || nIndex > nSize)
        {
            nIndex = nSize;
        }
        fields.add(nIndex, iField);
        return nIndex;
    }

    /**
     * A negative index fails at once without a lookup; otherwise the not-found error is raised
     * when getField yields null for that index.
     */
    private void checkFieldExists(int nIndex) throws ReportSDKException
    {
        IField iField = null;
        if (nIndex > -1)
        {
            iField = this.dataDefController.getDataDefinition().getResultFields().getField(nIndex);
        }
        if (iField == null)
        {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
        }
    }

    /**
     * Two different objects with the same formula form count as the same field.
     */
    int indexOf(IField iField)
    {
        if (iField == null)
        {
            throw new NullPointerException();
        }
        return indexOfName(iField.getFormulaForm());
    }

    int indexOfName(String str)
    {
        if (str == null)
        {
            throw new NullPointerException();
        }

        Fields fields = this.dataDefController.dataDefinition.getResultFields();
        int nSize = fields.size();
        for (int i = 0; i < nSize; ++i)
        {
            // Names that differ only in letter case match, and the first match wins.
            if (fields.getField(i).getFormulaForm().compareToIgnoreCase(str) == 0)
            {
                return i;
            }
        }
        return -1;
    }

    IField getResultField(int nIndex)
    {
        return this.dataDefController.dataDefinition.getResultFields().getField(nIndex);
    }

    IField getResultFieldFromList(int nIndex)
    {
        return (IField)this.dataDefController.dataDefinition.getResultFields().get(nIndex);
    }

    /**
     * The field object stays in the list, and its values are overwritten from iField. The index
     * must be within the list, or IllegalArgumentException is thrown.
     */
    void replaceField(int nIndex, IField iField) throws ReportSDKException
    {
        Fields fields = this.dataDefController.dataDefinition.getResultFields();
        if (nIndex < 0 || nIndex >= fields.size())
        {
            throw new IllegalArgumentException();
        }
        IField iField2 = (IField)fields.get(nIndex);
        // A deep snapshot is taken before the copy, so the old state can be compared with the
        // updated one when group references are cleared.
        IField iField3 = (IField)iField2.clone(true);
        if (iField != null)
        {
            // When iField is null nothing is copied, but a summary field still has its summarized
            // fields re-resolved below.
            iField.copyTo(iField2, true);
        }
        if (iField2 instanceof ISummaryField)
        {
            ISummaryField iSummaryField = (ISummaryField)iField2;
            IField iField4 = this.dataDefController.findFieldInDefinition(iSummaryField.getSummarizedField());
            if (iField4 == null)
            {
                ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310,
                                                             SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
            }
            iSummaryField.setSummarizedField(iField4);

            if (iSummaryField.getSecondarySummarizedField() != null)
            {
                iField4 = this.dataDefController.findFieldInDefinition(iSummaryField.getSecondarySummarizedField());
                if (iField4 == null)
                {
                    ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310,
                                                             SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
                }
                iSummaryField.setSecondarySummarizedField(iField4);
            }

            // The old snapshot and the updated field are passed together so the summary controller
            // can compare their group references.
            this.dataDefController.getSummaryFieldController().clearGroupReferences((ISummaryField)iField3, (ISummaryField)iField2);
        }

    }

    /**
     * The existence check runs before the same-index shortcut, so an invalid index throws even
     * when nIndex equals nNewIndex. An out-of-range target moves the field to the end. For
     * example, with 4 fields, move(1, 9) targets index 3.
     */
    public void move(int nIndex, int nNewIndex) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        this.checkFieldExists(nIndex);
        if (nIndex == nNewIndex)
        {
            return;
        }
        int nSize = this.dataDefController.dataDefinition.getResultFields().size();
        if (nNewIndex < 0 || nNewIndex >= nSize)
        {
            nNewIndex = nSize - 1;
        }
        ReportDefController reportDefController = this.dataDefController.getReportDefController();
        if (!reportDefController.isEmptyReport())
        {
            reportDefController.moveResultField(nIndex, nNewIndex);
            return;
        }

        MoveResultFieldAction moveCommand = new MoveResultFieldAction();
        moveCommand.setController(this.dataDefController);
        moveCommand.saveMoveState(nIndex, nNewIndex);
        this.dataDefController.execute(moveCommand, false);
    }

    public void move(IField iField, int nNewIndex) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        // The field is located by formula form, so any field object with a matching formula form
        // selects the stored entry.
        int nIndex = this.indexOf(iField);
        if (nIndex < 0)
        {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
        }
        this.move(nIndex, nNewIndex);
    }

    /**
     * The removal happens first, so nNewIndex counts positions in the shortened list. For example,
     * [A,B,C,D] with (0, 2) removes A to get [B,C,D], then inserts at 2 to give [B,C,A,D]. The
     * index actually used is returned.
     */
    int removeAndInsert(int nIndex, int nNewIndex)
    {
        Fields fields = this.dataDefController.dataDefinition.getResultFields();
        IField iField = (IField)fields.get(nIndex);
        fields.remove(nIndex);
        return this.insertField(fields, nNewIndex, iField);
    }

    public void remove(int nIndex) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        this.checkFieldExists(nIndex);
        this.removeResultField(nIndex);
    }

    public void remove(IField iField) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        int nIndex = this.indexOf(iField);
        if (nIndex < 0)
        {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310,
                                                                 SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
        }
        this.removeResultField(nIndex);
    }

    /**
     * For an empty report, a summary field's uses in group filters, record sorts and group sorts
     * are removed before the field itself is dropped.
     */
    void removeResultField(int nIndex) throws ReportSDKException
    {
        IField iField = this.getResultField(nIndex);

        if (iField == null)
        {
            throw new IllegalArgumentException();
        }
        ReportDefController reportDefController = this.dataDefController.getReportDefController();
        if (!reportDefController.isEmptyReport())
        {
            // A non-empty report handles the removal itself, including any cleanup of dependent
            // items.
            reportDefController.onResultFieldRemoved(nIndex);
            return;
        }

        if (iField instanceof ISummaryField)
        {
            int nIndex2 = this.dataDefController.getGroupFilterController().findFilterItem(FilterType.group, 0, iField);
            while (nIndex2 >= 0)
            {
                int nLowest = this.dataDefController.getGroupFilterController().removeFilterItem(FilterType.group, nIndex2, true);
                // The filter removal reports the lowest index it affected. When that index is
                // below the current one, the search resumes there, because earlier items may have
                // shifted. For example, a hit at 5 with 2 reported resumes at 2.
                if (nLowest != -1 && nLowest < nIndex2)
                {
                    nIndex2 = nLowest;
                }
                nIndex2 = this.dataDefController.getGroupFilterController().findFilterItem(FilterType.group, nIndex2, iField);
            }

            nIndex2 = this.dataDefController.getRecordSortController().indexOfField(0, iField);
            while (nIndex2 >= 0)
            {
                this.dataDefController.getRecordSortController().removeSortAt(nIndex2);
                // After removing at nIndex2 the next entry shifts into that slot, so the search
                // resumes at the same index rather than the one after it.
                nIndex2 = this.dataDefController.getRecordSortController().indexOfField(nIndex2, iField);
            }

            nIndex2 = this.dataDefController.getGroupSortController().findSortIndex(0, iField);
            while (nIndex2 >= 0)
            {
                this.dataDefController.getGroupSortController().removeSort(nIndex2);
                nIndex2 = this.dataDefController.getGroupSortController().findSortIndex(nIndex2, iField);
            }
        }
        ResultFieldAction removeCommand = new ResultFieldAction();
        removeCommand.setController(this.dataDefController);
        // The remove mode of the result field action: it records the field at the index and removes it.
        removeCommand.isAdd = false;
        // isAdd must be set before loadItem so the command records the field for removal.
        removeCommand.loadItem(nIndex);
        this.dataDefController.execute(removeCommand, false);
    }

    /**
     * The field is removed directly, with no rights check, no command and no cleanup of filters or
     * sorts.
     */
    void dropField(int nIndex)
    {
        this.dataDefController.dataDefinition.getResultFields().remove(nIndex);
    }

    /**
     * checkDesignRights runs before the null check. Fields are appended in order, and a duplicate throws
     * after the earlier fields have already been added.
     */
    public void add(Fields fields) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        if (fields == null)
        {
            throw new IllegalArgumentException();
        }
        int nSize = fields.size();
        for (int i = 0; i < nSize; ++i)
        {
            // Each field is appended with -1 and goes through the same duplicate check and
            // summary-group handling as a single add; design rights are checked only once, before
            // the loop.
            this.addResultField(-1, fields.getField(i));
        }
    }

    private DataDefController dataDefController = null;
    private Locale locale = null;
}
