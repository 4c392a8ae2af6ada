package com.dranetor.reports.reportdefinition;

import com.torvevia.performancemonitoring.EventTimer;
import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.ExternalFunction;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.groupSortOrder.GroupSortOrderFunctionFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is the base class for all formulas. It has code to compile the text, and has the compiled code inside it. It also knows its
 * return type (<code>number</code>, <code>string</code>, etc.) and usage type (for instance, a summary or a group selection formula).
 */

public abstract class FormulaFieldDefinitionBase extends FieldDefinition implements ReportFieldFormulaDefinition
{
    /**
     * This represents the type of formula this is.
     */
    private FormulaType formulaType = FormulaType.reportFormula;

    /**
     * This is the data for the compiler.
     */
    private OperandFieldCompileData compileData;

    /**
     * This is used to verify that there is no circularity in dependencies, which would cause the dependency walking code to loop
     * infinitely if walked.
     */
    private boolean inDependencyWalk = false;

    /**
     * Set through setSuppressed; a suppressed formula is hidden.
     */
    private boolean suppressed = false;

    /**
     * Timer for the compilation of this formula: the document's event timer (its worker progress),
     * so compile times count in its processing statistics.
     */
    protected final EventTimer<ProcessingTimerEvent> compileTimer;

    void syncValueLength()
    {
        ValueType valueType = getValueType();
        // String values get a fixed length of 131070. Other value types take their length from
        // Utils.getMaxEncodedSize.
        setDataSize(valueType == ValueType.string ? 131070 : Utils.getMaxEncodedSize(valueType));
    }

    @Override
    void setFormulaValueType(FormulaValueType formulaValueType)
    {
        // The length is re-synced only when the type actually changes.
        if (formulaValueType != getFormulaValueType())
        {
            super.setFormulaValueType(formulaValueType);
            syncValueLength();
        }
    }

    /**
     * Standard constructor for a FormulaFieldDefinition.
     */
    public FormulaFieldDefinitionBase(FieldManagerBase _owner, String _name, FormulaType _formulaType)
    {
        super(_owner);
        this.formulaType = _formulaType;
        // The compile data must exist before setText and setValueType below, because both work
        // through it.
        this.compileData = new OperandFieldCompileData(this.fieldManager.getReportDefinition().getReportDocument().getFormulaService(), this);
        this.name = _name;

        // The name passed in can be replaced here by the type's default name.
        updateNameFromType();

        // Sets the value type to be the formula's value type, as determined by
        // the formula type.
        this.setValueType(this.getRequiredFormulaValueType().toValueType());

        // Types with no required value type, such as standard formulas, start out as string until
        // a compile says otherwise.
        if (getValueType() == ValueType.unknown)
        {
            this.setValueType(ValueType.string);
        }

        // The length is set explicitly here, because setValueType does not go through
        // setFormulaValueType.
        syncValueLength();

        // New formulas start with empty text. defaultSyntax always yields crystal syntax, whatever
        // the type.
        this.setText("", this.defaultSyntax(FormulaType.reportFormula));

        // The timer is created last, and setText above runs without it.
        this.compileTimer = this.fieldManager.getReportDefinition().getReportDocument().getWorkerProgress().getEventTimer();
    }

    /**
     * Copy constructor.
     */
    FormulaFieldDefinitionBase(FormulaFieldDefinitionBase f)
    {
        super(f);
        // The copy uses the source's formula service. It copies text and syntax, which invalidates
        // this copy's code, so it must be compiled before use.
        this.compileData = new OperandFieldCompileData(f.getFormulaInfo().getFormulaService(), this);
        this.formulaType = f.formulaType;
        this.setText(f.getFormulaText(), f.getFormulaSyntax());

        this.compileTimer = this.fieldManager.getReportDefinition().getReportDocument().getWorkerProgress().getEventTimer();
    }

    /**
     * @see FieldDefinition#markToBeDeleted()
     */
    @Override
    void markToBeDeleted()
    {
        this.invalidateCode();

        super.markToBeDeleted();
    }

    /**
     * Returns this definition's ID.
     */
    @Override
    public final FieldID getFieldID()
    {
        // Standard and some other named kinds are identified by name. Singleton kinds share one
        // instance, and the remaining kinds derive their ID from this definition, which requires
        // the cast subclass for that id.
        switch (this.formulaType.getId())
        {
            case 0 :
            case 12 :
            case 13 :
            case 25 :
            {
                return NamedFormulaFieldID.create(this.name);
            }
            case 1 :
            {
                return RecordSelectionFormulaFieldID.getInstance();
            }
            case 2 :
            {
                return GroupSelectionFormulaFieldID.getInstance();
            }
            case 3 :
            {
                return RecordSearchFormulaFieldID.getInstance();
            }
            case 4 :
            {
                return GroupSearchFormulaFieldID.getInstance();
            }
            case 5 :
            case 9 :
            case 15 :
            case 16 :
            {
                return GroupOptionsFormulaFieldID.create((FormulaFieldDefinition) this);
            }
            case 6 :
            {
                return FormatFormulaFieldID.forDefinition((FormatFormulaFieldDefinition) this);
            }
            case 7 :
            {
                // Id 7 is not expected here. It asserts and otherwise returns null.
                assert false;
                return null;
            }
            case 8 :
            {
                return RunningTotalConditionFormulaFieldID.fromFormulaField((FormulaFieldDefinition) this);
            }
            case 10 :
            {
                return ViewTimeRecordSelectionFormulaFieldID.getInstance();
            }
            case 11 :
            {
                return CustomFunctionFieldID.create(this.name);
            }
            case 17 :
            {
                return null;
            }
            case 18 :
            {
                // Id 18 yields an ID only for flash grid and cross-tab grid subclasses; any other
                // subclass gets null.
                if (this instanceof FlashGridFormulaFieldDefinition)
                {
                    return FlashGridFormulaFieldId.find((FlashGridFormulaFieldDefinition) this);
                }
                else if (this instanceof CrossTabGridFormulaFieldDefinition)
                {
                    return CrossTabGridFormulaFieldId.fromFormulaField((CrossTabGridFormulaFieldDefinition) this);
                }
                return null;
            }
            case 19 :
            case 20 :
            case 21 :
            case 22 :
            {
                return MarginFormulaFieldID.fromDefinition((FormulaFieldDefinition) this);
            }
            case 23 :
            {
                return SavedDataSelectionFormulaFieldID.getInstance();
            }
            case 24 :
            {
                return CrossTabEmbeddedSummaryFormulaFieldId.forFormulaField((GridFormulaFieldDefinition) this);
            }
            default :
                assert false;
        }

        return null;
    }

    /**
     * Returns the proper subtype for this formula type.
     */
    int getSubtype()
    {
        return 0;
    }

    /**
     * Returns the value type required by this formula's type.
     */
    public FormulaValueType getRequiredFormulaValueType()
    {
        // Ids not listed throw IllegalStateException, unlike getFieldID, which only asserts.
        switch (this.formulaType.getId())
        {
            case 0 :
            case 11 :
            case 25 :
                {
                return FormulaValueType.unknown;
            }

            case 1 : // Record selection
            case 2 : // Group selection
            case 3 : // Record search
            case 4 : // Group search
            case 10 : // View time record selection
            case 12 :
            case 23 : // Saved data selection
            {
                return FormulaValueType.bool;
            }

            case 5 :
            case 15 :
            case 16 :
            case 19 :
            case 20 :
            case 21 :
            case 22 :
                {
                return FormulaValueType.number;
            }

            case 6 : // Format
            case 8 : // Running total condition
            case 17 :
            case 18 : // Flash grid or cross-tab grid
            case 24 : // Cross-tab embedded summary
            {
                return FormulaValueType.unknown;
            }

            case 9 :
            case 13 :
            {
                return FormulaValueType.string;
            }

            default :

                // Unknown formula type
                throw new IllegalStateException("Unknown formula type: " + this.formulaType);
        }
    }

