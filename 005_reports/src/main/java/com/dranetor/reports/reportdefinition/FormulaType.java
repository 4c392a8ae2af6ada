package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EvaluationTime;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaOwner;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.SharedVariable;
import com.dranetor.reports.formulas.functions.aggregate.AggregateFunctionTable;
import com.dranetor.reports.reportdefinition.formulafunctions.alert.AlertFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.CurrentFieldValueDirectory;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.DefaultAttributeFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alignment.GridFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.IsNullFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextValueFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousValueFunctionFactory;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluationtime.RecordPhaseFunctions;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A formula field: holds the formula text, its kind, and the flags
 * found while compiling it.
 */
public class FormulaType extends CellValue implements FormulaOwner
{
    private FormulaInfo formulaInfo;

    private FormulaKind formulaKind = FormulaKind.REPORT;
    private ConditionalFormula.FormatFormulaType compileMode = ConditionalFormula.FormatFormulaType.NOT_A_FORMAT;

    //flags to indicate what we found while compiling this formula
    private boolean printTimeOnly;
    private boolean hasPrintTimeOperands;
    private boolean usesNullableField;
    private boolean usesFieldValue;
    private boolean usesFieldFormatting;
    private boolean usesSharedVariableFlag;
    private boolean usesRecordTimeField;
    private boolean usesDateField;
    private boolean usesStringField;
    private boolean hasAggregateFunction;
    private boolean usesWhilePrintingFunction;
    private boolean usesRecordNumberFunction;
    private boolean usesGroupNumberFunction;
    private boolean usesRunningTotalField;

    /** ctor for new formula. */
    public FormulaType(DataDefinition dataDefinition, String text,
            FormulaKind kind)
    {
        super(dataDefinition);
        this.formulaKind = kind;
        this.formulaInfo = new FormulaInfo(DefinitionFactory.instance.formulaEnvironment.getFormulaService(),this);
        // The argument becomes the field name, not the formula body. For non-format kinds with a
        // non-empty default name, refreshName below replaces it.
        this.text = text;
        // Update the value size after the value type
        if (formulaKind != FormulaKind.FORMAT)
        {
            refreshName();
            // getValueType() is derived from formulaKind, so the kind must be assigned before this
            // line. Example: RECORD_SELECTION gives bool, while REPORT gives unknown and so gets
            // no value size.
            setValueType(getValueType().toValueType());
            if( getValueTypeRef() == ValueType.UNSPECIFIED)
            {
                setValueType(ValueType.UNKNOWN);
            }
          
            if (getValueTypeCopy() != ValueType.UNKNOWN)
            {
                // A size is set only for a known type. Format formulas skip this whole block and
                // keep the base defaults.
                setValueSize(FieldTypeMapper.getValueTypeSize(getValueTypeCopy()));
            }
        }
        // The formula body always starts empty, whatever name was passed. Callers set the body
        // afterwards through setText.
        setText("", defaultSyntax(FormulaKind.REPORT));
    }

    /** ctor for copy constructor. */
    FormulaType(FormulaType source)
    {
        super(source);

        // The copy gets its own FormulaInfo bound to itself. Only kind, compile mode, text and
        // syntax are carried over; the compile flags start false until the copy is compiled or
        // read.
        this.formulaInfo = new FormulaInfo(source.getFormulaInfo().getFormulaService(),this);
        this.formulaKind = source.formulaKind;
        this.compileMode = source.compileMode;
        setText(source.getText2(), source.getSyntax());
    }

    /**
     * Gets the value type of the formula based on the kind of formula.
     * For most kinds the type follows from the kind.
     * @return The value type of the formula.
     */
    public FormulaValueType getValueType()
    {
        // The result depends only on the kind. Any code not listed below trips the assertion and
        // yields unknown.
        switch (formulaKind.getCode())
        {
        case FormulaKind.RECORD_SELECTION_TYPE:
        case FormulaKind.GROUP_SELECTION_TYPE:
        case FormulaKind.RECORD_SEARCH_TYPE:
        case FormulaKind.GROUP_SEARCH_TYPE:
        case FormulaKind.RUNNING_TOTAL_CONDITION_TYPE:
        case FormulaKind.VIEW_TIME_RECORD_SELECTION_TYPE:
        case FormulaKind.ALERT_CONDITION_TYPE:
        case FormulaKind.DICT_VIEW_RESTRICTION_TYPE:
            return FormulaValueType.bool;
        case FormulaKind.GROUP_ORDER_TYPE:
            return FormulaValueType.number;
        case FormulaKind.GROUP_NAME_TYPE:
        case FormulaKind.ALERT_MESSAGE_TYPE:
            return FormulaValueType.string;
        case FormulaKind.FORMAT_TYPE:
            return FormulaValueType.unknown;
        case FormulaKind.CUSTOM_FUNCTION_TYPE: //fall-through ok
        case FormulaKind.REPORT_FORMULA_TYPE:
            //unable to determine value type by examining kind
            return FormulaValueType.unknown;

        default:
            CrystalAssert.assertTrue(false);
            return FormulaValueType.unknown;
        }
    }

    /**
     * Retrieves information about where the field is evaluated.
     *
     * @return evaluation time of the given field
     */
    public EvaluationTime getFieldScope()
    {
        //if this formula uses field values, field formatting or
        //print time operands, it can only be evaluated while printing
        if (usesFieldValue ||
            usesFieldFormatting ||
            hasPrintTimeOperands)
        {
            return EvaluationTime.WHILE_PRINTING;
        }
        else
        {
            // Reached only when the three flags above are false. printTimeOnly alone gives
            // WHILE_READING, and no flags at all give BEFORE_READING.
            return printTimeOnly? EvaluationTime.WHILE_READING : EvaluationTime.BEFORE_READING;
        }
    }

