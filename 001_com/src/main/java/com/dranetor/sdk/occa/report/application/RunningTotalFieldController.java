/*
 * Manages the running total fields of a data definition for a DataDefController. The public add,
 * modify and remove calls check design rights, validate the field against the definition, and then
 * record an action object with the controller instead of editing the field list themselves. The
 * package-level insert, update and remove helpers edit the definition's running-total Fields
 * collection directly, and updateField re-links summarized fields and field or group conditions to
 * the matching objects in the definition. The remaining scans find running totals that summarize,
 * or are conditioned on, a given database or formula field, and clear field or group conditions
 * that point at a given field or group. Error messages use the locale taken at construction.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.RunningTotalCondition;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.lib.IRunningTotalFieldController;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRunningTotalFieldException;
import com.dranetor.undomanager.IUndoManager;

import java.util.Locale;

public class RunningTotalFieldController implements IRunningTotalFieldController
{

    /**
     * Takes the locale from the controller once, so a later change of the controller's locale does
     * not reach this controller's error messages. A null controller fails here with a
     * NullPointerException.
     */
    RunningTotalFieldController(DataDefController controller) {
	      this.locale = null;
	      this.dataDefController = controller;
	      this.locale = this.dataDefController.getLocale();
	   }

	/**
	 * A field whose formula name already matches an existing running total is rejected before
	 * validation. The field is then handed to a RunningTotalFieldHandler that is recorded through
	 * the controller, and the returned index is the position the handler reports after recording.
	 */
	public int add(IRunningTotalField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
		if (this.findIndexByFormulaName(field) >= 0) {
			ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213307, SDKResourceManager.getString("Error_RunningTotalFieldExists", this.locale));
		}

		this.validateField(field);
		RunningTotalFieldHandler command = new RunningTotalFieldHandler();
		command.setController(this.dataDefController);
		command.restoreObjectAt(-1, field);
		this.dataDefController.recordAction(command, false);
		return command.getPosition();
	}

	/**
	 * Stores the result of field.clone(true) rather than the caller's object, and rejects null up
	 * front.
	 */
	int insertRunningTotalField(int index, IRunningTotalField field) {
		if (field == null) {
			throw new IllegalArgumentException();
		} else {
			IRunningTotalField copy = (IRunningTotalField)field.clone(true);
			return this.insertAt(this.dataDefController.dataDefinition.getRunningTotalFields(), index, copy);
		}
	}

	/**
	 * Any out-of-range index means append. With 3 fields, index 7 and index -1 both become 3, and
	 * the index actually used is returned.
	 */
	int insertAt(Fields fields, int index, IRunningTotalField field) {
		int size = fields.size();
		if (index < 0 || index > size) {
			index = size;
		}

		fields.add(index, field);
		return index;
	}

	/**
	 * No bounds check and no rights check are done here.
	 */
	void removeFromFields(int index) {
		this.dataDefController.dataDefinition.getRunningTotalFields().remove(index);
	}


	/**
	 * Checks run in this order: the name is present and well formed, the summarized fields exist
	 * in the definition, the summary field controller accepts the operation, each condition object
	 * matches its declared type, and any field or group conditions exist in the definition.
	 */
	void validateField(IRunningTotalField field) throws ReportSDKException {
		String name = field.getName();
		if (name  ==null) {
			ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213263, SDKResourceManager.getString("Error_NullRunningTotalFieldName", this.locale));
		}

		if (!DataDefController.isValidNameText(name)) {
			ReportSDKException.throwReportSDKException(-2147213263, SDKResourceManager.getString("Error_InvalidFieldName", this.locale));
		}

		IField summarizedField = field.getSummarizedField();
		IField secondarySummarizedField = field.getSecondarySummarizedField();
		if (this.dataDefController.findMatchingField(summarizedField) == null) {
			ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
		}

		// The secondary summarized field is optional, so only a non-null one must be found.
		if (secondarySummarizedField != null && this.dataDefController.findMatchingField(secondarySummarizedField) == null) {
			ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
		}

		SummaryOperation operation = field.getOperation();
		int operationParameter = field.getOperationParameter();
		SummaryFieldController summaryController = this.dataDefController.getSummaryFieldController();
		summaryController.validateSummary(summarizedField, secondarySummarizedField, operation, operationParameter);
		Object evaluateCondition = field.getEvaluateCondition();
		Object resetCondition = field.getResetCondition();
		int evaluateType = field.getEvaluateConditionType().value();
		int resetType = field.getResetConditionType().value();
		// condition types: 0 = none, 1 = field, 2 = group, 3 = formula; the condition object must match its type
		if (evaluateCondition != null || evaluateType != 0) {
			// Reached when an object or a non-zero type is set. Each nested test passes on only if
			// the pair does not match. For example, a group object with type 1 falls through all
			// three tests and throws, while null with type 0 skips the check entirely.
			if (!(evaluateCondition instanceof IField) || evaluateType != 1) {
				if (!(evaluateCondition instanceof IGroup) || evaluateType != 2) {
					if (!(evaluateCondition instanceof IDataConditionFormula) || evaluateType != 3) {
						ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.locale));
					}
				}
			}
		}

		// The same pairing rule applies to the reset condition.
		if (resetCondition != null || resetType != 0) {
			if (!(resetCondition instanceof IField) || resetType != 1) {
				if (!(resetCondition instanceof IGroup) || resetType != 2) {
					if (!(resetCondition instanceof IDataConditionFormula) || resetType != 3) {
						ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.locale));
					}
				}
			}
		}

		// Formula conditions are not looked up. Field and group conditions only have to exist in
		// the definition, and validation does not keep the resolved objects.
		if (evaluateCondition instanceof IField) {
			this.resolveConditionField((IField)evaluateCondition);
		} else if (evaluateCondition instanceof IGroup) {
			this.resolveConditionGroup((IGroup)evaluateCondition);
		}

		if (resetCondition instanceof IField) {
			this.resolveConditionField((IField)resetCondition);
		} else if (resetCondition instanceof IGroup) {
			this.resolveConditionGroup((IGroup)resetCondition);
		}

	}

	/**
	 * Returns the definition's own matching field for a condition and throws when none exists.
	 * Null passes through as null, so an absent condition is not an error.
	 */
	private IField resolveConditionField(IField field) throws ReportSDKException {
		if (field == null) {
			return null;
		} else {
			IField resolved = this.dataDefController.findMatchingField(field);
			if (resolved ==null) {
				ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalFieldConditionFieldNotExists", this.locale));
			}

			return resolved;
		}
	}

	/**
	 * Group counterpart of resolveConditionField, matched through findMatchingGroup.
	 */
	private IGroup resolveConditionGroup(IGroup group) throws ReportSDKException {
		if (group == null) {
			return null;
		} else {
			IGroup resolved = this.dataDefController.findMatchingGroup(group);
			if (resolved ==null) {
				ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalFieldConditionGroupNotExists", this.locale));
			}

			return resolved;
		}
	}

	/**
	 * A null field or an empty formula form yields -1, so add never reports such a field as a
	 * duplicate.
	 */
	int findIndexByFormulaName(IRunningTotalField field) {
		if (field  ==null) {
			return -1;
		} else {
			String formulaForm = field.getFormulaForm();
			if (formulaForm.length() == 0) {
				return -1;
			} else {
				Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
				return fields.find(formulaForm, FieldDisplayNameType.formulaName, this.dataDefController.getLocale());
			}
		}
	}

	/**
	 * Looks the field up with findIndexOf rather than by formula name. Null throws
	 * NullPointerException, while a field that is not in the list raises the SDK not-found
	 * exception.
	 */
	int indexOfField(IRunningTotalField field) throws ReportSDKException {
		if (field == null) {
			throw new NullPointerException();
		} else {
			IDataDefinition dataDefinition = this.dataDefController.getDataDefinition();
			int index = dataDefinition.getRunningTotalFields().findIndexOf(field);
			if (index < 0) {
				ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213310, SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.locale));
			}

			return index;
		}
	}

	/**
	 * No bounds check is done here. modify and remove(int) validate the index with checkFieldIndex
	 * before calling this.
	 */
	IRunningTotalField getFieldAt(int index) {
		Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
		return (IRunningTotalField)fields.get(index);
	}

	/**
	 * If the new field has the same content as the stored one, the method returns before
	 * validation and records nothing. Otherwise the new field is validated and must keep the
	 * existing name, so modify refuses a rename, and the change is recorded as a
	 * ModifyRunningTotalFieldAction.
	 */
	public void modify(int index, IRunningTotalField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
		this.checkFieldIndex(index);
		IRunningTotalField existing = this.getFieldAt(index);
		if (existing ==null) {
			throw new NullPointerException();
		} else if (CloneUtil.equalContent(existing, field)) {
			return;
		} else {
			this.validateField(field);
			String existingName = existing.getName();
			String newName = field.getName();
			if (!existingName.equals(newName)) {
				ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_RunningTotalFieldNameNotSame", this.locale));
			}

			ModifyRunningTotalFieldAction command = new ModifyRunningTotalFieldAction();
			command.setController(this.dataDefController);
			command.setModifyInfo(index, field);
			this.dataDefController.recordAction(command, false);
		}
	}

	/**
	 * The old field is resolved to its index first, so a field that is not in the list fails
	 * before the new field is examined.
	 */
	public void modify(IRunningTotalField oldField, IRunningTotalField newField) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
		int index = this.indexOfField(oldField);
		this.modify(index, newField);
	}

	/**
	 * Copies field into the stored object in place. previous is a clone taken before the copy, so
	 * report references to the old state can be replaced with the updated target; this happens
	 * only when the report area has content. A null field skips the copy but still re-resolves the
	 * stored object. An index outside 0..size-1 throws IllegalArgumentException.
	 */
	void updateField(int index, IRunningTotalField field) throws ReportSDKException {
		Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
		if (index >= 0 && index < fields.size()) {
			IRunningTotalField target = (IRunningTotalField)fields.get(index);
			IRunningTotalField previous = (IRunningTotalField)target.clone(true);
			if (field != null) {
				field.copyTo(target, true);
			}

			ReportDefController reportDefController = this.dataDefController.getReportDefController();
			if (!reportDefController.isAreaEmpty()) {
				reportDefController.replaceFieldReferences(previous, target);
			}

			// The summarized field is replaced with the definition's own matching instance, and a
			// missing match is an error. The secondary field is replaced only when a match exists;
			// otherwise it stays as copied.
			IField summarizedField = this.dataDefController.findMatchingField(target.getSummarizedField());
			if (summarizedField ==null) {
				ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213310, SDKResourceManager.getString("Error_SummarizedFieldNotFound", this.locale));
			}

			target.setSummarizedField(summarizedField);
			IField secondarySummarizedField = this.dataDefController.findMatchingField(target.getSecondarySummarizedField());
			if (secondarySummarizedField != null) {
				target.setSecondarySummarizedField(secondarySummarizedField);
			}

			// Field and group conditions are swapped for the resolved definition objects. Formula
			// conditions are left as they are.
			Object evaluateCondition = target.getEvaluateCondition();
			if (evaluateCondition instanceof IField) {
				target.setEvaluateCondition(this.resolveConditionField((IField)evaluateCondition));
			} else if (evaluateCondition instanceof IGroup) {
				target.setEvaluateCondition(this.resolveConditionGroup((IGroup)evaluateCondition));
			}

			Object resetCondition = target.getResetCondition();
			if (resetCondition instanceof IField) {
				target.setResetCondition(this.resolveConditionField((IField)resetCondition));
			} else if (resetCondition instanceof IGroup) {
				target.setResetCondition(this.resolveConditionGroup((IGroup)resetCondition));
			}

		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The index is checked before removal, so an invalid index raises the SDK not-found exception
	 * instead of reaching getFieldAt.
	 */
	public void remove(int index) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
		this.checkFieldIndex(index);
		this.removeFieldAt(index);
	}

	/**
	 * Design rights are checked here and again inside remove(int).
	 */
	public void remove(IRunningTotalField field) throws ReportSDKException {
        this.dataDefController.checkDesignRights();
		int index = this.indexOfField(field);
		this.remove(index);
	}

	void removeFieldAt(int index) throws ReportSDKException {
		IRunningTotalField field = this.getFieldAt(index);
		if (field ==null) {
			throw new IllegalArgumentException();
		} else {
			// The references, the result field and the running total go as one undo step (as
			// DatabaseController.removeTable does), so one undo brings all of them back. A disabled
			// undo manager opens no step.
			IUndoManager undoManager = this.dataDefController.getEnabledUndoManager();
			boolean commit = true;
			if (undoManager != null)
				undoManager.beginUndoUnit(null);
			try {
				// With a non-empty report area, the report controller removes the field's result
				// entry, if it has one, and its references. With an empty area, only the data
				// definition's references are removed. Either way the references go before the
				// RunningTotalRemoveAction is recorded.
				ReportDefController reportDefController = this.dataDefController.getReportDefController();
				if (!reportDefController.isAreaEmpty()) {
					int resultIndex = this.dataDefController.getResultFieldController().indexOfField(field);
					if (resultIndex >= 0) {
						reportDefController.removeResultField(resultIndex);
					}

					reportDefController.removeFieldReferences(field);
				} else {
					this.dataDefController.removeFieldReferences(field);
				}

				RunningTotalRemoveAction command = new RunningTotalRemoveAction();
				command.setController(this.dataDefController);
				command.loadObjectAt(index);
				this.dataDefController.recordAction(command, false);
			} catch (ReportSDKException e) {
				// A failed step ends the undo unit with commit false, and the exception still
				// reaches the caller.
				commit = false;
				throw e;
			} finally {
				if (undoManager != null)
					undoManager.endUndoUnit(commit);
			}
		}
	}

	/**
	 * A negative index skips the lookup and leaves field null. It then fails with the same
	 * not-found exception as a missing entry or an entry that is not a running total.
	 */
	private void checkFieldIndex(int index) throws ReportSDKException {
		IField field = null;
		if (index >  -1) {
			field = this.dataDefController.getDataDefinition().getRunningTotalFields().getField(index);
		}

		if (field == null || !(field instanceof IRunningTotalField)) {
			ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213310, SDKResourceManager.getString("Error_RunningTotalFieldNotFound", this.locale));
		}

	}

	/**
	 * Returns the first running total, from start onward, whose primary or secondary summarized
	 * field equals field. Only database and formula fields are searched; anything else gives -1.
	 * Passing the previous result plus one continues the scan: with matches at 1 and 4, start 0
	 * gives 1 and start 2 gives 4.
	 */
	int findDependentFieldIndex(int start, IField field) {
		if (field instanceof IDBField || field instanceof IFormulaField) {
			Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
			int size = fields.size();

			for (int i = start; i < size; ++i) {
				IField candidate = fields.getField(i);
				if (candidate instanceof IRunningTotalField) {
					IRunningTotalField runningTotal = (IRunningTotalField)candidate;
					if (this.isSummaryField(field, runningTotal)) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Works like findDependentFieldIndex, but matches the field against evaluate and reset
	 * conditions instead of summarized fields.
	 */
	int findConditionFieldIndex(int start, IField field) {
		if (field instanceof IDBField || field instanceof IFormulaField) {
			Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
			int size = fields.size();

			for (int i = start; i < size; ++i) {
				IField candidate = fields.getField(i);
				if (candidate instanceof IRunningTotalField) {
					IRunningTotalField runningTotal = (IRunningTotalField)candidate;
					if (this.isConditionField(field, runningTotal)) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * A condition counts only when it is a field object, so group and formula conditions never
	 * match. Evaluate is checked before reset, and a match on either returns true.
	 */
	private boolean isConditionField(IField field, IRunningTotalField runningTotal) {
		if (field ==null | runningTotal  ==null) {
			return false;
		} else {
			Object condition = runningTotal.getEvaluateCondition();
			if (condition  !=null && condition instanceof IField) {
				IField conditionField = (IField)condition;
				if (conditionField  !=null && DataDefinitionHelper.areEqualFields(field, conditionField)) {
					return true;
				}
			}

			condition = runningTotal.getResetCondition();
			if (condition  !=null && condition instanceof IField) {
				IField conditionField = (IField)condition;
				if (conditionField  !=null && DataDefinitionHelper.areEqualFields(field, conditionField)) {
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * Checks the primary summarized field first, then the secondary one. A null field or a null
	 * running total never matches.
	 */
	boolean isSummaryField(IField field, IRunningTotalField fieldr) {
		if (field  != null && fieldr != null) {
			IField summarized = fieldr.getSummarizedField();
			if (summarized  != null && DataDefinitionHelper.areEqualFields(field, summarized)) {
				return true;
			} else {
				summarized = fieldr.getSecondarySummarizedField();
				return summarized  != null && DataDefinitionHelper.areEqualFields(field, summarized);
			}
		} else {
			return false;
		}
	}

	/**
	 * For each running total whose evaluate or reset condition is of field type and equals field,
	 * a clone gets that condition set to null with type nocondition. The clone is applied through
	 * modify, so the change is validated and recorded as an action. One clone collects both
	 * changes, so a running total that uses the field for both conditions is modified once. A
	 * field-type condition that is null or not a field throws.
	 */
	void clearFieldConditions(IField field) throws ReportSDKException {
		if (field instanceof IDBField || field instanceof IFormulaField) {
			Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
			int size = fields.size();

			for (int i = 0; i < size; ++i) {
				IField candidate = fields.getField(i);
				if (candidate instanceof IRunningTotalField) {
					IRunningTotalField runningTotal = (IRunningTotalField)candidate;
					IRunningTotalField replacement = null;
					if (runningTotal.getEvaluateConditionType().value() == 1) {
						Object evaluateCondition = runningTotal.getEvaluateCondition();
						if (evaluateCondition  == null || !(evaluateCondition instanceof IField)) {
							ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.locale));
						}

						if (DataDefinitionHelper.areEqualFields(field, (IField)evaluateCondition)) {
							if (replacement  == null) {
								replacement = (IRunningTotalField)runningTotal.clone(true);
							}

							replacement.setEvaluateCondition(null);
							replacement.setEvaluateConditionType(RunningTotalCondition.nocondition);
						}
					}

					if (runningTotal.getResetConditionType().value() == 1) {
						Object resetCondition = runningTotal.getResetCondition();
						if (resetCondition  == null || !(resetCondition instanceof IField)) {
							ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.locale));
						}

						if (DataDefinitionHelper.areEqualFields(field, (IField)resetCondition)) {
							if (replacement  == null) {
								replacement = (IRunningTotalField)runningTotal.clone(true);
							}

							replacement.setResetCondition(null);
							replacement.setResetConditionType(RunningTotalCondition.nocondition);
						}
					}

					if (replacement  != null) {
						this.modify(i, replacement);
					}
				}
			}

		}
	}

	/**
	 * Group counterpart of clearFieldConditions, acting on group-type conditions equal to group.
	 * Unlike the field version, it does not check the argument's type first.
	 */
	void clearGroupConditions(IGroup group) throws ReportSDKException {
		Fields fields = this.dataDefController.dataDefinition.getRunningTotalFields();
		int size = fields.size();

		for (int i = 0; i < size; ++i) {
			IField candidate = fields.getField(i);
			if (candidate instanceof IRunningTotalField) {
				IRunningTotalField runningTotal = (IRunningTotalField)candidate;
				IRunningTotalField replacement = null;
				if (runningTotal.getEvaluateConditionType().value() == 2) {
					Object evaluateCondition = runningTotal.getEvaluateCondition();
					if (evaluateCondition  == null || !(evaluateCondition instanceof IGroup)) {
						ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalEvaluationCondition", this.locale));
					}

					if (DataDefinitionHelper.areEqualGroups(group, (IGroup)evaluateCondition)) {
						if (replacement  == null) {
							replacement = (IRunningTotalField)runningTotal.clone(true);
						}

						replacement.setEvaluateCondition(null);
						replacement.setEvaluateConditionType(RunningTotalCondition.nocondition);
					}
				}

				if (runningTotal.getResetConditionType().value() == 2) {
					Object resetCondition = runningTotal.getResetCondition();
					if (resetCondition  == null || !(resetCondition instanceof IGroup)) {
						ReportSDKRunningTotalFieldException.throwReportSDKRunningTotalFieldException(-2147213263, SDKResourceManager.getString("Error_InvalidRunningTotalResetCondition", this.locale));
					}

					if (DataDefinitionHelper.areEqualGroups(group, (IGroup)resetCondition)) {
						if (replacement  == null) {
							replacement = (IRunningTotalField)runningTotal.clone(true);
						}

						replacement.setResetCondition(null);
						replacement.setResetConditionType(RunningTotalCondition.nocondition);
					}
				}

				if (replacement  != null) {
					this.modify(i, replacement);
				}
			}
		}

	}


	/**
	 * Owning controller. It supplies the data definition, rights checks, action recording, and the
	 * summary, result and report definition controllers.
	 */
	private DataDefController dataDefController = null;

	/**
	 * Locale for error messages, fixed at construction.
	 */
	private Locale locale = null;
}