    /**
     * Determines the evaluation type from the compile data. The three kinds stand in EvaluationType
     * under its own names: a special evaluation is print time, a simple one (evaluate once, or a record-independent or static formula) is
     * constant, and a per-record one is recurring. A custom function reads no record (its compile refuses fields and global
     * variables), so it is constant also when it calls another custom function, which makes it hold an operand.
     */
    @Override
    public EvaluationType getEvaluationType()
    {
        EvaluationType evalType;

        // The special checks come first, so a formula that is both simple and volatile, for
        // example, is special. A grid placeholder formula is never compiled (compileFormulas
        // passes it over) and holds no value to read with the records.
        if (this.formulaType == FormulaType.gridPlaceholderFormula || this.compileData.isGroupDependent() || this.compileData.isVolatile() || this.compileData.isPrintTimeOnly())
        {
            evalType = EvaluationType.PRINT_TIME;
        }
        else if (this.compileData.hasSimpleEvaluation() || this.compileData.isRecordIndependent() || this.compileData.isFormulaStatic() || this.isCustomFunction())
        {
            evalType = EvaluationType.CONSTANT;
        }
        else
        {
            evalType = EvaluationType.RECURRING;
        }

        return evalType;
    }

    /**
     * Reacts to a change of a field. This method causes a formula to be marked for recompilation when its operand
     * information is out of date.
     */
    @Override
    public void dependeeChanged(Object part, ChangeType infoID, Object oldData)
    {
        // There is no interest in caring about something that isn't a FieldDefinition.
        if (!(part instanceof FieldDefinition))
        {
            return;
        }
        FieldDefinition fieldDef = (FieldDefinition) part;

        // Get the fields for which the formula should be recompiled when they change
        Set opFields = this.compileData.getOperandFields();

        // Record selection and group selection formulas are reset and recompiled when a field is deleted.
        if (infoID == ChangeType.toBeDeleted && (this.formulaType == FormulaType.recordSelectionFormula || this.formulaType == FormulaType.groupSelectionFormula))
        {
            this.setText("", FormulaInfo.Syntax.crystalSyntax);
            try
            {
                this.compile(this.fieldManager.getReportDefinition().getReportDocument().getNullFormulaContext());
            }
            catch (FormulaException e)
            {
                // Compilation errors are ignored here.
            }
        }
        else if (infoID == ChangeType.toBeDeleted)
        {
            // Other formulas only drop their code when any field is deleted; they recompile later.
            this.invalidateCode();
        }
        else
        {
            // Other changes matter only for fields this formula uses as operands.
            if (opFields.contains(fieldDef))
            {
                // The code is invalidated when the report structure is being changed.
                if (((ReportDefinitionModel) this.fieldManager.getReportDefinition()).isChangingStructure())
                {
                    this.invalidateCode();
                }
                // Formula will be recompiled if parameter options were changed
                else if (infoID == ChangeType.changeParameterOptions)
                {
                    try
                    {
                        this.compile(this.fieldManager.getReportDefinition().getReportDocument().getNullFormulaContext());
                    }
                    catch (FormulaException e)
                    {
                        // Compilation errors are ignored here.
                    }
                }
                else
                {
                    this.markForRecompile();
                }

                // Refresh-on-change and running-total-condition formulas pass the change on to
                // their own listeners, with the same change type and old data.
                if (this.isRefreshOnChange() || this.isRunningTotalConditionFormula())
                {
                    this.notifyDependents(infoID, oldData);
                }
            }
        }
    }

    /**
     * Returns true if this formula is evaluated per record.
     */
    public boolean isPerRecordEvaluation()
    {
        return getEvaluationType() == EvaluationType.RECURRING;
    }

    /**
     * Returns true if this formula has the simple evaluation type.
     */
    public boolean isSimpleEvaluation()
    {
        return getEvaluationType() == EvaluationType.CONSTANT;
    }

    /**
     * A formula of the simple evaluation type is a constant field: its value is held in the constant record.
     */
    @Override
    public boolean isConstant()
    {
        return isSimpleEvaluation();
    }

    /**
     * A constant formula may be summarized in a formula, as ReportDefinition.checkForConsistency lets a summary of it
     * through (its value stands in each record): a summarized formula changed into a constant keeps its group filter.
     */
    @Override
    public boolean isSummarizable()
    {
        return super.isSummarizable() || isConstant();
    }

    /**
     * Returns true if this formula has the special evaluation type.
     */
    public boolean isSpecialEvaluation()
    {
        return getEvaluationType() == EvaluationType.PRINT_TIME;
    }

    /**
     * Returns the formula type of this formula.
     */
    public FormulaType getFormulaType()
    {
        return this.formulaType;
    }

    void setFormulaType(FormulaType ft)
    {
        this.formulaType = ft;
    }

    /**
     * Returns true if this is a custom function.
     */
    public boolean isCustomFunction()
    {
        return this.formulaType == FormulaType.customFunctionFormula;
    }

    /**
     * Returns false; overridden by summary formulas.
     */
    public boolean isSummaryFormula()
    {
        return false;
    }

    /**
     * Returns false; overridden by page formulas.
     */
    public boolean isPageFormula()
    {
        return false;
    }

    /**
     * Returns true if this is a flash grid or cross-tab grid formula.
     */
    public boolean isCrossTabFormula()
    {
        return this.formulaType == FormulaType.valueGridFormula;
    }

    /**
     * Returns true if this is a typical formula.
     */
    public boolean isStandardFormula()
    {
        return this.formulaType == FormulaType.reportFormula;
    }

    /**
     * Returns true if this is a search record selection formula.
     */
    public boolean isRecordSearchFormula()
    {
        return this.formulaType == FormulaType.recordSearchFormula;
    }

    /**
     * Returns true if this is a search group selection formula.
     */
    public boolean isGroupSearchFormula()
    {
        return this.formulaType == FormulaType.groupSearchFormula;
    }

    /**
     * Returns true if this is a sort formula.
     */
    public boolean isSortFormula()
    {
        return this.formulaType == FormulaType.groupSortOrderFormula;
    }

    /**
     * Returns true if this is a format formula.
     */
    public boolean isFormatFormula()
    {
        return this.formulaType == FormulaType.formatFormula;
    }

    /**
     * Returns true if this is a case formula.
     */
    public boolean isCaseFormula()
    {
        return this.formulaType == FormulaType.caseFormula;
    }

    /**
     * Returns true if this is a record selection formula.
     */
    public boolean isRecordSelectionFormula()
    {
        return this.formulaType == FormulaType.recordSelectionFormula;
    }

    /**
     * Returns true if this is a group selection formula.
     */
    public boolean isGroupSelectionFormula()
    {
        return this.formulaType == FormulaType.groupSelectionFormula;
    }

    /**
     * Returns true if this is a running total formula.
     */
    public boolean isRunningTotalFormula()
    {
        // The running total formula is the running total condition formula.
        return this.formulaType == FormulaType.runningTotalConditionFormula;
    }

    /**
     * Returns true if this is a summary formula.
     */
    public boolean isSummaryFormulaType()
    {
        return this.formulaType == FormulaType.summary;
    }

    /**
     * Returns true if this formula gives the names of a group.
     */
    public boolean isGroupNameFormula()
    {
        return this.formulaType == FormulaType.groupNameFormula;
    }

    /**
     * Returns true if this formula is a group's condition (order) formula, the one
     * IGroupOptions.getConditionFormulaField returns.
     */
    public boolean isGroupConditionFormula()
    {
        return this.formulaType == FormulaType.groupOrderFormula;
    }

    /**
     * Returns true if this formula refers to a running total field.
     */
    /**
     * A formula depends on a running total when it uses one.
     */
    @Override
    public boolean isRunningTotalDependent()
    {
        return isDependentOnRunningTotalField();
    }

    public boolean isDependentOnRunningTotalField()
    {
        return this.compileData.dependsOnRunningTotals();
    }

    /**
     * Returns true if this formula calls the report alert functions.
     */
    public boolean isDependentOnReportAlert()
    {
        return this.compileData.usesAlertFunctions();
    }

    /**
     * Returns true if this formula calls GridRowColumnValue, so it must be evaluated in the
     * context of the grid cell it is fetched for.
     */
    public boolean isEvaluatedInGridContext()
    {
        return this.compileData.usesGridRowColumnValue();
    }

    public boolean usesCurrentFieldValue()
    {
        return this.compileData.usesCurrentFieldValue();
    }