    /**
     * @return true if the field scope is before reading
     */
    public boolean isRecordTime()
    {
        return getFieldScope() == EvaluationTime.BEFORE_READING;
    }

    /**
     * @return true if the field scope is while reading
     */
    public boolean isPrintTime()
    {
        return getFieldScope() == EvaluationTime.WHILE_READING;
    }

    /**
     * @return true if the field scope is while printing
     */
    public boolean isAlwaysEvaluated()
    {
        return getFieldScope() == EvaluationTime.WHILE_PRINTING;
    }

    /**
     * Get the kind of this formula.
     * @return the formula kind, e.g. FormulaKind.REPORT.
     */
    public FormulaKind getKind()
    {
        return formulaKind;
    }

    /**
     * set the kind of this formula.
     * @param kind the kind of this formula, e.g. FormulaKind.REPORT.
     */
    void setKind(FormulaKind kind)
    {
        formulaKind = kind;
    }

    
    /** @return true if it is a custom formula function */
    public boolean isCustomFunction()
    {
        return formulaKind == FormulaKind.CUSTOM_FUNCTION;
    }

    /** @return true if it is a report formula */
    public boolean isReportFormula()
    {
        return formulaKind == FormulaKind.REPORT;
    }

    /** @return true if it is a running total condition formula. */
    public boolean isRunningTotalCondition()
    {
        return formulaKind == FormulaKind.RUNNING_TOTAL_CONDITION;
    }

    /** @return true if it is a record selection formula. */
    public boolean isRecordSelection()
    {
        return formulaKind == FormulaKind.RECORD_SELECTION;
    }

    public boolean isGroupSelection()
    {
        return formulaKind == FormulaKind.GROUP_SELECTION;
    }

    /** @return true if it is a view-time record selection formula. */
    public boolean isViewTimeRecordSelection()
    {
        return formulaKind == FormulaKind.VIEW_TIME_RECORD_SELECTION;
    }
    
    public boolean isRecordSearch()
    {
        return formulaKind == FormulaKind.RECORD_SEARCH;
    }

    /** @return true if it is a group search formula. */
    public boolean isGroupSearch()
    {
        return formulaKind == FormulaKind.GROUP_SEARCH;
    }

    /** @return true if it is a group order formula. */
    public boolean isGroupOrder()
    {
        return formulaKind == FormulaKind.GROUP_ORDER;
    }

    /** @return true if it is a group name formula. */
    public boolean isGroupName()
    {
        return formulaKind == FormulaKind.GROUP_NAME;
    }

    /** @return  true if it is a format formula */
    public boolean isFormat()
    {
        return formulaKind == FormulaKind.FORMAT;
    }
    
    
    /** @return true if it is a dictionary view restriction formula */
    public boolean isDictViewRestriction()
    {
        return formulaKind == FormulaKind.DICT_VIEW_RESTRICTION;
    }

    /** This is the formula containing the alert condition. */
    public boolean isAlertCondition()
    {
        return formulaKind == FormulaKind.ALERT_CONDITION;
    }

    /** This is the formula containing the alert message. */
    public boolean isAlertMessage()
    {
        return formulaKind == FormulaKind.ALERT_MESSAGE;
    }

    ConditionalFormula.FormatFormulaType getCompileMode()
    {
        return compileMode;
    }

    void setCompileMode(ConditionalFormula.FormatFormulaType _compileMode)
    {
        compileMode = _compileMode;
    }


    /**
     * @return print time flag
     */
    public boolean isPrintTimeOnly()
    {
        return printTimeOnly;
    }

    /**
     * sets print-time only flag
     * @param b the new value of the flag
     */
    void setPrintTimeOnly(boolean b)
    {
        // The scope is captured before the flag changes so the old and new evaluation times can be
        // compared.
        EvaluationTime oldCheck = getFieldScope();
        printTimeOnly = b;
        checkEvaluationTimeChange(oldCheck);
    }

    /**
     * @return true if this formula has operands that are only available while printing
     */
    public boolean hasPrintTimeOperands()
    {
        return hasPrintTimeOperands;
    }

    /**
     * sets print-time operands flag
     * @param b the new value of the flag
     */
    void setPrintTimeOperands(boolean b)
    {
        // Same capture-then-compare order as setPrintTimeOnly.
        EvaluationTime oldCheck = getFieldScope();
        hasPrintTimeOperands = b;
        checkEvaluationTimeChange(oldCheck);
    }

    /**
     * Checks whether the evaluation time has changed.
     * @param oldCheck formula evaluation time prior to change
     */
    private void checkEvaluationTimeChange(EvaluationTime oldCheck)
    {
        if(this.getFieldScope() != oldCheck)
        {
        }
    }

    /**
     * @return true if any operand field is nullable
     */
    public boolean usesNullableFieldValue()
    {
        return usesNullableField;
    }

    /**
     * @return a boolean indicating whether this formula uses a field value.
     */
    public boolean usesFieldValueFlag()
    {
        return usesFieldValue;
    }

    /**
     * @return a boolean indicating whether this formula uses field formatting.
     */
    public boolean usesFieldFormattingFlag()
    {
        return usesFieldFormatting;
    }


