/*
 * Manages the running total fields in the data definition of the given DataDefController and keeps
 * that controller's locale for error messages. Public add, modify and remove check design rights,
 * validate, and pass the change to a command executed through that controller; package-level
 * insertAt, updateAt and removeFromFields edit the field list directly. Search helpers find
 * running totals that summarize, or are conditioned on, a database or formula field. The clear
 * methods rewrite running totals whose conditions point at a given field or group, and the
 * ReportDefController is told about replaced or removed fields only when the report is not empty.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IDataConditionFormula;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.RunningTotalEvaluateConditionType;
import com.jalrolor.sdk.occa.report.data.RunningTotalResetConditionType;
import com.jalrolor.sdk.occa.report.data.SummaryOperation;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKRunningTotalFieldException;

import java.util.Locale;

public class RunningTotalFieldController {

    private DataDefController dataDefController = null;

    private Locale locale = null;

    /**
     * The locale is read once here, so error messages use the locale the controller had at
     * construction.
     */
    RunningTotalFieldController(DataDefController controller) {
        this.dataDefController = controller;
        this.locale = this.dataDefController.getLocale();
    }

    /**
     * Resolves the old field to its position, raising the not-found error if it is absent, then
     * edits by index.
     */
    public void modify(IRunningTotalField oldField, IRunningTotalField newField) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        modify(indexOf(oldField), newField);
    }

    /**
     * Does nothing when the new field has the same content as the stored one. Otherwise the field
     * must pass validate and keep the stored name, because renaming is rejected; the edit is then
     * applied by a RunningTotalFieldProperty command.
     */
    public void modify(int index, IRunningTotalField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        checkIndex(index);
        IRunningTotalField oldField = getAt(index);
        if (oldField == null) {
            throw new NullPointerException();
        }
        if (!CloneUtil.equalContent(oldField, field)) {
            validate(field);
            if (!oldField.getName().equals(field.getName())) {
                ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_RunningTotalFieldNameNotSame", this.locale));
            }
            RunningTotalFieldProperty modifyFieldCommand = new RunningTotalFieldProperty();
            modifyFieldCommand.setController(this.dataDefController);
            modifyFieldCommand.setTarget(index, field);
            this.dataDefController.execute(modifyFieldCommand, false);
        }
    }

    public void remove(IRunningTotalField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        remove(indexOf(field));
    }

    public void remove(int index) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        checkIndex(index);
        removeAt(index);
    }

    /**
     * Report references are updated while the field is still in the list, and the delete command
     * runs last. The report is told of the removal by the field's result-field position, so a
     * field that is not a result field (position -1) skips that step.
     */
    void removeAt(int index) throws ReportSDKException {
        IRunningTotalField field = getAt(index);
        if (field == null) {
            throw new IllegalArgumentException();
        }
        ReportDefController reportController = this.dataDefController.getReportDefController();
        if (!reportController.isEmptyReport()) {
            int index2 = this.dataDefController.getResultFieldController().indexOf(field);
            if (index2 >= 0) {
                reportController.onResultFieldRemoved(index2);
            }
            reportController.updateFieldReferences(field);
        } else {
            this.dataDefController.removeDependentObjects(field);
        }
        UndoDisabledCommand deleteFieldCommand = new UndoDisabledCommand();
        deleteFieldCommand.setController(this.dataDefController);
        deleteFieldCommand.loadItem(index);
        this.dataDefController.execute(deleteFieldCommand, false);
    }

    /**
     * There is no bounds check here; modify and remove run checkIndex before calling it.
     */
    IRunningTotalField getAt(int index) {
        return (IRunningTotalField) this.dataDefController.dataDefinition.getRunningTotalFields().get(index);
    }

    /**
     * Null is rejected with NullPointerException, and a field missing from the list is reported
     * through the not-found error.
     */
    int indexOf(IRunningTotalField field) throws ReportSDKException {
        if (field == null) {
            throw new NullPointerException();
        }
        int index = this.dataDefController.getDataDefinition().getRunningTotalFields().findIndexOf(field);
        if (index < 0) {
            ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213310, SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.locale));
        }
        return index;
    }

    /**
     * A field whose formula name already exists is refused before validation. The command is given
     * -1 as its position, and the position the field ends up at is read back from the command.
     */
    public int add(IRunningTotalField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
        if (indexOfFormulaName(field) >= 0) {
            ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213307, SDKResourceManager.getString("Error_RunningTotalFieldExists", this.locale));
        }
        validate(field);
        RunningTotalFieldAction addFieldCommand = new RunningTotalFieldAction();
        addFieldCommand.setController(this.dataDefController);
        addFieldCommand.restoreItem(-1, field);
        this.dataDefController.execute(addFieldCommand, false);
        return addFieldCommand.getPosition();
    }

    /**
     * Any index outside 0..size appends. Example: with 3 fields, an index of -1 or 5 inserts at 3,
     * while 1 inserts before the current second field and returns 1.
     */
    int insertInto(Fields fields, int index, IRunningTotalField field) {
        int size = fields.size();
        int index2 = index;
        if (index2 < 0 || index2 > size) {
            index2 = size;
        }
        fields.add(index2, field);
        return index2;
    }

    /**
     * The caller's object is not put in the list; a clone(true) copy is inserted.
     */
    int insertAt(int index, IRunningTotalField field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        IRunningTotalField cloneField = (IRunningTotalField) field.clone(true);
        return insertInto(this.dataDefController.dataDefinition.getRunningTotalFields(), index, cloneField);
    }

    /**
     * Removes by position without notifying the report controller.
     */
    void removeFromFields(int index) {
        this.dataDefController.dataDefinition.getRunningTotalFields().remove(index);
    }

    /**
     * The old field is snapshotted before the new values are copied into it, so replaceField gets
     * the pre-edit version and the stored field as the new one. A null field leaves the stored one
     * as it was.
     */
    void updateAt(int index, IRunningTotalField field) throws ReportSDKException {
        Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
        // An out-of-range index is treated as a caller error here and raises
        // IllegalArgumentException, not the not-found SDK error.
        if (index < 0 || index >= fields.size()) {
            throw new IllegalArgumentException();
        }
        IRunningTotalField oldField = (IRunningTotalField) fields.get(index);
        IRunningTotalField oldField2 = (IRunningTotalField) oldField.clone(true);
        if (field != null) {
            field.copyTo(oldField, true);
        }
        ReportDefController reportController = this.dataDefController.getReportDefController();
        // The report is told of the replacement only when it has content.
        if (!reportController.isEmptyReport()) {
            reportController.replaceField(oldField2, oldField);
        }
    }

    /**
     * Checks, in order, that the name is present and is a valid field name, that the summary setup
     * passes the summary controller's rules, and that each condition object matches its condition
     * type.
     */
    void validate(IRunningTotalField field) throws ReportSDKException {
        String name = field.getName();
        if (name == null) {
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213263, SDKResourceManager.getString("Error_NullRunningTotalFieldName", this.locale));
        }
        if (!DataDefController.isValidFieldName(name)) {
            ReportSDKException.throwReportSDKException(-2147213263, SDKResourceManager.getString("Error_InvalidFieldName", this.locale));
        }
        IField summarizedField = field.getSummarizedField();
        IField secondarySumarizedField = field.getSecondarySummarizedField();
        SummaryOperation operation = field.getOperation();
        int operationParam = field.getOperationParameter();
        this.dataDefController.getSummaryFieldController().validateSummary(summarizedField, secondarySumarizedField, operation, operationParam);
        Object condition = field.getEvaluateCondition();
        Object condition2 = field.getResetCondition();
        int ePlace = field.getEvaluateConditionType().value();
        int rPlace = field.getResetConditionType().value();
        // A condition type of 1, 2 or 3 must come with a field, a group or a formula respectively; 0 means none.
        if (condition != null || ePlace != 0) {
            // Example: type 2 with an IGroup passes; type 1 with an IGroup fails; a null condition
            // with type 1 fails, because null is not an instance of IField.
            if ((!(condition instanceof IField) || ePlace != 1) && ((!(condition instanceof IGroup) || ePlace != 2) && (!(condition instanceof IDataConditionFormula) || ePlace != 3))) {
                ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.locale));
            }
        }
        // The same rule applies to the reset condition; a null condition with type 0 is the only
        // combination that skips either check.
        if (condition2 != null || rPlace != 0) {
            if ((!(condition2 instanceof IField) || rPlace != 1) && ((!(condition2 instanceof IGroup) || rPlace != 2) && (!(condition2 instanceof IDataConditionFormula) || rPlace != 3))) {
                ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.locale));
            }
        }
    }

    /**
     * Returns -1 for a null field or an empty formula name, so add never treats such fields as
     * duplicates; otherwise it searches the existing running totals by formula name in the
     * controller's current locale.
     */
    int indexOfFormulaName(IRunningTotalField field) {
        if (field == null) {
            return -1;
        }
        String strFormulaName = field.getFormulaForm();
        if (strFormulaName.length() == 0) {
            return -1;
        }
        return this.dataDefController.dataDefinition.getRunningTotalFields().find(strFormulaName, FieldDisplayNameType.formulaName, this.dataDefController.getLocale());
    }

    /**
     * A negative index, a null entry, or an entry that is not a running total all produce the same
     * not-found error.
     */
    private void checkIndex(int index) throws ReportSDKException {
        IField field = null;
        if (index > -1) {
            field = this.dataDefController.getDataDefinition().getRunningTotalFields().getField(index);
        }
        if (field == null || !(field instanceof IRunningTotalField)) {
            ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213310, SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.locale));
        }
    }

    /**
     * Only database and formula field arguments are searched for; any other kind returns -1
     * without scanning. The scan starts at index, so passing the last hit plus one finds the next
     * running total that uses the field.
     */
    int indexOfFieldFrom(int index, IField field) {
        if ((field instanceof IDBField) || (field instanceof IFormulaField)) {
            Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
            int size = fields.size();
            for (int ii = index; ii < size; ii++) {
                IField field2 = fields.getField(ii);
                if (field2 instanceof IRunningTotalField) {
                    IRunningTotalField rtField = (IRunningTotalField) field2;
                    if (usesField(field, rtField)) {
                        return ii;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * True when the field equals either the summarized field or the secondary summarized field,
     * compared with DataDefinitionHelper.areEqualFields; a null argument gives false.
     */
    boolean usesField(IField field, IRunningTotalField rtField) {
        if (field == null || rtField == null) {
            return false;
        }
        IField summaryField = rtField.getSummarizedField();
        if (summaryField != null && DataDefinitionHelper.areEqualFields(field, summaryField)) {
            return true;
        }
        IField summaryField2 = rtField.getSecondarySummarizedField();
        if (summaryField2 != null && DataDefinitionHelper.areEqualFields(field, summaryField2)) {
            return true;
        }
        return false;
    }

    /**
     * Works like indexOfFieldFrom, but matches running totals whose evaluate or reset condition is
     * the given field.
     */
    int indexOfConditionFrom(int index, IField field) {
        if ((field instanceof IDBField) || (field instanceof IFormulaField)) {
            Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
            int size = fields.size();
            for (int ii = index; ii < size; ii++) {
                IField field2 = fields.getField(ii);
                if (field2 instanceof IRunningTotalField) {
                    IRunningTotalField rtField = (IRunningTotalField) field2;
                    if (hasConditionField(field, rtField)) {
                        return ii;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Only conditions that are IField objects are compared; group and formula conditions never
     * match here.
     */
    private boolean hasConditionField(IField field, IRunningTotalField rtField) {
        IField field2;
        IField field3;
        if (field == null || rtField == null) {
            return false;
        }
        Object condition = rtField.getEvaluateCondition();
        if (condition != null && (condition instanceof IField) && (field3 = (IField) condition) != null && DataDefinitionHelper.areEqualFields(field, field3)) {
            return true;
        }
        Object condition2 = rtField.getResetCondition();
        if (condition2 != null && (condition2 instanceof IField) && (field2 = (IField) condition2) != null && DataDefinitionHelper.areEqualFields(field, field2)) {
            return true;
        }
        return false;
    }

    /**
     * For each running total whose field-type condition (type 1) equals the given field,
     * evaluation becomes foreachrecord and reset becomes never, and the condition object is
     * dropped. Both edits go onto one clone, so each running total is rewritten by a single modify
     * call, which checks design rights and validates again. A type-1 condition that is not an
     * IField throws before that entry is edited.
     */
    void clearFieldConditions(IField field) throws ReportSDKException {
        if ((field instanceof IDBField) || (field instanceof IFormulaField)) {
            Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
            int size = fields.size();
            for (int ii = 0; ii < size; ii++) {
                IField field2 = fields.getField(ii);
                if (field2 instanceof IRunningTotalField) {
                    IRunningTotalField rtField = (IRunningTotalField) field2;
                    IRunningTotalField editedField = null;
                    if (rtField.getEvaluateConditionType().value() == 1) {
                        Object condition = rtField.getEvaluateCondition();
                        if (condition == null || !(condition instanceof IField)) {
                            ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.locale));
                        }
                        if (DataDefinitionHelper.areEqualFields(field, (IField) condition)) {
                            if (editedField == null) {
                                editedField = (IRunningTotalField) rtField.clone(true);
                            }
                            editedField.setEvaluateCondition(null);
                            editedField.setEvaluateConditionType(RunningTotalEvaluateConditionType.foreachrecord);
                        }
                    }
                    if (rtField.getResetConditionType().value() == 1) {
                        Object condition2 = rtField.getResetCondition();
                        if (condition2 == null || !(condition2 instanceof IField)) {
                            ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.locale));
                        }
                        if (DataDefinitionHelper.areEqualFields(field, (IField) condition2)) {
                            if (editedField == null) {
                                editedField = (IRunningTotalField) rtField.clone(true);
                            }
                            editedField.setResetCondition(null);
                            editedField.setResetConditionType(RunningTotalResetConditionType.never);
                        }
                    }
                    if (editedField != null) {
                        // modify takes the running total's position, which the loop index gives
                        // directly.
                        modify(ii, editedField);
                    }
                }
            }
        }
    }

    /**
     * Follows the same process as clearFieldConditions for group-type conditions (type 2), matched
     * with areEqualGroups; unlike the field version, it scans whatever the argument is.
     */
    void clearGroupConditions(IGroup group) throws ReportSDKException {
        Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
        int size = fields.size();
        for (int ii = 0; ii < size; ii++) {
            IField field = fields.getField(ii);
            if (field instanceof IRunningTotalField) {
                IRunningTotalField rtField = (IRunningTotalField) field;
                IRunningTotalField editedField = null;
                if (rtField.getEvaluateConditionType().value() == 2) {
                    Object condition = rtField.getEvaluateCondition();
                    if (condition == null || !(condition instanceof IGroup)) {
                        ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.locale));
                    }
                    if (DataDefinitionHelper.areEqualGroups(group, (IGroup) condition)) {
                        if (editedField == null) {
                            editedField = (IRunningTotalField) rtField.clone(true);
                        }
                        editedField.setEvaluateCondition(null);
                        editedField.setEvaluateConditionType(RunningTotalEvaluateConditionType.foreachrecord);
                    }
                }
                if (rtField.getResetConditionType().value() == 2) {
                    Object condition2 = rtField.getResetCondition();
                    if (condition2 == null || !(condition2 instanceof IGroup)) {
                        ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.locale));
                    }
                    if (DataDefinitionHelper.areEqualGroups(group, (IGroup) condition2)) {
                        if (editedField == null) {
                            editedField = (IRunningTotalField) rtField.clone(true);
                        }
                        editedField.setResetCondition(null);
                        editedField.setResetConditionType(RunningTotalResetConditionType.never);
                    }
                }
                if (editedField != null) {
                    modify(ii, editedField);
                }
            }
        }
    }
}