    public boolean usesDefaultAttribute()
    {
        return this.compileData.usesDefaultAttribute();
    }

    public boolean usesImpureFunctions()
    {
        return this.compileData.usesImpureFunctions();
    }

    public boolean usesRandomFunctions()
    {
        return this.compileData.usesRandomFunctions();
    }

    public boolean dependsOnPrintTimeSpecialFields()
    {
        return this.compileData.dependsOnPrintTimeSpecialFields();
    }

    public boolean dependsOnPageNumber()
    {
        return this.compileData.dependsOnPageNumber();
    }

    public boolean dependsOnSelectionSpecialFields()
    {
        return this.compileData.dependsOnSelectionSpecialFields();
    }

    public boolean dependsOnOtherSpecialField()
    {
        return this.compileData.dependsOnOtherSpecialField();
    }

    /**
     * Returns true if this is a void formula.
     */
    public boolean isVoidFormula()
    {
        return this.formulaType == FormulaType.voidFormula;
    }

    /**
     * Returns true if this is a saved data formula.
     */
    public boolean isSavedDataFormula()
    {
        return this.formulaType == FormulaType.savedDataSelectionFormula;
    }

    /**
     * Returns true if this is a "refreshes if any changes made" formula.
     */
    public boolean isRefreshOnChange()
    {
        return this.formulaType == FormulaType.refreshOnChange;
    }

    /**
     * Returns true if this is a Running total condition limit formula.
     */
    public boolean isRunningTotalConditionFormula()
    {
        return this.formulaType == FormulaType.runningTotalConditionFormula;
    }

    /**
     * Returns true if this is a flash grid cell formula.
     */
    public boolean isFlashGridFormula()
    {
        return this.formulaType == FormulaType.valueGridFormula && this instanceof FlashGridFormulaFieldDefinition;
    }

    /**
     * Returns true if this formula is a placeholder formula of a calculated member (group name,
     * member name, insert condition or value formula).
     */
    public boolean isCalculatedMemberFormula()
    {
        return this.formulaType == FormulaType.gridPlaceholderFormula;
    }

    /**
     * Returns true if this formula is the summarized field of a cross-tab embedded summary.
     */
    public boolean isSummarizedFormula()
    {
        return this.formulaType == FormulaType.crosstabEmbeddedSummaryFormula;
    }

    /**
     * Returns true if this is a cross-tab grid formula.
     */
    public boolean isCrossTabGridFormula()
    {
        return this.formulaType == FormulaType.valueGridFormula && this instanceof CrossTabGridFormulaFieldDefinition;
    }

    /**
     * Returns true if this is a "for" formula.
     */
    public boolean isForFormula()
    {
        return this.formulaType == FormulaType.datasourceParameterFormula;
    }

    /**
     * Returns true if this formula depends on string comparison.
     */
    public boolean isStringComparisonDependent()
    {
        return this.compileData.dependsOnStringComparison();
    }

    /**
     * Returns true if this formula reads field values of the previous or next record (Previous,
     * Next, PreviousValue, NextValue, PreviousIsNull, NextIsNull).
     */
    public boolean usesOperandValues()
    {
        return this.compileData.usesAdjacentRecordFunctions();
    }

    /**
     * Returns true if this formula has a simple evaluation time.
     */
    public boolean hasSimpleEvaluation()
    {
        return this.compileData.hasSimpleEvaluation();
    }

    /**
     * Returns true if this is an embedded formula.
     */
    public boolean isEmbeddedFormula()
    {
        return this.formulaType == FormulaType.crosstabEmbeddedSummaryFormula;
    }

    /**
     * Returns true if this is a margin formula.
     * Margin formulas are formulas used for dynamic objects inside of margins
     */
    public boolean isMarginFormula()
    {
        return this.formulaType == FormulaType.leftMarginFormula || this.formulaType == FormulaType.topMarginFormula
            || this.formulaType == FormulaType.rightMarginFormula || this.formulaType == FormulaType.bottomMarginFormula;
    }

    /**
     * Returns true if this is one of the special formula types.
     */
    public boolean isSpecialFormula()
    {
        return this.formulaType == FormulaType.specialValue || this.formulaType == FormulaType.specialSeries || this.formulaType == FormulaType.specialRange || this.formulaType == FormulaType.specialLabel;
    }

    /**
     * Marks this formula as evaluate once. Update the evaluation time
     */
    public void setEvaluateOnce(boolean evaluateOnce)
    {
        // The type is captured before the flag changes, so applyEvaluationType can tell whether to
        // fire an event.
        EvaluationType oldType = this.getEvaluationType();

        this.compileData.setEvaluateOnce(evaluateOnce);

        this.applyEvaluationType(oldType);
    }

    /**
     * Returns true if this formula uses keywords that indicate that it's volatile.
     */
    public boolean isVolatile()
    {
        return this.compileData.isVolatile();
    }

    /**
     * Marks this formula as Evaluate always.
     */
    public void setEvaluateAlways(boolean evaluateAlways)
    {
        EvaluationType oldType = this.getEvaluationType();

        this.compileData.setEvaluateAlways(evaluateAlways);

        this.applyEvaluationType(oldType);
    }

    /**
     * Marks this formula as evaluated while printing records; FormulaCompiler calls it when the
     * formula says so or uses a field that is only known at print time.
     */
    public void setEvaluatedWhilePrintingRecords(boolean whilePrinting)
    {
        EvaluationType oldType = this.getEvaluationType();

        this.compileData.setPrintTimeOnly(whilePrinting);

        this.applyEvaluationType(oldType);
    }

    /**
     * Marks this formula as evaluated while reading records; FormulaCompiler calls it when the
     * formula says so or reads fields of the records.
     */
    public void setEvaluatedWhileReadingRecords(boolean whileReading)
    {
        EvaluationType oldType = this.getEvaluationType();

        this.compileData.setWhileReadingRecords(whileReading);

        this.applyEvaluationType(oldType);
    }

    /**
     * True when the last compile marked this formula as evaluated while printing records.
     */
    @Override
    public boolean isEvaluatedWhilePrintingRecords()
    {
        return this.compileData.isPrintTimeOnly();
    }

    /**
     * True when the last compile marked this formula as evaluated while reading records and not
     * while printing them (print time wins).
     */
    @Override
    public boolean isEvaluatedWhileReadingRecords()
    {
        return this.compileData.isWhileReadingRecords() && !this.compileData.isPrintTimeOnly();
    }

    /**
     * Fires an evaluation type change if the evaluation type differs from the given one.
     */
    private void applyEvaluationType(EvaluationType oldType)
    {
        // The event is fired only when the evaluation type actually changes, with the old type as
        // the old data.
        if (this.getEvaluationType() != oldType)
        {
            this.notifyDependents(ChangeType.changeFormulaEvaluationType, oldType);
        }
    }

    /**
     * Returns true if this formula is evaluated at print time only.
     */
    public boolean isPrintTimeOnly()
    {
        return this.compileData.isPrintTimeOnly();
    }

    /**
     * Returns true if this formula doesn't depend on any of the contents of records.
     */
    public boolean isRecordIndependent()
    {
        return this.compileData.isRecordIndependent();
    }

    /**
     * Returns true if this formula is truly static (doesn't depend on anything)
     */
    public boolean isFormulaStatic()
    {
        return this.compileData.isFormulaStatic();
    }

    /**
     * Returns true if this formula uses a void return.
     */
    public boolean usesVoidReturn()
    {
        return this.compileData.usesVoidReturn();
    }

    /**
     * Returns true if this formula uses a shared variable.
     */
    public boolean isSharedVariableUser()
    {
        return this.compileData.isSharedVariableUser();
    }

    /**
     * Returns true if this formula uses a print date.
     */
    public boolean isPrintDateDependent()
    {
        return this.compileData.isPrintDateDependent();
    }

    /**
     * Returns true if this formula runs once.
     */
    public boolean isRunOnce()
    {
        return this.compileData.isRunOnce();
    }

    /**
     * Returns true if this formula uses a sort direction keyword.
     */
    public boolean isSortDependent()
    {
        return this.compileData.isSortDependent();
    }

    /**
     * Returns true if this formula depends on aggregate statistics.
     */
    public boolean isAggregateDependent()
    {
        return this.compileData.isAggregateDependent();
    }