    /**
     * @return a boolean indicating whether this formula uses a special field
     * evaluated while printing.
     */
    public boolean usesRunningTotalFieldFlag()
    {
        return usesRunningTotalField;
    }

    /**
     * @return a boolean indicating whether this formula uses a special field
     * evaluated before reading.
     */
    public boolean usesRecordTimeFieldFlag()
    {
        return usesRecordTimeField;
    }

    /**
     * @return a boolean indicating whether this formula uses a date special field.
     */
    public boolean usesDateFieldFlag()
    {
        return usesDateField;
    }


    /**
     * @return a boolean indicating whether this formula uses a string special field.
     */
    public boolean usesStringFieldFlag()
    {
        return usesStringField;
    }

    /**
     * @return true if the formula depends on something time based.
     */
    public boolean dependsOnDateTime()
    {
        return formulaInfo.dependsOnDateTime();
    }

    /**
     * @return true if the formula depends on string comparison
     */
    public boolean dependsOnStringComparison()
    {
        return formulaInfo.dependsOnStringComparison();
    }

    /**
     * @return a boolean indicating whether the formula contains aggregates.
     */
    public boolean hasAggregateFunctionFlag()
    {
        return hasAggregateFunction;
    }

    /**
     * @return a boolean indicating whether the formula
     * contains a while printing function
     */
    public boolean usesWhilePrintingFlag()
    {
        return usesWhilePrintingFunction;
    }

    /**
     * @return a boolean indicating whether the formula
     * contains a RecordNumber function call
     */
    public boolean usesRecordNumberFlag()
    {
        return usesRecordNumberFunction;
    }

    /**
     * @return a boolean indicating whether the formula
     * contains a GroupNumber function call
     */
    public boolean usesGroupNumberFlag()
    {
        return usesGroupNumberFunction;
    }

    /**
     * @return a boolean indicating whether the formula
     * contains a shared variable function call
     */
    public boolean usesSharedVariableFlagValue()
    {
        return usesSharedVariableFlag;
    }

    /**
     * Sets the UsesSharedVariableFlag
     */
    public void setSharedVariableFlag(boolean value)
    {
        usesSharedVariableFlag = value;
    }

    /**
     * @return Whether global variables are depended upon by formula.
     */
    public boolean dependsOnGlobalVariables()
    {
        return formulaInfo.dependsOnGlobalVariables();
    }

    /**
     * @return Whether shared variables are depended upon by formula.
     */
    public boolean dependsOnSharedVariables()
    {
        return formulaInfo.dependsOnSharedVariables();
    }
    
    /**
     * @return always false.
     */
    public boolean isAlwaysFalse()
    {
        return false;
    }

    /**
     * @return always false.
     */
    public boolean isNeverSideEffecting()
    {
        return false;
    }

    /**
     * Returns whether this formula side effects variables.
     *
     * @return true if this formula sets any variables.
     */
    public boolean hasSideEffectsOnVariables()
    {
        return formulaInfo.hasSideEffectsOnVariables();
    }

    /**
     * Returns whether this formula side effects shared variables.
     *
     * @return true if this formula sets shared variables.
     */
    public boolean hasSideEffectsOnSharedVariables()
    {
        return formulaInfo.hasSideEffectsOnSharedVariables();
    }

    /**
     * Sets whether this formula side effects shared variables.
     */
    public void setSideEffectsOnSharedVariables(boolean value)
    {
        formulaInfo.hasSideEffectsOnSharedVariables(value);
    }

    /**
     * @return true if this formula has no side effects, no aggregate functions,
     * and depends on no global or shared variables.
     */
    public boolean isConstant()
    {
        return !hasSideEffectsOnVariables() && !isNeverSideEffecting()
                && !hasAggregateFunction
                && !dependsOnGlobalVariables()
                && !dependsOnSharedVariables();
    }

    /**
     * @return the name prefixed with '@'.
     */
    String getStoredText()
    {
        // Example: a name of "Total" is stored as "@Total".
        return '@' + text;
    }

    /**
     * Returns the name of the formula.
     * @return the raw field name.
     */
    public String getRawName()
    {
        return getResolvedName();
    }

    /**
     * Get the text of the formula heading without the leading '@'
     * @return String containing the heading text
     */
    public String getHeadingText()
    {
        return super.getAlternateTextOrStrip('@');
    }

    /**
     * @return String containing the formula text
     */
    public String getText2()
    {
        String temp = formulaInfo.getText();
        return temp;
    }

    /**
     * Set the formula to new text using the given syntax.
     * Invalidates compiled code if the text OR the syntax changed.
     */
    void setText(String newText, FormulaInfo.Syntax newSyntax)
    {
        // Old text and syntax are read before the update, since the comparison below needs them.
        // newText must not be null because equals is called on it. Example: same text with a new
        // syntax still invalidates the compiled code, while identical text and syntax keep it.
        String oldText = formulaInfo.getText();
        FormulaInfo.Syntax oldSyntax = formulaInfo.getSyntax();
        formulaInfo.setText(newText,newSyntax);

        if (!newText.equals(oldText) || newSyntax != oldSyntax)
            invalidateCode2();
    }

    /**
     * @return the syntax of the formula
     */
    public FormulaInfo.Syntax getSyntax()
    {
        return formulaInfo.getSyntax();
    }

