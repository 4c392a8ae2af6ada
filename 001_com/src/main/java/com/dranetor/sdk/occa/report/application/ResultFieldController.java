/*
 * Maintains the ordered result field list of the data definition owned by dataDefController. The
 * public add, move and remove methods first call checkDesignRights and validate their input. They
 * then either hand the change to the ReportDefController when isAreaEmpty is false, or record an
 * AddResultFieldCommand, ResultFieldOrderAccessor or RemoveResultFieldCommand through
 * recordAction. Package-private helpers such as addResolvedField, insertFieldAt, relocateField and
 * updateField edit the list directly, with no rights check and no recorded action. Fields are told
 * apart by their formula form, compared without regard to case.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IResultFieldController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKGroupException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKResultFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKSummaryFieldException;

import java.util.Locale;

public class ResultFieldController implements IResultFieldController
{
    /**
     * The locale is read once from the data definition controller and is used for every error
     * message this class builds.
     */
    ResultFieldController(final DataDefController dataDefController) {
        super();
        this.dataDefController = dataDefController;
        this.locale = this.dataDefController.getLocale();
    }
    
    public int add(final int n, final IField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        return this.insertField(n, field);
    }
    
    private int insertField(final int n, final IField field) throws ReportSDKException {
        // A field whose formula form already appears in the list, ignoring case, is rejected. For
        // example, a field with form ABC clashes with an existing one whose form is abc.
        final int indexOfField = this.indexOfField(field);
        if (indexOfField >= 0) {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213307, SDKResourceManager.getString("Error_ResultFieldExists", this.locale));
        }
        if (field instanceof ISummaryField) {
            final ISummaryField summaryField = (ISummaryField)field;
            // The summary is validated first. Its group is then bound to the group in the
            // definition with the same condition field, so the stored summary does not point at
            // the caller's own group object.
            this.dataDefController.getSummaryFieldController().validateField(summaryField, false);
            final IGroup group = summaryField.getGroup();
            if (group != null) {
                final int groupIndex = this.dataDefController.getGroupController().indexOfGroup(0, group.getConditionField());
                int n2;
                // With no matching group, the group is added with -1 and its index is taken as the
                // last one. For example, two groups become three and n2 is 2.
                if (groupIndex < 0) {
                    this.dataDefController.getGroupController().add(-1, group);
                    n2 = this.dataDefController.getDataDefinition().getGroups().size() - 1;
                }
                else {
                    n2 = groupIndex;
                }
                summaryField.setGroup(this.dataDefController.getGroupController().getGroupAt(n2));
            }
        }
        final ReportDefController reportDefController = this.dataDefController.getReportDefController();
        // When the report definition's area has content, the ReportDefController does the
        // insertion and returns the position. Otherwise an AddResultFieldCommand is recorded and
        // reports where the field landed.
        if (!reportDefController.isAreaEmpty()) {
            return reportDefController.addResultField(n, field);
        }
        final AddResultFieldCommand command = new AddResultFieldCommand();
        command.setController(this.dataDefController);
        command.restoreObjectAt(n, field);
        this.dataDefController.recordAction(command, false);
        return command.getPosition();
    }
    
    /**
     * Maps the incoming field onto the definition's own objects. Database, parameter, formula and
     * running total fields must already exist there, and the match found is what gets inserted.
     * Other kinds are deep-cloned, and summaries among them are resolved. The result goes straight
     * into the list through insertFieldAt, with no duplicate check and no recorded command.
     */
    int addResolvedField(final int n, IField field) throws ReportSDKException {
        IField clone = null;
        if (field instanceof IDBField) {
            clone = this.dataDefController.findDbField((IDBField)field);
            if (clone == null) {
                ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310, SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
            }
        }
        else if (field instanceof IParameterField) {
            clone = this.dataDefController.findMatchingField(field);
            if (clone == null) {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213310, SDKResourceManager.getString("Error_ParameterNotFound", this.locale));
            }
        }
        else if (field instanceof IFormulaField) {
            clone = this.dataDefController.findMatchingField(field);
            if (clone == null) {
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310, SDKResourceManager.getString("Error_FormulaFieldNotFound", this.locale));
            }
        }
        else if (field instanceof IRunningTotalField) {
            clone = this.dataDefController.findMatchingField(field);
            if (clone == null) {
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213310, SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.locale));
            }
        }
        else {
            clone = (IField)field.clone(true);
            if (clone instanceof ISummaryField) {
                this.resolveSummaryField((ISummaryField)clone);
            }
        }
        return this.insertFieldAt(this.dataDefController.dataDefinition.getResultFields(), n, clone);
    }
    
    /**
     * Rebinds each reference of the summary to the matching object in this definition. The group
     * and the second group for percentage are optional, and the summarized field is required. The
     * secondary summarized field is resolved only when present. Each lookup that finds nothing
     * goes to the matching exception helper.
     */
    void resolveSummaryField(final ISummaryField summaryField) throws ReportSDKException {
        final IGroup group = summaryField.getGroup();
        if (group != null) {
            final IGroup resolvedGroup = this.dataDefController.findMatchingGroup(group);
            if (resolvedGroup == null) {
                ReportSDKGroupException.throwReportSDKGroupException(-2147213308, SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists", this.locale));
            }
            summaryField.setGroup(resolvedGroup);
        }
        final IField summarizedField = summaryField.getSummarizedField();
        if (summarizedField == null) {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310, SDKResourceManager.getString("Error_InvalidSummaryFieldSummarizedField", this.locale));
        }
        final IField resolvedSummarizedField = this.dataDefController.findMatchingField(summarizedField);
        if (resolvedSummarizedField == null) {
            ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310, SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
        }
        summaryField.setSummarizedField(resolvedSummarizedField);
        final IGroup secondGroupForPercentage = summaryField.getSecondGroupForPercentage();
        if (secondGroupForPercentage != null) {
            final IGroup resolvedSecondGroup = this.dataDefController.findMatchingGroup(secondGroupForPercentage);
            if (resolvedSecondGroup == null) {
                ReportSDKGroupException.throwReportSDKGroupException(-2147213308, SDKResourceManager.getString("Error_InvalidSummaryFieldGroupNotExists", this.locale));
            }
            summaryField.setSecondGroupForPercentage(resolvedSecondGroup);
        }
        final IField secondarySummarizedField = summaryField.getSecondarySummarizedField();
        if (secondarySummarizedField != null) {
            final IField resolvedSecondaryField = this.dataDefController.findMatchingField(secondarySummarizedField);
            if (resolvedSecondaryField == null) {
                ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213310, SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
            }
            summaryField.setSecondarySummarizedField(resolvedSecondaryField);
        }
    }
    
    /**
     * Clamps a bad index to the end. For example, with three fields, an index of -1 or 7 becomes 3
     * and the field is appended. The index actually used is returned.
     */
    int insertFieldAt(final Fields fields, int index, final IField obj) {
        final int size = fields.size();
        if (index < 0 || index > size) {
            index = size;
        }
        fields.add(index, obj);
        return index;
    }
    
    /**
     * A negative index fails without a lookup; any other index fails when getField returns null
     * for it.
     */
    private void validateIndex(final int n) throws ReportSDKException {
        IField resultField = null;
        if (n > -1) {
            resultField = this.dataDefController.getDataDefinition().getResultFields().getField(n);
        }
        if (resultField == null) {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310, SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
        }
    }
    
    /**
     * A null field or formula form throws NullPointerException. Otherwise the list is scanned from
     * the front and the first case-insensitive match wins, or -1 is returned if there is none.
     */
    int indexOfField(final IField field) {
        if (field == null) {
            throw new NullPointerException();
        }
        return this.indexOfFormula(field.getFormulaForm());
    }
    
    int indexOfFormula(final String anotherString) {
        if (anotherString == null) {
            throw new NullPointerException();
        }
        final Fields resultFields = this.dataDefController.dataDefinition.getResultFields();
        for (int size = resultFields.size(), i = 0; i < size; ++i) {
            if (resultFields.getField(i).getFormulaForm().compareToIgnoreCase(anotherString) == 0) {
                return i;
            }
        }
        return -1;
    }
    
    IField fieldAt(final int n) {
        return this.dataDefController.dataDefinition.getResultFields().getField(n);
    }
    
    IField getResultField(final int index) {
        return this.dataDefController.dataDefinition.getResultFields().get(index);
    }
    
    /**
     * The old state is cloned before the copy so that updateGroupDependencies gets both the before
     * and after versions of a summary. A null field skips the copy, but a summary is still
     * re-resolved against the definition.
     */
    void updateField(final int n, final IField field) throws ReportSDKException {
        final Fields resultFields = this.dataDefController.dataDefinition.getResultFields();
        if (n < 0 || n >= resultFields.size()) {
            throw new IllegalArgumentException();
        }
        final IField resultField = (IField)resultFields.get(n);
        final IField oldField = (IField)resultField.clone(true);
        if (field != null) {
            field.copyTo(resultField, true);
        }
        if (resultField instanceof ISummaryField) {
            this.resolveSummaryField((ISummaryField)resultField);
            this.dataDefController.getSummaryFieldController().updateGroupDependencies((ISummaryField)oldField, (ISummaryField)resultField);
        }
    }
    
    /**
     * The source must be a valid index. A target out of range moves the field to the last
     * position; for example, with five fields a target of 9 or -1 becomes 4.
     */
    public void move(final int n, final int n2) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        this.validateIndex(n);
        if (n == n2) {
            return;
        }
        final int size = this.dataDefController.dataDefinition.getResultFields().size();
        int n3;
        if (n2 < 0 || n2 >= size) {
            n3 = size - 1;
        }
        else {
            n3 = n2;
        }
        final ReportDefController reportDefController = this.dataDefController.getReportDefController();
        // As with insertion, a non-empty area lets the ReportDefController move the field.
        // Otherwise a ResultFieldOrderAccessor holding both positions is recorded.
        if (!reportDefController.isAreaEmpty()) {
            reportDefController.moveResultField(n, n3);
        }
        else {
            final ResultFieldOrderAccessor resultFieldOrderAccessor = new ResultFieldOrderAccessor();
            resultFieldOrderAccessor.setController(this.dataDefController);
            resultFieldOrderAccessor.setPositions(n, n3);
            this.dataDefController.recordAction(resultFieldOrderAccessor, false);
        }
    }
    
    public void move(final IField field, final int n) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        final int indexOfField = this.indexOfField(field);
        if (indexOfField < 0) {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310, SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
        }
        this.move(indexOfField, n);
    }
    
    /**
     * The target index applies to the list after removal. For example, with four fields,
     * relocating index 0 to 3 removes it and leaves three, and insertFieldAt then puts it at 3,
     * the end.
     */
    int relocateField(final int index, final int n) {
        final Fields resultFields = this.dataDefController.dataDefinition.getResultFields();
        final IField field = (IField)resultFields.get(index);
        resultFields.remove(index);
        return this.insertFieldAt(resultFields, n, field);
    }
    
    public void remove(final int n) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        this.validateIndex(n);
        this.removeAt(n);
    }
    
    public void remove(final IField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        final int indexOfField = this.indexOfField(field);
        if (indexOfField < 0) {
            ReportSDKResultFieldException.throwReportSDKResultFieldException(-2147213310, SDKResourceManager.getString("Error_ResultFieldNotFound", this.locale));
        }
        this.removeAt(indexOfField);
    }
    
    /**
     * An index with no field throws IllegalArgumentException. When the area has content, the
     * ReportDefController removes the field and returns early, so the summary cleanup below does
     * not run here.
     */
    void removeAt(final int i) throws ReportSDKException {
        final IField field = this.fieldAt(i);
        if (field == null) {
            throw new IllegalArgumentException();
        }
        final ReportDefController reportDefController = this.dataDefController.getReportDefController();
        if (!reportDefController.isAreaEmpty()) {
            reportDefController.removeResultField(i);
            return;
        }
        if (field instanceof ISummaryField) {
            // drop group filter and sort entries that still refer to the summary field
            for (int n = this.dataDefController.getGroupFilterController().findFieldIndex(FilterType.group, 0, field); n >= 0; n = this.dataDefController.getGroupFilterController().findFieldIndex(FilterType.group, n, field)) {
                // Removing a filter item and its operator can shift later items. When the returned
                // index is below n, the search resumes there so no reference is passed over.
                final int adjusted = this.dataDefController.getGroupFilterController().removeFilterItemAndOperator(FilterType.group, n, true);
                if (adjusted != -1 && adjusted < n) {
                    n = adjusted;
                }
            }
            for (int n2 = this.dataDefController.getRecordSortController().indexOfField(0, field); n2 >= 0; n2 = this.dataDefController.getRecordSortController().indexOfField(n2, field)) {
                // After a removal, the next sort entry slides into n2, so the search restarts at
                // the same index.
                this.dataDefController.getRecordSortController().removeSortAt(n2);
            }
            for (int n3 = this.dataDefController.getGroupSortController().indexOfSortField(0, field); n3 >= 0; n3 = this.dataDefController.getGroupSortController().indexOfSortField(n3, field)) {
                // Sorts on groups are reset rather than removed, and the search restarts at n3.
                // The loop therefore ends only when resetSortOnGroup clears the match at that
                // index.
                this.dataDefController.getGroupSortController().resetSortOnGroup(n3);
            }
        }
        final RemoveResultFieldCommand command = new RemoveResultFieldCommand();
        command.setController(this.dataDefController);
        command.loadObjectAt(i);
        this.dataDefController.recordAction(command, false);
    }
    
    void discardField(final int index) throws ReportSDKException {
        final Fields resultFields = this.dataDefController.dataDefinition.getResultFields();
        // The SDK's own removal, with the list's controller off: through it, the removal came back
        // to remove, whose removeAt called here again without end.
        new DoWithoutController(resultFields) {
            @Override
            protected void main() {
                resultFields.remove(index);
            }
        }.run();
    }
    
    /**
     * A null list throws IllegalArgumentException. Each field is then passed in order to
     * insertField with index -1. An exception partway through leaves the earlier fields already
     * added.
     */
    public void add(final Fields fields) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        if (fields == null) {
            throw new IllegalArgumentException();
        }
        for (int size = fields.size(), i = 0; i < size; ++i) {
            this.insertField(-1, fields.getField(i));
        }
    }
    
    private DataDefController dataDefController = null;
    
    private Locale locale = null;
}