    /**
     * Returns true if this formula depends on the print date or time.
     */
    public boolean dependsOnPrintDateTime()
    {
        return this.compileData.dependsOnPrintDateTime();
    }

    /**
     * Returns true if this formula uses the total page count.
     */
    public boolean isDependentOnTotalPageCount()
    {
        return this.compileData.dependsOnTotalPageCount();
    }

    /**
     * Returns true if this formula uses a parameter field.
     */
    public boolean dependsOnParameter()
    {
        return this.compileData.dependsOnParameterFields();
    }

    /**
     * Returns true if this formula uses a constant special variable field.
     */
    public boolean dependsOnSpecialVar()
    {
        return this.compileData.dependsOnConstantSpecialFields();
    }

    /**
     * Returns true if this formula uses the grouping level.
     */
    public boolean dependsOnGroupingLevel()
    {
        return this.compileData.usesGroupingLevel();
    }

    /**
     * Returns true if this formula uses a special variable.
     */
    public boolean isSpecialVarUser()
    {
        return this.compileData.isSpecialVarUser();
    }

    /**
     * Returns true if this formula depends on a variable.
     */
    public boolean isVariableDependent()
    {
        return this.compileData.isVariableDependent();
    }

    /**
     * Returns true if this formula uses a variable.
     */
    public boolean isVariableUser()
    {
        return this.compileData.isVariableUser();
    }

    /**
     * Returns true if this formula has a variable side effect.
     */
    public boolean isVariableSideEffect()
    {
        return this.compileData.isVariableSideEffect();
    }

    /**
     * Returns true if this formula is group dependent.
     */
    public boolean isGroupDependent()
    {
        return this.compileData.isGroupDependent();
    }

    /**
     * Sets whether this formula is record dependent.
     */
    void setRecordDependent(boolean isDependent)
    {
        this.compileData.setRecordDependent(isDependent);
    }

    /**
     * Returns true if this formula uses a global variable.
     */
    public boolean isGlobalVariableDependent()
    {
        return this.compileData.dependsOnGlobalVariables();
    }

    /**
     * Returns true if this formula uses a shared variable.
     */
    public boolean isSharedVariableDependent()
    {
        return this.compileData.dependsOnSharedVariables();
    }

    /**
     * Returns true if this formula is a cached formula.
     */
    public boolean isCachedFormula()
    {
        return false;
    }

    /**
     * Returns true if this formula uses any external functions.
     */
    public boolean hasExternalFunctions()
    {
        return this.compileData.hasExternalFunctions();
    }

    /**
     * Returns true if this formula is not deterministic.
     */
    public boolean isNonDeterministic()
    {
        return this.compileData.isNonDeterministic();
    }

    /**
     * Returns if this formula has side effects on variables.
     */
    public boolean hasVariableSideEffects()
    {
        return this.compileData.hasSideEffectsOnVariables();
    }

    /**
     * Returns if this formula has side effects on shared variables.
     */
    public boolean hasSharedSideEffects()
    {
        return this.compileData.hasSideEffectsOnSharedVariables();
    }

    /**
     * Sets the shared side effect status. Internal only -- use hasSharedSideEffects() outside this class.
     */
    void setSharedSideEffects(boolean sideEffects)
    {
        this.compileData.hasSideEffectsOnSharedVariables(sideEffects);
    }

    /**
     * Returns true if this formula always returns the same value.
     */
    public boolean isPure()
    {
        // Pure formulas have no side effects on variables, are deterministic, use no special, global or shared
        // variables and are not deferred.
        return !hasVariableSideEffects() && !isNonDeterministic()
                    && !isSpecialVarUser() && !isGlobalVariableDependent() && !isSharedVariableDependent()
                    && !isDeferred();
    }

    /**
     * Returns if this formula should be deferred to gather variable modifications.
     */
    public boolean isDeferred()
    {
        return this.compileData.isDeferred();
    }

    /**
     * Returns true if this formula is unsafe to cache.
     */
    public boolean isUnsafeToCache()
    {
        return this.compileData.isUnsafeToCache();
    }

    /**
     * Get the set of external function used in the formula.
     */
    public Set<ExternalFunction> getExternalFunctions()
    {
        // A new set is built on each call. Otherwise the shared immutable empty set is returned,
        // which must not be modified.
        if (this.compileData != null && this.compileData.hasExternalFunctions())
        {
            Set<ExternalFunction> functions = new HashSet<ExternalFunction>();
            Iterator<FormulaFunctionDefinition> it = this.compileData.getFunctions().iterator();
                // for each function, if it is an external function, add it to the set
            while (it.hasNext())
            {
                FormulaFunctionDefinition func = it.next();
                if (func instanceof ExternalFunction)
                {
                    functions.add((ExternalFunction) func);
                }
            }
            return functions;
        }
        else
        {
            // No external function is used, return an empty set.
            return Collections.emptySet();
        }
    }

    /**
     * Returns the proper reference name for this field. For formulas, this is the
     * '@' followed by the name of the field.
     */
    /** Formulas write a formula field as {@name}: its formula identifier is the reference name. */
    @Override
    String getRawName()
    {
        return getReferenceName();
    }

    @Override
    String getReferenceName()
    {
        // For example, a formula named "Total" has the reference name "@Total".
        return '@' + this.name;
    }

    /**
     * Returns a name that is suitable for use in user-facing text (not to be parsed by the formula engine).
     */
    @Override
    public String getDisplayName()
    {
        return this.getBaseName();
    }

    /**
     * Implementation of getQualifiedName for formula fields. This returns the name used for this field.
     */
    @Override
    public String getQualifiedName()
    {
        return super.qualifiedName('@');
    }

    /**
     * Returns the formula text.
     */
    public String getFormulaText()
    {
        return this.compileData.getText();
    }

    /**
     * Tells whether the formula has any text; a formula field with no text does not count.
     */
    public boolean hasFormulaText()
    {
        String text = this.getFormulaText();
        return text != null && text.length() != 0;
    }

    /**
     * Returns the formula text without annotation.
     */
    public String getPlainText()
    {
        return this.compileData.getTextWithoutAnnotation();
    }

    /**
     * Sets the text of the formula field. This marks the formula as uncompiled.
     */
    public boolean setText(String text, FormulaInfo.Syntax syntaxType)
    {
        // The old text and syntax are read before the new ones are stored, so the change event can
        // carry the previous text.
        String oldText = this.compileData.getText();
        FormulaInfo.Syntax oldSyntax = this.compileData.getSyntax();

        this.compileData.setText(text, syntaxType);

        // The new text is stored even when nothing changed. In that case no event is fired and the
        // code is not invalidated, and the method returns false. The comparison also handles null
        // text on either side.
        if ((oldText == null ? text == null : oldText.equals(text)) && (syntaxType == oldSyntax))
        {
            return false;
        }

        // Listeners are notified before the code is invalidated, with the previous text as the old
        // data.
        this.notifyDependents(ChangeType.changeFormulaText, oldText);

        this.invalidateCode();
        return true;
    }

    /**
     * Returns the null treatment of this formula.
     */
    public abstract FormulaInfo.NullTreatment getNullTreatment();

    /**
     * Sets the null treatment of this formula.
     */
    public abstract boolean setNullTreatment(FormulaInfo.NullTreatment nt);

    /**
     * Gets the text formula syntax
     */
    public FormulaInfo.Syntax getFormulaSyntax()
    {
        return this.compileData.getSyntax();
    }

    private static FormulaInfo.Syntax defaultSyntax(FormulaType formulaType)
    {
        // Every formula type falls to the default branch, so the result is always crystal syntax.
        switch (formulaType.getId())
        {
            default:
                return FormulaInfo.Syntax.crystalSyntax;
        }
    }

    /**
     * Returns the compile data for this formula. This is used to get the various pieces of information from this formula.
     */
    public FormulaInfo getFormulaInfo()
    {
        return this.compileData;
    }

    /**
     * Updates the formula value type from the compile data. Always call this
     * after a FormulaCompileData has been through the compiler.
     */
    public void formulaInfoUpdated()
    {
        // Through setFormulaValueType, the stored length changes only when the compiled value type
        // differs.
        this.setFormulaValueType(this.compileData.getFormulaValueType());
    }