    private static FormulaInfo.Syntax defaultSyntax(FormulaKind kind)
    {
        switch (kind.getCode())
        {
        case FormulaKind.RECORD_SEARCH_TYPE:
        case FormulaKind.GROUP_SEARCH_TYPE:
        case FormulaKind.RECORD_SELECTION_TYPE:
        case FormulaKind.GROUP_SELECTION_TYPE:
        case FormulaKind.DICT_VIEW_RESTRICTION_TYPE:
        case FormulaKind.VIEW_TIME_RECORD_SELECTION_TYPE:
            return FormulaInfo.Syntax.DEFAULT;
        }

        return FormulaInfo.Syntax.DEFAULT;
    }

    /**
     * @return the live formula info object.
     */
    public FormulaInfo getFormulaInfo()
    {
        return formulaInfo;
    }

    /**
     * Makes the field type equal to the formula's computed value type.
     */
    public void refreshValueType()
    {
        // Reflects whatever type formulaInfo currently reports, so it is meaningful after a
        // compile.
        setFormulaValueType(formulaInfo.getFormulaValueType());
    }

    /*
     * Update the name using the kind
     */
    public void refreshName()
    {
        String defaultName = FormulaNames.getFormulaTypeName(formulaKind);
        // Kinds without a default name return an empty string here and keep the current name
        // unchanged.
        if(defaultName.length() != 0)
        {
            text = defaultName;
        }
    }

    /**
     * Invalidates the cached executable code for the formula.
     */
    public void invalidateCode2()
    {
        formulaInfo.invalidateCode();
    }