    /**
     * Updates the name of this formula, from the default name for the type of formula this is.
     */
    public void updateNameFromType()
    {
        String defaultName = FormulaNameManager.getDefaultName(this.formulaType);

        // Types whose default name is empty keep their current name.
        if (defaultName.length() != 0)
        {
            this.name = defaultName;
        }
    }

    /**
     * Tells the compile data to invalidate its code, so that it has to be recompiled.
     */
    public void invalidateCode()
    {
        this.compileData.invalidate();
    }

    /**
     * Marks this field for recompilation.
     */
    public void markForRecompile()
    {
        this.compileData.markForRecompilation();
    }

    /**
     * Marks whether this formula field should be recalculated: one to be recalculated is marked
     * for recompilation, so its code is built anew before it is evaluated again.
     */
    public void setRecalculate(boolean recalculate)
    {
        if (recalculate)
        {
            this.markForRecompile();
        }
    }

    /**
     * Marks whether this formula field is suppressed; a suppressed formula is hidden.
     */
    public void setSuppressed(boolean suppressed)
    {
        this.suppressed = suppressed;
    }

    @Override
    public boolean isHidden()
    {
        return this.suppressed;
    }

    /**
     * Returns true if the code that has been created is still valid, false if the text has changed or the code has been marked
     * invalid for another reason.
     */
    public boolean isCodeValid()
    {
        return this.compileData.hasValidCode();
    }

    /**
     * Whether the compiled formula gives a value: its value type is known.
     */
    public boolean hasResultType()
    {
        return getFormulaValueType() != FormulaValueType.unknown;
    }

    /**
     * This method checks that the code that this formula field has is the same as another FormulaCode
     */
    public boolean isSameCode(FormulaInfo.Code code)
    {
        return this.compileData.hasSameCode(code);
    }

    /**
     * Duplicates the code in this FormulaCompileData and returns it.
     */
    public FormulaInfo.Code copyCode()
    {
        return this.compileData.duplicateCode();
    }

    /**
     * Compiles the code and makes this compile data clean.
     */
    public void compile(FormulaContext compileContext) throws FormulaException
    {
        // The compiler only ever sets the evaluation time marks, so those of an earlier compile go.
        this.compileData.clearEvaluationTime();
        FormulaCompiler.compileFormula(this, compileContext, this.fieldManager.getReportDefinition().getReportDocument().getFormulaService(), this.compileTimer, this.compileData);
    }

    /**
     * In addition to the base, this method handles the operand field dependencies,
     * dumping the dependencies into the field set.
     */
    @Override
    public void collectInto(Set<FieldDefinition> fields, DependencyFieldSetOptions includer) throws DependencyCycleException
    {
        // The finally block clears inDependencyWalk on every exit, including the early returns and
        // a DependencyCycleException, so a later walk does not see a stale flag.
        try
        {
            // If we're calling this when another dependency walk is already in progress,
            // we likely have a dependency cycle.
            if (this.inDependencyWalk)
            {
                this.throwCycle();
            }

            // Mark that we're on a dependency walk.
            this.inDependencyWalk = true;

            // Don't walk format formula fields if we're not looking for them.
            if (!includer.includeFormatFields && this.isFormatFormulaField())
            {
                return;
            }

            super.collectInto(fields, includer);

            if (!includer.includeOperands)
            {
                return;
            }

            // First, we need to compile the formula, so we have our operands
            if (!this.getFormulaInfo().hasValidCode())
            {
                try
                {
                    this.compile(this.fieldManager.getReportDefinition().getReportDocument().getNullFormulaContext());
                }
                catch (FormulaException fe)
                {
                    // We're only walking operands--the formula might be invalid
                    // from a syntax point of view, but it WILL have recorded its
                    // operands.
                }
            }

            // Walk through the operands, too.
            Set<FieldDefinition> operandFields = (Set<FieldDefinition>) (Set) this.compileData.getOperandFields();
            Iterator<FieldDefinition> it = operandFields.iterator();
            while (it.hasNext())
            {
                FieldDefinition dep = it.next();
                // Each operand is expanded through FieldDefinition.addDependencies, which can
                // recurse into other formulas and back into this method.
                FieldDefinition.addDependencies(dep, fields, includer);
            }
        }
        finally
        {
            this.inDependencyWalk = false;
        }
    }

    /**
     * Saves out the fields. This saves out the FormulaType, return type, text, and the other flags for this field.
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive recArchive) throws ArchiveException
    {
        // The record tag and version passed here must agree with those checked in loadRecord and
        // loadRecordWithReferences. The write order is base fields, then operands, then formula
        // fields.
        recArchive.startRecord(8058, 0xc00, 4);
        // The base record is written inside this record, before the formula's own data.
        super.writeRecord(recArchive);

        this.saveOperandFields(recArchive);
        this.saveFormulaFields(recArchive);

        recArchive.endRecord();
    }

    /**
     * Saves the operand fields separately from the remaining fields.
     */
    void saveOperandFields(ITslvOutputRecordArchive recArchive) throws ArchiveException
    {
        // Call through, get the list of fields.
        Set fields = this.getOperandFieldSet();

        // Write out how many there are.
        recArchive.storeInt16u(fields.size());

        Iterator fieldIterator = fields.iterator();
        while (fieldIterator.hasNext())
        {
            // Stash that field reference.
            ((FieldDefinitionArchiver) fieldManager).storeFieldDefinition((FieldDefinition) fieldIterator.next(), recArchive);
        }
    }

    /**
     * Returns the operand fields that should be saved with this formula.
     */
    Set<OperandField> getOperandFieldSet()
    {
        // Walk through the field operand list, skip SpecialVar fields and add everything else into a new field set.
        Set<OperandField> operandSet = new HashSet<OperandField>();

        Iterator operandIterator = this.compileData.getOperandFields().iterator();
        while (operandIterator.hasNext())
        {
            OperandField of = (OperandField) operandIterator.next();

            // Operands are expected to be field definitions; the cast below depends on it.
            assert of instanceof FieldDefinition;

            FieldDefinition fd = (FieldDefinition) of;

            // special var operand fields are not saved
            if (!(fd instanceof SpecialVarFieldDefinition))
            {
                operandSet.add(fd);
            }
        }

        return operandSet;
    }

    /**
     * Saves just the formula fields. This saves just the text, return type, and other flags. Used by the inheritance scheme for
     * subclasses; otherwise, saveRecord should be used from the outside.
     */
    void saveFormulaFields(ITslvOutputRecordArchive recArchive) throws ArchiveException
    {
        // The text is saved without annotation. The order of these writes is the order
        // loadFormulaFields reads them, so both must change together.
        recArchive.storeString(this.compileData.getTextWithoutAnnotation());
        recArchive.storeEnum(this.formulaType.getId());
        // The subtype is written only to keep the record layout; loadFormulaFields reads and
        // discards it.
        recArchive.storeEnum(this.getSubtype());
        recArchive.storeBoolean(this.compileData.hasSimpleEvaluation());
        recArchive.storeBoolean(this.compileData.isRecordIndependent());
        recArchive.storeBoolean(this.compileData.isVolatile());
        recArchive.storeBoolean(this.compileData.dependsOnPrintDateTime());
        recArchive.storeBoolean(this.compileData.dependsOnStringComparison());
        recArchive.storeBoolean(this.compileData.hasSideEffectsOnVariables());
        recArchive.storeBoolean(this.compileData.isFormulaStatic());
        recArchive.storeEnum(this.compileData.getSyntax().value());
        recArchive.storeEnum(this.compileData.getNullTreatment().value());
        recArchive.storeBoolean(this.isUnsafeToCache());
    }

    /**
     * Loads the value from a TSLV archive.
     */
    @Override
    void readRecord(ITslvInputRecordArchive recArchive) throws SaveLoadException
    {
        // The tag must match the one written by saveRecord. Reads follow the write order: base
        // fields, then operands, then formula fields.
        recArchive.loadNextRecord(8058, 0xc00, 8001);

        super.readRecord(recArchive);

        this.loadOperandFields(recArchive);
        this.loadFormulaFields(recArchive);
        // Skipping the rest of the record lets data written after the known fields be ignored
        // without misaligning the next record.
        recArchive.skipRestOfRecord();
    }

    /**
     * Loads the field from a TSLV archive, like loadRecord. This loads the formula fields, but it does not
     * load the operand fields, which it adds to a reference list.
     */
    void loadRecordWithReferences(ITslvInputRecordArchive recArchive, List<FieldDefinitionReference> referenceList) throws SaveLoadException, ArchiveException
    {
        // This matches loadRecord, except that operands are collected as references and resolved
        // later by resolveOperandReferences.
        recArchive.loadNextRecord(8058, 0xc00, 8001);

        super.readRecord(recArchive);

        this.loadOperandReferences(recArchive, referenceList);
        this.loadFormulaFields(recArchive);
        recArchive.skipRestOfRecord();
    }

    /**
     * Loads the operand fields from a TSLV record and adds them to the compile data.
     */
    void loadOperandFields(ITslvInputRecordArchive recArchive) throws ArchiveException
    {
        // Load out how many fields there actually were.
        int fieldCount = recArchive.loadInt16u();
        // The owning field manager must also act as the archiver; the cast fails otherwise.
        FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver) this.fieldManager;

        assert fieldArchiver != null;

        for (int x = 0; x < fieldCount; x++)
        {
            // Each field read is added through OperandFieldCompileData.addOperandField, so this
            // formula is registered as a dependent of it.
            this.compileData.addOperandField(fieldArchiver.loadFieldDefinition(recArchive));
        }
    }

    /**
     * Loads out the operand references, and adds them into a reference collection.
     */
    void loadOperandReferences(ITslvInputRecordArchive recArchive, List<FieldDefinitionReference> referenceCollection) throws SaveLoadException, ArchiveException
    {
        // Load out how many fields there actually were.
        int fieldCount = recArchive.loadInt16u();
        FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver) this.fieldManager;

        assert fieldArchiver != null;

        for (int x = 0; x < fieldCount; x++)
        {
            // References are only gathered here. They become operands when
            // resolveOperandReferences runs, after all fields exist.
            fieldArchiver.readFieldReference(referenceCollection, recArchive, this);
        }
    }

    /**
     * Loads the actual formula fields from a TSLV record. This loads out the formula fields and rebuilds the formula info. It does
     * not load the operand fields.
     */
    void loadFormulaFields(ITslvInputRecordArchive recArchive) throws ArchiveException
    {
        String formulaText = recArchive.loadString();

        // The formula type is replaced by the saved one before any flags or text are applied.
        this.formulaType = FormulaType.fromId(recArchive.loadEnum());

        // The saved subtype is not used.
        recArchive.loadEnum();

        // The three booleans saved as simple evaluation, record independent and volatile are
        // applied, in that order, as evaluate-once, record-independent and evaluate-always.
        this.compileData.setEvaluateOnce(recArchive.loadBoolean());
        this.compileData.setRecordIndependent(recArchive.loadBoolean());
        this.compileData.setEvaluateAlways(recArchive.loadBoolean());

        // These values are held in locals, so that every boolean is consumed in archive order
        // before the later setters are called.
        boolean dependsOnPrintDateTime = recArchive.loadBoolean();
        boolean dependsOnStringComparison = recArchive.loadBoolean();
        boolean hasSideEffectsOnVariables = recArchive.loadBoolean();

        // The seventh boolean is the static flag saveFormulaFields writes (isFormulaStatic); the
        // compile works it out again from the formula, so it is read and not used.
        recArchive.loadBoolean();

        this.compileData.dependsOnPrintDateTime(dependsOnPrintDateTime);
        this.compileData.dependsOnStringComparison(dependsOnStringComparison);
        this.compileData.hasSideEffectsOnVariables(hasSideEffectsOnVariables);

        // Older records may not contain the syntax.
        FormulaInfo.Syntax syntax = FormulaInfo.Syntax.crystalSyntax;
        // The syntax and the values after it are optional trailing data. Each is read only while
        // bytes remain in the record and otherwise takes its default, so records that end early
        // still load.
        if (recArchive.getNBytesLeftInRecord() > 0)
        {
            syntax = FormulaInfo.Syntax.fromInt(recArchive.loadEnum());
        }

        // The text is set after the flags. Because the text usually differs from the constructor's
        // empty text, this fires a text change and invalidates the code.
        this.setText(formulaText, syntax);

        // Syntax value 1 marks a Basic syntax formula.
        if (syntax.value() == 1)
        {
            this.fieldManager.getReportDefinition().getReportDocument().setMissingFeature(MissingFeatureType.vbSyntaxFormula, true);
        }

        // When no null treatment was saved, the default treatment is used.
        FormulaInfo.NullTreatment nullTreatment = FormulaInfo.NullTreatment.asExceptions;
        if (recArchive.getNBytesLeftInRecord() > 0)
        {
            nullTreatment = FormulaInfo.NullTreatment.fromInt(recArchive.loadEnum());
        }

        this.compileData.setNullTreatment(nullTreatment);

        // The refresh-on-change flag is present only in records long enough to hold it; otherwise
        // the compile data keeps its current value.
        if (recArchive.getNBytesLeftInRecord() > 0)
        {
            this.compileData.setRefreshOnChange(recArchive.loadBoolean());
        }
    }

    /**
     * Resolves the operand fields that this formula references. The list of
     * FieldDefinitionReferences is used to gather references to all the other fields from the manager.
     */
    @Override
    void collectReferences(List<FieldDefinitionReference> references)
    {
        // Loop through references -- each one should be an operand field. If it is, then add it to the parts of the formula.
        FieldDefinitionArchiver fieldArchiver = (FieldDefinitionArchiver) this.fieldManager;

        // The owning field manager is expected to act as the archiver, which resolves references
        // by kind and index.
        assert fieldArchiver != null;

        int refCount = references.size();
        for (int x = 0; x < refCount; x++)
        {
            FieldDefinitionReference defRef = references.get(x);

            // Every reference in the list must have been gathered for this formula.
            assert defRef.parentFieldDef != null && this == defRef.parentFieldDef;
            FieldDefinition fDef = null;

            // References stored for a null field (index MAX_UINT16) are skipped.
            if (defRef.fieldIndex != FieldDefinition.MAX_UINT16)
            {
                fDef = fieldArchiver.getFieldByIndex(defRef.fieldKind, defRef.fieldIndex);
                if (fDef != null)
                {
                    this.compileData.addOperandField(fDef);
                }
            }
        }
    }

    /**
     * Resolves the ambient evaluation type from an explicitly requested evaluation type.
     */
    public EvaluationType evaluate(EvaluationType requestedEvalType, EvaluationType ambientEvalType, FormulaFunctionDefinition funcDef) throws FormulaException

    {
        // If no explicit type, return the ambient.
        if (requestedEvalType == null)
        {
            return ambientEvalType;
        }

        if (requestedEvalType == ambientEvalType)
        {
            return ambientEvalType;
        }

        // Conflicting explicit type.
        throw new FormulaException("JRC00001158", "", ReportDefinitionResources.getFactory(), "FormulaAlreadySpecifiesEvalTime", this.compileData, funcDef);
    }

    /**
     * Replace all instances of a given field with another field in the formula.
     * @param fieldRef Reference name of field to replace in formula.
     * @param newFieldRef Reference name of new field to replace instances of fieldRef with.
     * @param enabled If false, nothing is replaced.
     * @param braceDelimited If true, the names are matched as a whole inside braces, for example "{table.field}" is called
     *            with a field name of "table.field". If false, the name is matched as ".name}".
     */
    public void replaceFieldReferences(String fieldRef, String newFieldRef, boolean enabled, boolean inFormula, boolean
        inComment, boolean braceDelimited)
    {
        String existing = this.getFormulaText();

        // An empty formula has nothing to rename. setText is called only on a real change, because
        // it fires an event and invalidates the code.
        if (existing.equals(""))
        {
            // Empty field.
            return;
        }

        // Replace field references in formula text.
        String result = replaceReferenceText(existing, fieldRef, newFieldRef, enabled, inFormula, inComment, braceDelimited);

        // No need to set formula text if no fields were replaced.
        if (result != null && !result.equals(existing))
        {
            this.setText(result, this.getFormulaSyntax());
        }
    }

    /**
     * This is the real meat of the rules for renaming fields inside exprs. <br>
     * {table.field}, {group} <br>
     * -> {table2.field2}, {groupX} <br>
     * table {table.field}, group {group} <br>
     * -> no change <br>
     * @param formula the formula to transform
     * @param oldName the previous name
     * @param newName the new name
     * @param enabled if false, nothing is replaced and null is returned
     * @param inFormula must be false
     * @param inComment must be false
     * @param braceDelimited the expected format for the formula, either braced or non-braced
     * @return the formula with replacements, or null if no replacement applies.
     */
    static String replaceReferenceText(String formula, String oldName, String newName, boolean enabled, boolean inFormula,
        boolean inComment, boolean braceDelimited)
    {
        // Disabled replacement returns null rather than the input text, so callers must check for
        // null.
        if(!enabled)
            return null;

        assert !inFormula && !inComment;

        // When the names are equal, null is returned, and the caller treats that as nothing to
        // replace.
        if (oldName.equals(newName))
        {
            return null;
        }

        // In the non-brace form, a table rename of "field" to "col" searches for ".field}" and
        // writes ".col}". For example, "{orders.field}" becomes "{orders.col}".
        String periodName = '.' + oldName + '}';
        String newPeriodName = '.' + newName + '}';

        // In brace-delimited mode the bare name is searched. Whether it really sits alone between
        // braces is checked afterwards by isBlankAfterBrace and isBlankBeforeClose.
        if (braceDelimited)
        {
            periodName = oldName;
            newPeriodName = newName;
        }

        // Matching is case-insensitive. A lowercased copy is searched, while text is copied from
        // the original, so the user's casing survives outside the replaced name. Both copies are
        // cut at the same indices on every pass.
        String lowerFormula2 = formula.toLowerCase();

        StringBuilder newFormula = new StringBuilder(formula.length());
        String restFormula = formula;
        String lowerRestFormula = lowerFormula2;

        // The length is taken before lowercasing and is used to step past each match in both the
        // original and the lowercased text.
        int periodNameLen = periodName.length();
        periodName = periodName.toLowerCase();

        // Each pass consumes the text up to and including one match. Replaced text is therefore
        // never searched again, so a new name that contains the old one cannot cause repeated
        // replacement.
        while (!restFormula.equals(""))
        {
            int i = lowerRestFormula.indexOf(periodName);
            if (i == -1)
            {
                // Just append the rest of the whole string onto the end of the buffer
                newFormula.append(restFormula);
                break;
            }

            String leftOfFormula = restFormula.substring(0, i);
            String newRestFormula = restFormula.substring(i + periodNameLen);
            String newLowerRestFormula = lowerRestFormula.substring(i + periodNameLen);

            // A braced match needs only spaces between the last '{' and the name, and only spaces
            // between the name and the next '}'. For example, "{ group }" matches but "{mygroup}"
            // does not. A non-braced match is rejected when the nearest '{' before it starts a
            // typed reference such as "{@" or "{?".
            if ((braceDelimited && (isBlankAfterBrace(leftOfFormula)) && isBlankBeforeClose(newRestFormula))
                        || (!braceDelimited && isPlainReferenceStart(leftOfFormula)))
            {
                // Add only the 'left part', then the new name.
                newFormula.append(restFormula.substring(0, i));
                newFormula.append(newPeriodName);
            }
            else
            {
                // Add everything up until, and including, the periodName
                newFormula.append(restFormula.substring(0, i + periodNameLen));
            }

            lowerRestFormula = newLowerRestFormula;
            restFormula = newRestFormula;
        }

        return newFormula.toString();
    }

    /**
     * Replaces references of the given field type in the formula text.
     */
    public void replaceTypedFieldReferences(String oldName, String newName, FieldDefinitionType fieldType)
    {
        // As above, empty text is left alone, and only a changed result is stored, which causes a
        // recompile.
        String existing = this.getFormulaText();

        // Empty field.
        if (existing.equals(""))
        {
            return;
        }

        // Replace field references in formula text.
        String result = replaceTypedReferenceText(existing, oldName, newName, fieldType);

        // No need to set formula text if no fields were replaced.
        if (result != null && !result.equals(existing))
        {
            this.setText(result, this.getFormulaSyntax());
        }
    }

    /**
     * This is the real meat of the rules for renaming typed fields inside formulas.
     * @see #replaceReferenceText(String, String, String, boolean, boolean, boolean, boolean)
     * @param formula the formula to transform
     * @param oldName the previous name (without table or field name part).
     * @param newName the new name (without table or field name part).
     * @param fieldType the type of field to replace in the formula.
     * @return the formula with replacements, or null for missing arguments or an unsupported field type.
     */
    public static String replaceTypedReferenceText(String formula, String oldName, String newName, FieldDefinitionType fieldType)
    {
        // Null arguments are a caller error. Assertions flag them, and otherwise null is returned.
        if (formula == null || oldName == null || newName == null || fieldType == null)
        {
            assert false;
            return null;
        }

        // Empty formula.
        if (formula.equals(""))
        {
            return formula;
        }

        if (oldName == newName)
        {
            return formula;
        }

        String typeStringOld = null;
        String typeStringNew = null;

        switch (fieldType.getCode())
        {
            case 0 :
            {
                // Table references are matched by their "{name." prefix, so every field of the
                // table is renamed. Formula, parameter, running total and SQL-expression style
                // references are matched as the whole braced token, including its prefix
                // character.
                typeStringOld = '{' + oldName + '.';
                typeStringNew = '{' + newName + '.';
                break;
            }
            case 1 :
            {
                typeStringOld = "{@" + oldName + "}";
                typeStringNew = "{@" + newName + "}";
                break;
            }
            case 5 :
            {
                typeStringOld = "{?" + oldName + "}";
                typeStringNew = "{?" + newName + "}";
                break;
            }
            case 9 :
            {
                typeStringOld = "{#" + oldName + "}";
                typeStringNew = "{#" + newName + "}";
                break;
            }
            case 10 :
            {
                typeStringOld = "{%" + oldName + "}";
                typeStringNew = "{%" + newName + "}";
                break;
            }
            case 11 :
            {
                assert false;
                return formula;
            }
            default :
            {
                assert false;
                break;
            }
        }

        // Only the default branch reaches this point with null strings, so an unsupported field
        // type yields null rather than the unchanged text.
        if (typeStringOld == null || typeStringNew == null)
        {
            return null;
        }

        String rest = formula;
        String newFormula = "";
        int typeStringOldLen = typeStringOld.length();

        // Unlike replaceReferenceText, this search is case-sensitive. For example, a table rename
        // from "Orders" to "Sales" turns "{Orders.ID}" into "{Sales.ID}" but leaves "{orders.ID}"
        // unchanged.
        while (!rest.equals(""))
        {
            int i = rest.indexOf(typeStringOld);

            if (i == -1)
            {
                newFormula += rest;
                rest = "";
            }
            else
            {
                newFormula += rest.substring(0, i) + typeStringNew;
                rest = rest.substring(i + typeStringOldLen);
            }
        }

        return newFormula;
    }

    /**
     * Returns false only if the text ends inside a brace whose first character marks a typed reference (?, @, % or #).
     */
    private static boolean isPlainReferenceStart(String beforeField)
    {
        // Only the last '{' is examined, whether or not it was closed. For example, "{@a} + {t"
        // gives true, because the last brace starts "t"; "x + {?" gives false. A trailing '{' with
        // nothing after it counts as plain.
        int lastI = beforeField.lastIndexOf('{');
        // no opening brace
        if(lastI == -1)
            return true;

        // check the character after the brace
        if(beforeField.length() > lastI + 1)
        {
            char c = beforeField.charAt(lastI + 1);
            return (c != '?' && c != '@' && c != '%' && c != '#');
        }
        return true;
    }

    /**
     * Returns true if the text contains an opening brace followed only by spaces.
     */
    private static boolean isBlankAfterBrace(String beforeField)
    {
        // For example, "a + {  " gives true and "a + {x" gives false. With no '{' at all the
        // result is false, so a braced match needs an opening brace.
        int lastI = beforeField.lastIndexOf('{');
        // no opening brace
        if(lastI == -1)
            return false;

        for(int i = lastI + 1; i < beforeField.length();i++)
        {
            if(beforeField.charAt(i) != ' ')
                return false;
        }
        return true;
    }

    /**
     * Returns true if the text contains a closing brace preceded only by spaces.
     */
    private static boolean isBlankBeforeClose(String afterField)
    {
        // For example, "  } + 1" gives true, while "x} + 1" and text with no '}' give false.
        int i = afterField.indexOf('}');
        if(i == -1)
            return false;

        for(int j = 0;j < i;j++)
        {
            if(afterField.charAt(j) != ' ')
                return false;
        }
        return true;
    }

    /**
     * Compile data that registers this formula as a dependent of its operand fields.
     */
    class OperandFieldCompileData extends FormulaCompileData implements Cloneable
    {
        /**
         * Constructor. This just makes a formula compile data.
         */
        protected OperandFieldCompileData(FormulaService service, FormulaDefinitionBase fcd)
        {
            super(service, fcd);
        }

        /**
         * Adds a field as an operand as normal. If the field is a field definition, then the formula is added to the
         * field's list of dependents.
         */
        @Override
        public boolean addOperandField(OperandField field)
        {
            // The dependent link is registered only when the base class accepted the field. A
            // duplicate add therefore does not register this formula with the field twice.
            if (!super.addOperandField(field))
            {
                return false;
            }

            if (field instanceof FieldDefinition)
            {
                ((FieldDefinition) field).addDependent((FormulaFieldDefinitionBase) this.getFormula());
            }

            return true;
        }

        /**
         * Removes a field as an operand as normal. If the field is a field definition, then
         * it removes this formula from the field's list of dependents.
         */
        @Override
        public boolean removeOperandField(OperandField field)
        {
            // The dependent link is removed only when the field was really an operand, mirroring
            // addOperandField.
            if (!super.removeOperandField(field))
            {
                return false;
            }

            if (field instanceof FieldDefinition)
            {
                ((FieldDefinition) field).removeDependent((FormulaFieldDefinitionBase) this.getFormula());
            }

            return true;
        }

        /**
         * Removes the formula as a dependent of the operand fields, then clears the operand fields.
         */
        @Override
        protected void clearOperandFields()
        {
            // Every FieldDefinition operand is detached first, while the set still exists. After
            // this method, no field keeps a link to this formula from operands that were cleared.
            Set opFields = this.getOperandFields();

            // A null operand set means there is nothing to detach or clear.
            if (opFields == null)
            {
                return;
            }

            Iterator it = opFields.iterator();
            while (it.hasNext())
            {
                Object field = it.next();

                if (field instanceof FieldDefinition)
                {
                    ((FieldDefinition) field).removeDependent((FormulaFieldDefinitionBase) this.getFormula());
                }
            }
            super.clearOperandFields();
        }

        /**
         * The evaluation flags saved with the formula record: evaluate once, record independent,
         * evaluate always, non-deterministic and refresh on change. They start false.
         */
        private boolean evaluateOnce;
        private boolean recordIndependent;
        private boolean evaluateAlways;
        private boolean nonDeterministic;
        private boolean refreshOnChange;

        void setEvaluateOnce(boolean evaluateOnce)
        {
            this.evaluateOnce = evaluateOnce;
        }

        /**
         * A formula marked evaluate once has a simple evaluation and runs once.
         */
        boolean hasSimpleEvaluation()
        {
            return evaluateOnce;
        }

        boolean isRunOnce()
        {
            return evaluateOnce;
        }

        void setRecordIndependent(boolean recordIndependent)
        {
            this.recordIndependent = recordIndependent;
        }

        void setRecordDependent(boolean recordDependent)
        {
            this.recordIndependent = !recordDependent;
        }

        boolean isRecordIndependent()
        {
            return recordIndependent;
        }

        void setEvaluateAlways(boolean evaluateAlways)
        {
            this.evaluateAlways = evaluateAlways;
        }

        /**
         * A formula marked evaluate always is volatile.
         */
        boolean isVolatile()
        {
            return evaluateAlways;
        }

        void setNonDeterministic(boolean nonDeterministic)
        {
            this.nonDeterministic = nonDeterministic;
        }

        /**
         * Marked non-deterministic, or found by the compiler to call random or impure functions.
         */
        boolean isNonDeterministic()
        {
            return nonDeterministic || usesRandomFunctions() || usesImpureFunctions();
        }

        void setRefreshOnChange(boolean refreshOnChange)
        {
            this.refreshOnChange = refreshOnChange;
        }

        boolean isRefreshOnChange()
        {
            return refreshOnChange;
        }

        /**
         * The refresh-on-change flag is what the record stores in the slot saveFormulaFields writes
         * as unsafe to cache: a formula refreshed on each change must not be cached.
         */
        boolean isUnsafeToCache()
        {
            return refreshOnChange;
        }

        /**
         * The evaluation time FormulaCompiler marks: while printing records, while reading records.
         * Not saved; set anew by each compile.
         */
        private boolean printTimeOnly;
        private boolean whileReadingRecords;

        void setPrintTimeOnly(boolean printTimeOnly)
        {
            this.printTimeOnly = printTimeOnly;
        }

        boolean isPrintTimeOnly()
        {
            return printTimeOnly;
        }

        void setWhileReadingRecords(boolean whileReadingRecords)
        {
            this.whileReadingRecords = whileReadingRecords;
        }

        boolean isWhileReadingRecords()
        {
            return whileReadingRecords;
        }

        void clearEvaluationTime()
        {
            this.printTimeOnly = false;
            this.whileReadingRecords = false;
        }

        /**
         * Deferred to gather the variable modifications of other formulas: it reads global or
         * shared variables.
         */
        boolean isDeferred()
        {
            return isVariableDependent();
        }

        /**
         * Uses a sort direction keyword: one of the group sort order constants is among the
         * functions the compile found (compared by identity, as FormulaCompiler does for Rnd).
         */
        boolean isSortDependent()
        {
            Set functions = this.getFunctions();
            if (functions == null)
            {
                return false;
            }
            FormulaFunctionFactory sortOrders = GroupSortOrderFunctionFactory.instance();
            for (int i = 0; i < sortOrders.getNFunctionInstances(); i++)
            {
                if (functions.contains(sortOrders.getFunctionInstance(i)))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * A formula whose compiled value type stays unknown returns no value.
         */
        boolean usesVoidReturn()
        {
            return getFormulaValueType() == FormulaValueType.unknown;
        }

        /**
         * Static: no operand fields, no variables, nothing non-deterministic and no print date. A
         * formula the compile marked as read while reading records is not static, even once its
         * code is invalidated (as a formula removed after a check is).
         */
        boolean isFormulaStatic()
        {
            Set operands = this.getOperandFields();
            Set variables = this.getVariables();
            return (operands == null || operands.isEmpty()) && (variables == null || variables.isEmpty())
                && !isNonDeterministic() && !dependsOnPrintDateTime() && !whileReadingRecords;
        }

        boolean hasExternalFunctions()
        {
            return usesExternalFunctions();
        }

        boolean isGroupDependent()
        {
            return dependsOnGroupValues();
        }

        boolean isAggregateDependent()
        {
            return dependsOnSummaryFields();
        }

        boolean isPrintDateDependent()
        {
            return dependsOnPrintDateTime();
        }

        boolean isSharedVariableUser()
        {
            return dependsOnSharedVariables();
        }

        boolean isVariableDependent()
        {
            return dependsOnGlobalVariables() || dependsOnSharedVariables();
        }

        boolean isVariableUser()
        {
            Set variables = this.getVariables();
            return variables != null && !variables.isEmpty();
        }

        boolean isVariableSideEffect()
        {
            return hasSideEffectsOnVariables();
        }

        boolean isSpecialVarUser()
        {
            return dependsOnPrintTimeSpecialFields() || dependsOnConstantSpecialFields()
                || dependsOnSelectionSpecialFields() || dependsOnOtherSpecialField()
                || dependsOnPageNumber() || dependsOnTotalPageCount();
        }
    }

}