    /**
     * Validate the formula text.
     * If invalid, throws an exception.
     */
    public void compile(FormulaContext context) throws FormulaException
    {
        FormulaService s = DefinitionFactory.getInstance().getFormulaEnvironment().getFormulaService();
        ReportFormulaClient client = (ReportFormulaClient)s.getClient();

        int aggregateFound = 0;

        // Every flag is cleared before compiling so that results from an earlier compile cannot
        // leak into this one. The fields are assigned directly, not through the setters.
        printTimeOnly = false;
        hasPrintTimeOperands = false;
        usesNullableField = false;
        usesFieldValue = false;
        usesFieldFormatting = false;
        usesRunningTotalField = false;
        usesRecordTimeField = false;
        usesDateField = false;
        usesStringField = false;
        hasAggregateFunction = false;
        usesWhilePrintingFunction = false;
        usesRecordNumberFunction = false;
        usesGroupNumberFunction = false;
        usesSharedVariableFlag = false;

        // defaults based on kind
        EvaluationTime defaultPhase = null;
        // Sets the starting phase from the kind. REPORT, GROUP_ORDER, RECORD_SEARCH, GROUP_SEARCH
        // and RUNNING_TOTAL_CONDITION stay null, so the first record-phase function in them fixes
        // the phase and a later different one throws.
        switch (formulaKind.getCode())
        {
        case FormulaKind.RECORD_SELECTION_TYPE:
            defaultPhase = EvaluationTime.WHILE_READING;
            break;
        case FormulaKind.GROUP_SELECTION_TYPE:
            defaultPhase = EvaluationTime.WHILE_PRINTING;
            break;
        case FormulaKind.FORMAT_TYPE:
            defaultPhase = EvaluationTime.WHILE_PRINTING;
            break;
        case FormulaKind.DICT_VIEW_RESTRICTION_TYPE:
            defaultPhase = EvaluationTime.WHILE_READING;
            break;
        case FormulaKind.GROUP_NAME_TYPE:
            defaultPhase = EvaluationTime.WHILE_READING;
            break;
        case FormulaKind.VIEW_TIME_RECORD_SELECTION_TYPE:
            defaultPhase = EvaluationTime.WHILE_READING;
            break;
        case FormulaKind.CUSTOM_FUNCTION_TYPE:
            defaultPhase = EvaluationTime.BEFORE_READING;
            break;
        case FormulaKind.ALERT_CONDITION_TYPE:
            defaultPhase = EvaluationTime.WHILE_READING;
            break;
        case FormulaKind.ALERT_MESSAGE_TYPE:
            defaultPhase = EvaluationTime.WHILE_READING;
            break;
        default:
            break;
        }

        try
        {
            // The function and operand sets examined below are read from formulaInfo only after
            // this call has run.
            s.compile(this, context);

            // check for functions that fix the evaluation time
            Iterator funcIt = formulaInfo.getFunctions().iterator();
            while (funcIt.hasNext())
            {
                // Functions are matched by instance identity. Only the exact singleton objects
                // named here match; any other definition falls through to the aggregate table
                // scan.
                FormulaFunctionDefinition function = (FormulaFunctionDefinition)funcIt.next();

                // test for the record phase functions by comparing instances
                if (function == RecordPhaseFunctions.beforeReadingRecords)
                {
                    defaultPhase = mergeEvaluationTime(defaultPhase, EvaluationTime.BEFORE_READING, function);
                }
                else if (function == RecordPhaseFunctions.whileReadingRecords)
                {
                    defaultPhase = mergeEvaluationTime(defaultPhase, EvaluationTime.WHILE_READING, function);
                }
                else if (function == RecordPhaseFunctions.whilePrintingRecords)
                {
                    defaultPhase = mergeEvaluationTime(defaultPhase, EvaluationTime.WHILE_PRINTING, function);
                }
                // test for aggregate functions by comparing instances
                else if (function == IsNullFunctionFactory.previousIsNull
                         || function == IsNullFunctionFactory.nextIsNull

                         || function == PreviousFunctionFactory.previous
                         || function == PreviousValueFunctionFactory.previousValue

                         || function == NextFunctionFactory.next
                         || function == NextValueFunctionFactory.nextValue


                )
                {
                    // These print-state functions force WHILE_PRINTING. Using them in a formula
                    // whose kind or earlier function already chose another phase throws from
                    // mergeEvaluationTime.
                    hasAggregateFunction = true;
                    defaultPhase = mergeEvaluationTime(defaultPhase, EvaluationTime.WHILE_PRINTING, function);
                }
                else if (function == DefaultAttributeFunctions.defaultAttribute)
                {
                    usesWhilePrintingFunction = true;
                }
                else if (function == CurrentFieldValueDirectory.currentFieldValueFunction)
                {
                    usesRecordNumberFunction = true;
                }
                else if (function == GridFunctions.gridRowColumnValue)
                {
                    usesGroupNumberFunction = true;
                }
                else if (function == AlertFunctions.isAlertEnabled
                        || function == AlertFunctions.isAlertTriggered
                        || function == AlertFunctions.alertMessage
                )
                {
                    usesSharedVariableFlag = true;
                }

                else
                {
                    // look the function up in the aggregate function table
                    AggregateFunctionTable r = AggregateFunctionTable.getInstance();
                    // Linear scan by identity that stops at the first match. The result is only
                    // recorded here and is applied after all operands have been checked.
                    for(int i = 0; i < r.size(); i++)
                    {
                        if(function == r.get(i))
                        {
                            aggregateFound = 1;
                            break;
                        }
                    }
                }
            }

            // check the evaluation scope of the formula
            if (defaultPhase == EvaluationTime.WHILE_PRINTING)
            {
                // Applies the merged phase. WHILE_PRINTING sets hasPrintTimeOperands and
                // WHILE_READING sets printTimeOnly. BEFORE_READING or null leave both false, so
                // the scope stays BEFORE_READING unless operands or shared variables raise it.
                setPrintTimeOperands(true);
            }
            else if (defaultPhase == EvaluationTime.WHILE_READING)
            {
                setPrintTimeOnly(true);
            }

            // check the field scope of the formula
            Iterator opIt = formulaInfo.getOperandFields().iterator();
            while (opIt.hasNext())
            {
                CellValue operand = (CellValue)opIt.next();
                // Operand scope code 1 is rejected in a BEFORE_READING formula, and code 2 is
                // rejected in BEFORE_READING and WHILE_READING formulas. A null phase accepts both
                // and only raises the flags. Other codes change nothing.
                switch (operand.getFieldScope().getCode())
                {
                case 1:
                    if (defaultPhase == EvaluationTime.BEFORE_READING)
                    {
                        // A throw here leaves any flags already set in this call as they are. Only
                        // the compiled code is invalidated, by the catch below.
                        throw new FormulaException(
                                ReportDefinitionResources.getFactory(),
                                                               "FieldCannotBeUsedInConstantFormula",
                                                               formulaInfo, operand);
                    }

                    setPrintTimeOnly(true);
                    break;

                case 2:
                    if (defaultPhase == EvaluationTime.BEFORE_READING || defaultPhase == EvaluationTime.WHILE_READING)
                    {
                        throw new FormulaException(
                                ReportDefinitionResources.getFactory(),
                                                               "FieldCanOnlyBeUsedInPrintTimeFormula",
                                                               formulaInfo, operand);
                    }

                    setPrintTimeOperands(true);
                    break;
                default:
                    break;
                }

                // These flags only ever go from false to true within a compile, so one matching
                // operand is enough.
                if (operand.isNullable())
                {
                    usesNullableField = true;
                }

                if (operand.isFieldValue())
                {
                    usesFieldValue = true;
                }

                if (operand.isFieldFormatting())
                {
                    usesFieldFormatting = true;
                }

                if (operand.isSpecialVar())
                {
                    // The cast relies on isSpecialVar() being true only for SpecialVarField
                    // instances. A WHILE_READING special field sets neither of the two flags
                    // below.
                    SpecialVarField specialVar = (SpecialVarField)operand;
                    if (specialVar.getFieldScope() == EvaluationTime.WHILE_PRINTING)
                    {
                        usesRunningTotalField = true;
                    }
                    else if (specialVar.getFieldScope() == EvaluationTime.BEFORE_READING)
                    {
                        usesRecordTimeField = true;
                    }

                    // Codes 0 to 5 mark the formula as date-time dependent, 7 sets the date flag,
                    // 9 the string flag, and 17 both. Any other code leaves all of them unchanged.
                    switch (specialVar.getSpecialVarType().getCode())
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        formulaInfo.dependsOnDateTime(true);
                        break;
                    case 7:
                        usesDateField = true;
                        break;
                    case 9:
                        usesStringField = true;
                        break;
                    case 17:
                        usesStringField = true;
                        usesDateField = true;
                        break;
                    default:
                        break;

                    }
                }

            }

            // Shared variables are allowed only when the phase is WHILE_PRINTING or null, and in
            // either case the formula is raised to print-time operands.
            if (formulaInfo.dependsOnSharedVariables())
            {
                if (defaultPhase == EvaluationTime.BEFORE_READING || defaultPhase == EvaluationTime.WHILE_READING)
                {
                    // The error names only whichever shared variable the set's iterator yields
                    // first.
                    SharedVariable sharedVar = (SharedVariable)formulaInfo.getSharedVariables()
                            .iterator().next();
                    throw new FormulaException(
                            ReportDefinitionResources.getFactory(),
                                                   "SharedVariableCanOnlyBeUsedInPrintTimeFormula", formulaInfo,
                                                   sharedVar);
                }
                else
                {
                    setPrintTimeOperands(true);
                }
            }
            //no evaluation time was set, but a function from the aggregate table is used
            if (defaultPhase == null && aggregateFound != 0)
            {
                // Any fixed phase, including BEFORE_READING, suppresses this, so the aggregate
                // table only matters when neither the kind nor a record-phase function chose a
                // phase.
                setPrintTimeOnly(true);
            }

        }
        catch (FormulaException ex)
        {
            formulaInfo.invalidateCode(); //build exec code again when needed
            // The same exception reaches the caller unchanged.
            throw (ex);
        }
    }

    /**
     * Semi-recursively collects dependent cells.
     */
    public void collectSelf(Set cells, ReportOptions options)
    {
        // The formula itself is skipped when inlined unless showGrid is set, but its operand
        // fields are collected in every case.
        if (!isInlined() || options.showGrid)
        {
            super.collectSelf(cells, options);
        }

        // collect the fields which are directly used by the formula
        Iterator opIt = formulaInfo.getOperandFields().iterator();

        while (opIt.hasNext())
        {
            CellValue operand = (CellValue)opIt.next();
            CellValue.collectFields(operand, cells, options);
        }

    }

    /**
     *  Writes the formula field record.
     */
    void writeFieldRecord(ITslvOutputRecordArchive out) throws ReportException,
            ReadException
    {
        // Write order is base record, operand list, then properties. readFieldRecord and
        // readBodyWithOperands read in the same order.
        out.startRecord(118, 1792, 4);
        super.writeFieldRecord(out);
        writeOperandFields(out);
        writeProperties(out);
        out.endRecord();
    }

    /**
     * Write the list of field references needed by the formula.  Normally this is called
     * from writeFieldRecord()
     * @param out the event writer.
     * @throws ReportException on write failure.
     */
    void writeOperandFields(ITslvOutputRecordArchive out) throws ReportException, ReadException
    {
        //write field references
        Set opFields = formulaInfo.getOperandFields();
		// The count precedes the definitions so the reader knows how many to read.
		out.storeInt32(opFields.size());
        Iterator opIt = opFields.iterator();

        while (opIt.hasNext())
        {
            CellValue cv = (CellValue)opIt.next();
            // The data definition must implement FormulaSerializer, otherwise this cast throws.
            FormulaSerializer store = (FormulaSerializer)dataDefinition;
            store.writeFieldDefinition(cv,out);

        }
    }

    void writeProperties(ITslvOutputRecordArchive out) throws ReportException, ReadException
    {
        //write the formula text
        out.storeString(formulaInfo.getText());

        // Field order here must match readProperties exactly: text, kind, compile mode, seven
        // booleans, syntax, then null treatment.
        out.storeEnum(formulaKind.getCode());
        out.storeEnum(getCompileMode().getCode());
        out.storeBoolean(printTimeOnly);
        out.storeBoolean(usesFieldValue);
        out.storeBoolean(hasPrintTimeOperands);
        out.storeBoolean(dependsOnDateTime());
        out.storeBoolean(dependsOnStringComparison());
        out.storeBoolean(hasSideEffectsOnVariables());
        out.storeBoolean(usesFieldFormatting);
        out.storeEnum(formulaInfo.getSyntax().getCode());

        // an unspecified null treatment is written as the default one
        FormulaInfo.NullTreatment nullTreatment = formulaInfo.getNullTreatment();
        // UNSPECIFIED is never written, so a record read back yields DEFAULT in its place.
        if (nullTreatment == FormulaInfo.NullTreatment.UNSPECIFIED)
        {
            nullTreatment = FormulaInfo.NullTreatment.DEFAULT;
        }
        out.storeEnum(nullTreatment.getCode());

    }

    /**Read formula record from the given stream.
     * @param in the event reader.
     * @throws ReportException general non-reading exception
     * @throws ReadException on read failure.
     */
    void readFieldRecord(ITslvInputRecordArchive in)
            throws ReportException, ReadException
    {
        // read magic number & version
        in.loadRecord(118, 1792, 101);
        // Operands are read straight into formulaInfo as field definitions.
        super.readFieldRecord(in);

        //read the field operands
        readOperandFields(in);

        readProperties(in);
        in.skipRestOfRecord();

    }

    void readBodyWithOperands(ITslvInputRecordArchive in, List operandList)
                    throws ReportException, ReadException
    {
        // read magic number & version
        in.loadRecord(118, 1792, 101);
        // Same layout as readFieldRecord, but operands are read as references into operandList
        // instead of into formulaInfo.
        super.readFieldRecord(in);

        //read the field operand references
        readOperandFieldsFrom(in, operandList);

        readProperties(in);
        in.skipRestOfRecord();

        }


    /**
     * Reads the operand fields referenced by this FormulaType field.
     * This is normally called from readFieldRecord().
     */
    void readOperandFields(ITslvInputRecordArchive in)
            throws ReportException, ReadException
    {
        // A count of zero or less reads no operands.
        int count = in.loadInt32();
        FormulaSerializer serializer = (FormulaSerializer)getDataDefinition();
        CrystalAssert.assertTrue(serializer != null);
        for (int i = 0; i < count; ++i)
        {
            formulaInfo.addOperandField(serializer.readFieldDefinition(in));
        }
    }

    /**
     * Reads operand field references into the given list.
     * @param in the event reader
     * @param operandList the list receiving the operand field references.
     */
    void readOperandFieldsFrom(ITslvInputRecordArchive in,
            List operandList) throws ReportException, ReadException
    {
        int count = in.loadInt32();

        FormulaSerializer serializer = (FormulaSerializer)getDataDefinition();
        CrystalAssert.assertTrue(serializer != null);
        for (int i = 0; i < count; ++i)
        {
            // Each reference is passed this formula along with the list.
            serializer.readFieldReference(operandList, in, this);
        }

    }

    /**
     * Reads formula properties.
     * @param in the event reader
     */
    void readProperties(ITslvInputRecordArchive in)
            throws ReportException, ReadException
    {
        String formulaText = in.loadString();
        // The stored kind replaces the constructor's kind. An unknown code throws
        // IndexOutOfBoundsException and aborts the read.
        formulaKind = FormulaKind.fromCode(in.loadEnum());
        compileMode = ConditionalFormula.FormatFormulaType
                .fromCode(in.loadEnum());
        printTimeOnly = in.loadBoolean();
        usesFieldValue = in.loadBoolean();
        hasPrintTimeOperands = in.loadBoolean();
        // Read into locals first because stream order must be kept. They are pushed into
        // formulaInfo after the last boolean.
        boolean dependsOnDateTime = in.loadBoolean();
        boolean dependsOnStringComparison =  in.loadBoolean();
        boolean hasSideEffectsOnVariables = in.loadBoolean();
        usesFieldFormatting =  in.loadBoolean();
    	formulaInfo.dependsOnDateTime(dependsOnDateTime);
        formulaInfo.dependsOnStringComparison(dependsOnStringComparison);
        formulaInfo.hasSideEffectsOnVariables(hasSideEffectsOnVariables);


        FormulaInfo.Syntax syntax = FormulaInfo.Syntax.DEFAULT;
        // Syntax and null treatment are trailing and optional. A record that ends after the
        // booleans loads with DEFAULT for both.
        if(in.getNBytesLeftInRecord() > 0 )
        {
            //beginning of syntax bit
            syntax = FormulaInfo.Syntax.fromCode(in.loadEnum());
        }

        // Text and syntax are set together, so compiled code is invalidated if either differs from
        // what formulaInfo held.
        setText(formulaText,syntax);

        FormulaInfo.NullTreatment nullTreatment = FormulaInfo.NullTreatment.DEFAULT;
        if(in.getNBytesLeftInRecord() > 0 )
        {
            //beginning of nulltreatment bit
            nullTreatment = FormulaInfo.NullTreatment.fromCode(in.loadEnum());
        }
        formulaInfo.setNullTreatment(nullTreatment);

    }

    void collectChildren(List dependentFields)throws ReportException,
                ReadException
    {
        super.collectChildren(dependentFields);

        FormulaSerializer serializer = (FormulaSerializer)getDataDefinition();
        CrystalAssert.assertTrue(serializer != null);
        // Every entry must be an AreaPairState whose area is this formula, or the assertion fails.
        int count = dependentFields.size();
        for(int ii = 0; ii < count; ++ii)
        {
            AreaPairState obj = (AreaPairState)dependentFields.get(ii);
            CrystalAssert.assertTrue(obj.area != null && this == obj.area);
            Object unused = null;
            // Entries at MAX_VALUE_BYTES carry no operand, and lookups that return null are
            // skipped without error.
            if (obj.index != CellValue.MAX_VALUE_BYTES)
            {
                String fieldRef = obj.kind;
                CellValue field = serializer.getFieldByType(fieldRef, obj.index);
                if(field != null)
                {
                    formulaInfo.addOperandField(field);
                }
            }
        }
    }

    /**
     * Merges a phase from a record-phase or print-state function into the phase chosen so far. A
     * null phase takes the new one, and an equal phase is kept. A different phase throws
     * FormulaAlreadySpecifiesEvalTime naming the function. Example: a record selection formula
     * starts at WHILE_READING, so calling whilePrintingRecords in it throws, while a report
     * formula starts at null and takes whichever phase comes first.
     */
    EvaluationTime mergeEvaluationTime(EvaluationTime defaultPhase, EvaluationTime newPhase, FormulaFunctionDefinition function)
            throws FormulaException
    {
        if (defaultPhase != null)
        {
            // a. if no conflict, use the newPhase
            if (defaultPhase == newPhase)
                return newPhase;
            // b. raise exception
            throw new FormulaException(
                    ReportDefinitionResources.getFactory(),
                                           "FormulaAlreadySpecifiesEvalTime", formulaInfo, function);
        }
        // else assign any new phase setting
        return newPhase;
    }

	/**  The kinds of formula. */
    public static final class FormulaKind
    {
        /**
         * The codes are persisted on write.
         */
        public static final int REPORT_FORMULA_TYPE = 0;
        /**
         * Adding a kind needs a case in fromCode and toString, and in getValueType to avoid the
         * assertion. It may also need one in compile's starting-phase switch.
         */
        public static final int RECORD_SELECTION_TYPE = 1;
        public static final int GROUP_SELECTION_TYPE = 2;
        public static final int RECORD_SEARCH_TYPE = 3;
        public static final int GROUP_SEARCH_TYPE = 4;
        public static final int GROUP_ORDER_TYPE = 5;
        public static final int FORMAT_TYPE = 6;
        public static final int DICT_VIEW_RESTRICTION_TYPE = 7;
        public static final int RUNNING_TOTAL_CONDITION_TYPE = 8;
        public static final int GROUP_NAME_TYPE = 9;
        public static final int VIEW_TIME_RECORD_SELECTION_TYPE = 10;
        public static final int CUSTOM_FUNCTION_TYPE = 11;
        public static final int ALERT_CONDITION_TYPE = 12;
        public static final int ALERT_MESSAGE_TYPE = 13;

        public static final FormulaKind REPORT = new FormulaKind(FormulaKind.REPORT_FORMULA_TYPE);
        public static final FormulaKind RECORD_SELECTION = new FormulaKind(FormulaKind.RECORD_SELECTION_TYPE);
        public static final FormulaKind GROUP_SELECTION = new FormulaKind(FormulaKind.GROUP_SELECTION_TYPE);
        public static final FormulaKind RECORD_SEARCH = new FormulaKind(FormulaKind.RECORD_SEARCH_TYPE);
        public static final FormulaKind GROUP_SEARCH = new FormulaKind(FormulaKind.GROUP_SEARCH_TYPE);
        public static final FormulaKind GROUP_ORDER = new FormulaKind(FormulaKind.GROUP_ORDER_TYPE);
        public static final FormulaKind FORMAT = new FormulaKind(FormulaKind.FORMAT_TYPE);
        public static final FormulaKind DICT_VIEW_RESTRICTION = new FormulaKind(FormulaKind.DICT_VIEW_RESTRICTION_TYPE);
        public static final FormulaKind RUNNING_TOTAL_CONDITION = new FormulaKind(FormulaKind.RUNNING_TOTAL_CONDITION_TYPE);
        public static final FormulaKind GROUP_NAME = new FormulaKind(FormulaKind.GROUP_NAME_TYPE);
        public static final FormulaKind VIEW_TIME_RECORD_SELECTION = new FormulaKind(FormulaKind.VIEW_TIME_RECORD_SELECTION_TYPE);
        public static final FormulaKind CUSTOM_FUNCTION = new FormulaKind(FormulaKind.CUSTOM_FUNCTION_TYPE);
        public static final FormulaKind ALERT_CONDITION = new FormulaKind(FormulaKind.ALERT_CONDITION_TYPE);
        public static final FormulaKind ALERT_MESSAGE = new FormulaKind(FormulaKind.ALERT_MESSAGE_TYPE);

        private final int code;
        /**
         * The constructor is private, so only the constants above exist. That is why kinds are
         * compared with == throughout.
         */
        private FormulaKind(int code_)
        {
            code = code_;
        }

        public static FormulaKind fromCode(int code)
        {
            switch(code)
            {
            case REPORT_FORMULA_TYPE:
                return REPORT;
            case RECORD_SELECTION_TYPE:
                return RECORD_SELECTION;
            case GROUP_SELECTION_TYPE:
                return GROUP_SELECTION;
            case RECORD_SEARCH_TYPE:
                return RECORD_SEARCH;
            case GROUP_SEARCH_TYPE:
                return GROUP_SEARCH;
            case GROUP_ORDER_TYPE:
                return GROUP_ORDER;
            case FORMAT_TYPE:
                return FORMAT;
            case DICT_VIEW_RESTRICTION_TYPE:
                return DICT_VIEW_RESTRICTION;
            case RUNNING_TOTAL_CONDITION_TYPE:
                return RUNNING_TOTAL_CONDITION;
            case GROUP_NAME_TYPE:
                return GROUP_NAME;
            case VIEW_TIME_RECORD_SELECTION_TYPE:
                return VIEW_TIME_RECORD_SELECTION;
            case CUSTOM_FUNCTION_TYPE:
                return CUSTOM_FUNCTION;
            case ALERT_CONDITION_TYPE:
                return ALERT_CONDITION;
            case ALERT_MESSAGE_TYPE:
                return ALERT_MESSAGE;
            // Valid codes run from 0 to 13, and anything else throws here.
            default: throw new IndexOutOfBoundsException();
            }
        }
        public int getCode()
        {
            return code;
        }
        
        public String toString()
        {
            switch(code)
            {
            case REPORT_FORMULA_TYPE:
                return "reportFormula";
            case RECORD_SELECTION_TYPE:
                return "recordSelectionFormula";
            case GROUP_SELECTION_TYPE:
                return "groupSelectionFormula";
            case RECORD_SEARCH_TYPE:
                return "recordSearchFormula";
            case GROUP_SEARCH_TYPE:
                return "groupSearchFormula";
            case GROUP_ORDER_TYPE:
                return "groupOrderFormula";
            case FORMAT_TYPE:
                return "formatFormula";
            case DICT_VIEW_RESTRICTION_TYPE:
                return "dictViewRestrictionFormula";
            case RUNNING_TOTAL_CONDITION_TYPE:
                return "runningTotalConditionFormula";
            case GROUP_NAME_TYPE:
                return "groupNameFormula";
            case VIEW_TIME_RECORD_SELECTION_TYPE:
                return "viewTimeRecordSelectionFormula";
            case CUSTOM_FUNCTION_TYPE:
                return "customFunctionFormula";
            case ALERT_CONDITION_TYPE:
                return "alertConditionFormula";
            case ALERT_MESSAGE_TYPE:
                return "alertMessageFormula";
            // Not reached for real instances, since every constant has a case above.
            default: return "";
            }
        }
    }


}
