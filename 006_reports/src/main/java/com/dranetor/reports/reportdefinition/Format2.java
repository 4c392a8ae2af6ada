/*
 * Serves as the abstract base for a report formula: it holds the formula's type, syntax kind and
 * text, and works out how and when the formula must be evaluated. compile() clears every
 * dependency flag and has the formula service compile the text. It then walks the compiled
 * functions to choose an evaluation time, and walks the operand fields to check that choice and
 * set the flags. getAlignmentKind() turns the flags into one of three evaluation kinds. Operand
 * fields are observed through OperandAwareFormulaInfo, so handleEvent can drop a field that goes
 * away. The write and read methods store the same fields in the same order, and rename helpers
 * rewrite field and symbol references inside the text.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.Utilities.StringUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaDefinitionBase;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaFunctionDefinitionBase;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.specialvariables.SpecialVariableFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.alerts.AlertFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluationtime.EvaluationTimeFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.documentproperty.GroupingLevelFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.CountHierarchicalChildrenFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelFunctionGroup;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextValueFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.NullCheckFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousValueFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.reportfunctions.CountFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.reportfunctions.PageFunctions;
import com.dranetor.reports.reportdefinition.formulafunctions.reportfunctions.SummaryFunctions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class Format2 extends FieldDefinition2 implements FormulaDefinitionBase
{
    /**
     * Typed formula kinds, each with an int code; code 14 has no constant. fromCode hands back the
     * shared instances, which is what lets the rest of the class compare types with ==.
     */
    public static final class FormatType
    {
        public static final int REPORT_CODE = 0;
        public static final int RECORD_SELECTION_CODE = 1;
        public static final int GROUP_SELECTION_CODE = 2;
        public static final int RECORD_SEARCH_CODE = 3;
        public static final int GROUP_SEARCH_CODE = 4;
        public static final int GROUP_ORDER_CODE = 5;
        public static final int FORMAT_CODE = 6;
        public static final int DICT_VIEW_RESTRICTION_CODE = 7;
        public static final int RUNNING_TOTAL_CONDITION_CODE = 8;
        public static final int GROUP_NAME_CODE = 9;
        public static final int VIEW_TIME_RECORD_SELECTION_CODE = 10;
        public static final int CUSTOM_FUNCTION_CODE = 11;
        public static final int ALERT_CONDITION_CODE = 12;
        public static final int ALERT_MESSAGE_CODE = 13;
        public static final int TOP_N_VALUE_CODE = 15;
        public static final int GROUP_SORT_ORDER_CODE = 16;
        public static final int UNDEFINED_CODE = 17;
        public static final FormatType REPORT = new FormatType( 0 );
        public static final FormatType RECORD_SELECTION = new FormatType( 1 );
        public static final FormatType GROUP_SELECTION = new FormatType( 2 );
        public static final FormatType RECORD_SEARCH = new FormatType( 3 );
        public static final FormatType GROUP_SEARCH = new FormatType( 4 );
        public static final FormatType GROUP_ORDER = new FormatType( 5 );
        public static final FormatType FORMAT = new FormatType( 6 );
        public static final FormatType DICT_VIEW_RESTRICTION = new FormatType( 7 );
        public static final FormatType RUNNING_TOTAL_CONDITION = new FormatType( 8 );
        public static final FormatType GROUP_NAME = new FormatType( 9 );
        public static final FormatType VIEW_TIME_RECORD_SELECTION = new FormatType( 10 );
        public static final FormatType CUSTOM_FUNCTION = new FormatType( 11 );
        public static final FormatType ALERT_CONDITION = new FormatType( 12 );
        public static final FormatType ALERT_MESSAGE = new FormatType( 13 );
        public static final FormatType TOP_N_VALUE = new FormatType( 15 );
        public static final FormatType GROUP_SORT_ORDER = new FormatType( 16 );
        public static final FormatType UNDEFINED = new FormatType( 17 );
        /**
         * Numeric code written to the stream by writeFormulaOptions and switched on by several
         * methods here.
         */
        private final int code;

        private FormatType( int code )
        {
            this.code = code;
        }

        /**
         * Maps a stored code back to its shared constant, so that identity checks such as
         * formulaType == FormatType.RECORD_SELECTION keep working after a read.
         */
        public static FormatType fromCode( int code )
        {
            switch( code )
            {
                case 0:
                    return REPORT;

                case 1:
                    return RECORD_SELECTION;

                case 2:
                    return GROUP_SELECTION;

                case 3:
                    return RECORD_SEARCH;

                case 4:
                    return GROUP_SEARCH;

                case 5:
                    return GROUP_ORDER;

                case 6:
                    return FORMAT;

                case 7:
                    return DICT_VIEW_RESTRICTION;

                case 8:
                    return RUNNING_TOTAL_CONDITION;

                case 9:
                    return GROUP_NAME;

                case 10:
                    return VIEW_TIME_RECORD_SELECTION;

                case 11:
                    return CUSTOM_FUNCTION;

                case 12:
                    return ALERT_CONDITION;

                case 13:
                    return ALERT_MESSAGE;

                case 15:
                    return TOP_N_VALUE;

                case 16:
                    return GROUP_SORT_ORDER;

                case 17:
                    return UNDEFINED;
            }

            // Code 14 and codes outside the table reach this point: the assertion check fires and
            // a new instance is built. That instance equals no constant, so every isX predicate
            // returns false for it, while getCode still reports the number.
            CrystalAssert.check( false );
            return new FormatType( code );
        }

        public int getCode()
        {
            return this.code;
        }

        /**
         * Gives a name for each code; UNDEFINED (17) and any unlisted code fall to the default and
         * yield an empty string.
         */
        public String toString()
        {
            switch( this.code )
            {
                case 0:
                    return "reportFormula";

                case 1:
                    return "recordSelectionFormula";

                case 2:
                    return "groupSelectionFormula";

                case 3:
                    return "recordSearchFormula";

                case 4:
                    return "groupSearchFormula";

                case 5:
                    return "groupOrderFormula";

                case 6:
                    return "formatFormula";

                case 7:
                    return "dictViewRestrictionFormula";

                case 8:
                    return "runningTotalConditionFormula";

                case 9:
                    return "groupNameFormula";

                case 10:
                    return "viewTimeRecordSelectionFormula";

                case 11:
                    return "customFunctionFormula";

                case 12:
                    return "alertConditionFormula";

                case 13:
                    return "alertMessageFormula";

                case 15:
                    return "topNValueFormula";

                case 16:
                    return "groupSortOrderFormula";

                default:
                    return "";
            }
        }
    }

    /**
     * Both constructors set REPORT first and then overwrite it, so the field is never left null.
     */
    private FormatType formulaType;
    /**
     * Stored and read as an int code through FormulaAttribute.ValueKind; it is notAFormatFormula
     * unless something sets it.
     */
    private FormulaAttribute.ValueKind syntaxKind;
    /**
     * Holds the text, syntax, operand set, compiled functions and the variable and date-time
     * dependency flags; several public queries below just forward to it.
     */
    private OperandAwareFormulaInfo formulaInfo;
    /**
     * Together with evalAtGroup, this feeds getAlignmentKind: true on its own gives RECURRING, and
     * compile sets it when the chosen time is RECURRING.
     */
    private boolean evalOnPrint;
    /**
     * Any true value forces PRINT_TIME in getAlignmentKind; compile sets it for print-time
     * functions, operands and shared variables.
     */
    private boolean evalAtGroup;
    /**
     * This flag and the flags below are all cleared at the start of compile and set again from the
     * compiled functions and operands; writeFormulaOptions stores only usesFormulaField and
     * usesRunningTotal among them.
     */
    private boolean usesDatabaseField;
    private boolean usesFormulaField;
    private boolean usesRunningTotal;
    private boolean usesRecordField;
    private boolean usesPrintTimeField;
    private boolean usesRunningTotalField;
    private boolean usesSortField;
    private boolean usesGroupField;
    private boolean usesPrintTimeFunction;
    private boolean usesCustomFunction;
    private boolean hasImpureFunction;
    private boolean usesSpecialVariable;
    private boolean usesCountFunction;
    private boolean usesSummaryFunction;
    private boolean usesPageFunction;
    private boolean hasPlaceholder;
    private boolean usesAlertFunction;
    private boolean hasSpecialFunction;

    /**
     * Builds the formula info against the report document's formula service, so this.parent must
     * already reach a report definition once the superclass constructor returns. For every type
     * except FORMAT, the name is replaced by the type's selection name when that name is
     * non-empty, and the value type is taken from getRequiredFormulaValueType. For example,
     * RECORD_SELECTION requires bool, so the field becomes a bool field, while REPORT requires
     * unknown and falls back to string.
     */
    public Format2( FieldManagerBase manager, String name, FormatType type )
    {
        super( manager );
        this.formulaType = FormatType.REPORT;
        this.syntaxKind = FormulaAttribute.ValueKind.notAFormatFormula;
        this.formulaType = type;
        // Passing this twice makes the formula info both owned by and reporting for this formula,
        // which OperandAwareFormulaInfo relies on when it registers observers.
        this.formulaInfo = new Format2.OperandAwareFormulaInfo( this, this.parent.getReportDefinition().getReportDocument().getFormulaService(), this );
        this.fieldName = name;
        if( this.formulaType != FormatType.FORMAT )
        {
            this.refreshName();
            this.setValueType( this.getRequiredFormulaValueType().toValueType() );
            if( this.getValueType() == ValueType.unknown )
            {
                this.setValueType( ValueType.string );
            }

            // A value size is set only when the default format is not string; string fields keep
            // whatever size the superclass gave them.
            if( this.getDefaultFormat() != ValueType.string )
            {
                this.setValueSize( FieldMaskFactory.getValueSize( this.getDefaultFormat() ) );
            }
        }

        // Starts with empty text; setText invalidates compiled code only when the text or syntax
        // differs from what the formula info already held.
        this.setText( "", defaultSyntaxFor( FormatType.REPORT ) );
    }

    /**
     * Copies type, syntax kind, text and syntax from the source, and shares its formula service.
     * The dependency and evaluation flags are private to this class and start false, so a copy
     * reports CONSTANT or unknown dependencies until compile runs on it.
     */
    Format2( Format2 source )
    {
        super( source );
        this.formulaType = FormatType.REPORT;
        this.syntaxKind = FormulaAttribute.ValueKind.notAFormatFormula;
        this.formulaInfo = new Format2.OperandAwareFormulaInfo( this, source.getFormulaInfo().getFormulaService(), this );
        this.formulaType = source.formulaType;
        this.syntaxKind = source.syntaxKind;
        this.setText( source.getText(), source.getSyntax() );
    }

    /**
     * Gives the value type that the formula's type demands. Selection, search,
     * running-total-condition and alert-condition formulas must be bool; group order, top N and
     * group sort order must be number; group name and alert message must be string. For instance
     * GROUP_NAME (9) returns string.
     */
    public FormulaValueType getRequiredFormulaValueType()
    {
        switch( this.formulaType.getCode() )
        {
            case 0:
            case 11:
                return FormulaValueType.unknown;

            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 10:
            case 12:
                return FormulaValueType.bool;

            case 5:
            case 15:
            case 16:
                return FormulaValueType.number;

            case 6:
            case 17:
                return FormulaValueType.unknown;

            case 9:
            case 13:
                return FormulaValueType.string;

            // DICT_VIEW_RESTRICTION (7) lands here, so building one with the first constructor
            // trips the assertion check and the field falls back to a string value type.
            case 7:
            case 14:
            default:
                CrystalAssert.check( false );
                return FormulaValueType.unknown;
        }
    }

    /**
     * Any of formula-field use, running-total use, a placeholder or evalAtGroup gives PRINT_TIME;
     * otherwise evalOnPrint picks RECURRING, else CONSTANT. Example: a formula that calls only
     * whileReadingRecords and has no print-time operands ends compile with just evalOnPrint true,
     * so it is RECURRING.
     */
    public EvaluationType getAlignmentKind()
    {
        if( !this.usesFormulaField && !this.usesRunningTotal && !this.hasPlaceholder && !this.evalAtGroup )
        {
            return this.evalOnPrint ? EvaluationType.RECURRING : EvaluationType.CONSTANT;
        }
        else
        {
            return EvaluationType.PRINT_TIME;
        }
    }

    /**
     * Runs when an observed field notifies this formula. Key code 2 or 15 on a record or group
     * search formula empties the text and recompiles it against the null context, then returns.
     * Key code 2 on any other type detaches the source field and invalidates the compiled code.
     */
    public void handleEvent( Object source, ObjectKey key, Object data )
    {
        if( source instanceof FieldDefinition2 )
        {
            FieldDefinition2 field = ( FieldDefinition2 )source;
            Set operandFields = this.formulaInfo.getOperandFields();
            if( key.getKeyCode() == 2 || key.getKeyCode() == 15 )
            {
                if( this.formulaType == FormatType.RECORD_SEARCH || this.formulaType == FormatType.GROUP_SEARCH )
                {
                    FormulaInfo.Syntax syntax = FormulaInfo.Syntax.crystalSyntax;
                    // Clearing the text before compiling means the search formula is left empty
                    // whether or not the compile succeeds.
                    this.setText( "", syntax );

                    try
                    {
                        // Any FormulaException is dropped; both paths return, so the operand
                        // removal below is not reached for search formulas.
                        this.compile( this.parent.getReportDefinition().getReportDocument().getNullFormulaContext() );
                        return;
                    }
                    catch( FormulaException ignored )
                    {
                        return;
                    }
                }
            }

            if( key.getKeyCode() == 2 )
            {
                // Loops until the source is gone from the operand set, and each pass also removes
                // this formula from the field's observers, so no further events arrive from it.
                while( operandFields.contains( source ) )
                {
                    operandFields.remove( source );
                    field.removeObserver( this );
                }

                // Forces a recompile before the next use, so the compiled code no longer refers to
                // the removed field.
                this.invalidateCode2();
            }

        }
    }

    /**
     * These three predicates test getAlignmentKind, which returns only CONSTANT, RECURRING or
     * PRINT_TIME, so for a given state exactly one of them is true.
     */
    public boolean isTryKind()
    {
        return this.getAlignmentKind() == EvaluationType.CONSTANT;
    }

    public boolean isDoKind()
    {
        return this.getAlignmentKind() == EvaluationType.RECURRING;
    }

    public boolean isIntKind()
    {
        return this.getAlignmentKind() == EvaluationType.PRINT_TIME;
    }

    public FormatType getFormulaType()
    {
        return this.formulaType;
    }

    /**
     * Changes only the type; the name, value type and compiled code are left as they were.
     */
    void setFormulaType( FormatType type )
    {
        this.formulaType = type;
    }

    public boolean isCustomFunction()
    {
        return this.formulaType == FormatType.CUSTOM_FUNCTION;
    }

    /**
     * True only for TOP_N_VALUE and GROUP_SORT_ORDER; record and group selection have their own
     * predicates below.
     */
    public boolean isSelectionFormula()
    {
        return this.formulaType == FormatType.TOP_N_VALUE || this.formulaType == FormatType.GROUP_SORT_ORDER;
    }

    public boolean isReportFormula()
    {
        return this.formulaType == FormatType.REPORT;
    }

    public boolean isRunningTotalCondition()
    {
        return this.formulaType == FormatType.RUNNING_TOTAL_CONDITION;
    }

    public boolean isRecordSelection()
    {
        return this.formulaType == FormatType.RECORD_SELECTION;
    }

    public boolean isGroupSelection()
    {
        return this.formulaType == FormatType.GROUP_SELECTION;
    }

    public boolean isViewTimeSelection()
    {
        return this.formulaType == FormatType.VIEW_TIME_RECORD_SELECTION;
    }

    public boolean isRecordSearch()
    {
        return this.formulaType == FormatType.RECORD_SEARCH;
    }

    public boolean isGroupSearch()
    {
        return this.formulaType == FormatType.GROUP_SEARCH;
    }

    public boolean isGroupOrder()
    {
        return this.formulaType == FormatType.GROUP_ORDER;
    }

    public boolean isGroupName()
    {
        return this.formulaType == FormatType.GROUP_NAME;
    }

    public boolean isFormatFormula()
    {
        return this.formulaType == FormatType.FORMAT;
    }

    public boolean isDictRestriction()
    {
        return this.formulaType == FormatType.DICT_VIEW_RESTRICTION;
    }

    public boolean isAlertCondition()
    {
        return this.formulaType == FormatType.ALERT_CONDITION;
    }

    public boolean isAlertMessage()
    {
        return this.formulaType == FormatType.ALERT_MESSAGE;
    }

    public boolean isTopNValue()
    {
        return this.formulaType == FormatType.TOP_N_VALUE;
    }

    public boolean isGroupSortOrder()
    {
        return this.formulaType == FormatType.GROUP_SORT_ORDER;
    }

    FormulaAttribute.ValueKind getSyntaxKind()
    {
        return this.syntaxKind;
    }

    void setSyntaxKind( FormulaAttribute.ValueKind kind )
    {
        this.syntaxKind = kind;
    }

    public boolean getEvalOnPrint()
    {
        return this.evalOnPrint;
    }

    /**
     * The alignment kind is sampled before the flag changes so that updateEvalTime can compare the
     * kinds before and after.
     */
    void setEvalOnPrint( boolean value )
    {
        EvaluationType previous = this.getAlignmentKind();
        this.evalOnPrint = value;
        this.updateEvalTime( previous );
    }

    public boolean getEvalAtGroup()
    {
        return this.evalAtGroup;
    }

    /**
     * Same before-and-after pattern as setEvalOnPrint, for the flag that forces PRINT_TIME.
     */
    void setEvalAtGroup( boolean value )
    {
        EvaluationType previous = this.getAlignmentKind();
        this.evalAtGroup = value;
        this.updateEvalTime( previous );
    }

    private void updateEvalTime( EvaluationType previous )
    {
        if( this.getAlignmentKind() != previous )
        {
            ;
        }

    }

    public boolean usesDatabaseField()
    {
        return this.usesDatabaseField;
    }

    public boolean usesFormulaField()
    {
        return this.usesFormulaField;
    }

    public boolean usesRunningTotal()
    {
        return this.usesRunningTotal;
    }

    public boolean usesRecordField()
    {
        return this.usesRecordField;
    }

    public boolean usesPrintTimeField()
    {
        return this.usesPrintTimeField;
    }

    public boolean usesRunningTotalField()
    {
        return this.usesRunningTotalField;
    }

    public boolean usesSortField()
    {
        return this.usesSortField;
    }

    public boolean usesGroupField()
    {
        return this.usesGroupField;
    }

    public boolean usesAlertFunction()
    {
        return this.usesAlertFunction;
    }

    /**
     * Set by compile when a special-variable operand has index 0 through 5, or restored from the
     * stream by readFormulaOptions.
     */
    public boolean usesDateTimeFlag()
    {
        return this.formulaInfo.dependsOnPrintDateTime();
    }

    /**
     * Reports the formula info's string-comparison dependency; writeFormulaOptions stores this
     * value in the slot that readFormulaOptions reads back as that dependency.
     */
    public boolean isResolved()
    {
        return this.formulaInfo.dependsOnStringComparison();
    }

    public boolean usesPrintTimeFunction()
    {
        return this.usesPrintTimeFunction;
    }

    public boolean usesCountFunction()
    {
        return this.usesCountFunction;
    }

    public boolean usesSummaryFunction()
    {
        return this.usesSummaryFunction;
    }

    public boolean usesPageFunction()
    {
        return this.usesPageFunction;
    }

    public boolean hasPlaceholder()
    {
        return this.hasPlaceholder;
    }

    void setPlaceholder( boolean value )
    {
        this.hasPlaceholder = value;
    }

    public boolean usesGlobalVariables()
    {
        return this.formulaInfo.dependsOnGlobalVariables();
    }

    public boolean usesSharedVariables()
    {
        return this.formulaInfo.dependsOnSharedVariables();
    }

    public boolean isNeverSaved()
    {
        return false;
    }

    public boolean usesCustomFunction()
    {
        return this.usesCustomFunction;
    }

    public boolean hasImpureFunction()
    {
        return this.hasImpureFunction;
    }

    public boolean usesSpecialVariable()
    {
        return this.usesSpecialVariable;
    }

    public boolean hasSpecialFunction()
    {
        return this.hasSpecialFunction;
    }

    public boolean hasSideEffects()
    {
        return this.formulaInfo.hasSideEffectsOnVariables();
    }

    /**
     * Returns the formula info's shared-variable side-effect flag, which setSharedSideEffects
     * writes.
     */
    public boolean isEditable()
    {
        return this.formulaInfo.hasSideEffectsOnSharedVariables();
    }

    void setSharedSideEffects( boolean value )
    {
        this.formulaInfo.hasSideEffectsOnSharedVariables( value );
    }

    /**
     * True only when none of six things holds: variable side effects, an impure function, a
     * print-time function, global variables, shared variables or special variables. Operand fields
     * play no part.
     */
    public boolean isPure()
    {
        return !this.hasSideEffects() && !this.hasImpureFunction() && !this.usesPrintTimeFunction() && !this.usesGlobalVariables() && !this.usesSharedVariables() && !this.usesSpecialVariable();
    }

    String getRawName()
    {
        return new StringBuffer().append( '@' ).append( this.fieldName ).toString();
    }

    public String getBaseName()
    {
        return this.getDisplayName();
    }

    /**
     * Delegates to the superclass to take the text that follows the '@' prefix.
     */
    public String getCustomOrBaseText()
    {
        return super.getTextAfterPrefix( '@' );
    }

    public String getText()
    {
        return this.formulaInfo.getText();
    }

    /**
     * Text must be non-null, since equals is called on it. Compiled code is invalidated only when
     * the text or the syntax changes, so setting the same pair again keeps a valid compile.
     */
    void setText( String text, FormulaInfo.Syntax syntax )
    {
        String oldText = this.formulaInfo.getText();
        FormulaInfo.Syntax oldSyntax = this.formulaInfo.getSyntax();
        this.formulaInfo.setText( text, syntax );
        if( !text.equals( oldText ) || syntax != oldSyntax )
        {
            this.invalidateCode2();
        }

    }

    public FormulaInfo.Syntax getSyntax()
    {
        return this.formulaInfo.getSyntax();
    }

    /**
     * Custom functions have no null treatment here and get null; every other type reads it from
     * the formula info.
     */
    public final FormulaInfo.NullTreatment getNullTreatment()
    {
        return this.isCustomFunction() ? null : this.formulaInfo.getNullTreatment();
    }

    /**
     * Both branches return the same syntax, so every type, including the unlisted ones, gets that
     * one.
     */
    private static FormulaInfo.Syntax defaultSyntaxFor( FormatType type )
    {
        switch( type.getCode() )
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 10:
                return FormulaInfo.Syntax.crystalSyntax;

            case 5:
            case 6:
            case 8:
            case 9:
            default:
                return FormulaInfo.Syntax.crystalSyntax;
        }
    }

    public FormulaInfo getFormulaInfo()
    {
        return this.formulaInfo;
    }

    /**
     * Copies the value type that the formula info computed onto this field.
     */
    public void formulaInfoUpdated()
    {
        this.setFormulaValueType( this.formulaInfo.getFormulaValueType() );
    }

    /**
     * An empty name from FormulaTypeNames leaves the current field name in place.
     */
    public void refreshName()
    {
        String name = FormulaTypeNames.selectionTypeName( this.formulaType );
        if( name.length() != 0 )
        {
            this.fieldName = name;
        }

    }

    public void invalidateCode2()
    {
        this.formulaInfo.invalidate();
    }

    public boolean hasValidCode2()
    {
        return this.formulaInfo.hasValidCode();
    }

    public boolean hasSameCode( FormulaInfo.Code code )
    {
        return this.formulaInfo.hasSameCode( code );
    }

    public FormulaInfo.Code duplicateCode()
    {
        return this.formulaInfo.duplicateCode();
    }

    /**
     * Recomputes every flag from scratch. The type first seeds an evaluation time; then each
     * compiled function may set or confirm that time and set usage flags; then each operand field
     * is checked against the time. Last come the shared-variable, special-variable and
     * impure-function rules. Any FormulaException invalidates the compiled code and is rethrown.
     */
    public void compile( FormulaContext context ) throws FormulaException
    {
        FormulaService service = this.parent.getReportDefinition().getReportDocument().getFormulaService();
        ReportFormulaClient client = ( ReportFormulaClient )service.getClient();
        // The flags are cleared before compiling so that results from an earlier text cannot
        // survive. A failing compile leaves whatever flags were set before the failure.
        this.evalOnPrint = false;
        this.evalAtGroup = false;
        this.usesDatabaseField = false;
        this.usesFormulaField = false;
        this.usesRunningTotal = false;
        this.usesRecordField = false;
        this.usesPrintTimeField = false;
        this.usesRunningTotalField = false;
        this.usesSortField = false;
        this.usesGroupField = false;
        this.usesAlertFunction = false;
        this.usesPrintTimeFunction = false;
        this.usesCustomFunction = false;
        this.hasImpureFunction = false;
        this.usesSpecialVariable = false;
        this.usesCountFunction = false;
        this.usesSummaryFunction = false;
        this.hasPlaceholder = false;
        this.usesPageFunction = false;
        this.hasSpecialFunction = false;
        // A null value means no time has been chosen yet. Report, search, group order,
        // running-total condition and undefined formulas leave it null unless a function or
        // operand sets it.
        EvaluationType evalTime = null;
        switch( this.formulaType.getCode() )
        {
            case 1:
                evalTime = EvaluationType.RECURRING;
                break;

            case 2:
                evalTime = EvaluationType.PRINT_TIME;
                break;

            case 6:
                evalTime = EvaluationType.PRINT_TIME;
                break;

            case 7:
                evalTime = EvaluationType.RECURRING;
                break;

            case 9:
                evalTime = EvaluationType.RECURRING;
                break;

            case 10:
                evalTime = EvaluationType.RECURRING;
                break;

            case 11:
                evalTime = EvaluationType.CONSTANT;
                break;

            case 12:
                evalTime = EvaluationType.RECURRING;
                break;

            case 13:
                evalTime = EvaluationType.RECURRING;
                break;

            case 15:
            case 16:
                evalTime = EvaluationType.CONSTANT;
        }

        try
        {
            // The function list and operand set read below are those held by the formula info
            // after this call.
            service.compile( this, context );
            FormulaFunctionDefinition impureFunction = null;
            Iterator iterator = this.formulaInfo.getFunctions().iterator();

            while( iterator.hasNext() )
            {
                FormulaFunctionDefinition function = ( FormulaFunctionDefinition )iterator.next();
                // Only the first impure function is kept; it is named in the exception if the
                // final kind turns out to be PRINT_TIME.
                if( impureFunction == null && FormulaFunctionDefinitionBase.isImpure( function ) )
                {
                    impureFunction = function;
                }

                // Each eval-time function goes through checkEvalTime, which adopts the required
                // time or throws on a conflict. For example, a record selection formula is seeded
                // RECURRING, so whilePrintingRecords, which needs PRINT_TIME, makes it throw.
                if( function == EvaluationTimeFunctions.beforeReadingRecords )
                {
                    evalTime = this.checkEvalTime( evalTime, EvaluationType.CONSTANT, function );
                }
                else if( function == EvaluationTimeFunctions.whileReadingRecords )
                {
                    evalTime = this.checkEvalTime( evalTime, EvaluationType.RECURRING, function );
                }
                else if( function == EvaluationTimeFunctions.whilePrintingRecords )
                {
                    evalTime = this.checkEvalTime( evalTime, EvaluationType.PRINT_TIME, function );
                }
                else if( function == HierarchyLevelFunctionGroup.hierarchyLevelFunction )
                {
                    evalTime = this.checkEvalTime( evalTime, EvaluationType.PRINT_TIME, function );
                }
                else if( function == CountHierarchicalChildrenFunctions.countHierarchicalChildren )
                {
                    evalTime = this.checkEvalTime( evalTime, EvaluationType.PRINT_TIME, function );
                }
                else if( function == GroupingLevelFunctions.groupingLevel )
                {
                    this.hasSpecialFunction = true;
                }
                else if( function != NullCheckFunctions.previousIsNull && function != NullCheckFunctions.nextIsNull && function != PreviousFunctions.previous && function != PreviousValueFunctions.previousValue && function != NextFunctions.next && function != NextValueFunctions.nextValue )
                {
                    if( function == CountFunctions.countFunction )
                    {
                        this.usesCountFunction = true;
                    }
                    else if( function == SummaryFunctions.summaryFunction )
                    {
                        this.usesSummaryFunction = true;
                    }
                    else if( function == PageFunctions.pageFunction )
                    {
                        this.usesPageFunction = true;
                    }
                    else if( function == AlertFunctions.isAlertTriggered || function == AlertFunctions.alertName || function == AlertFunctions.alertMessage )
                    {
                        // Alert functions count as a placeholder, which forces PRINT_TIME through
                        // getAlignmentKind; they are asserted not to appear inside alert condition
                        // or alert message formulas.
                        CrystalAssert.check( !this.isAlertCondition() && !this.isAlertMessage() );
                        this.hasPlaceholder = true;
                    }
                    else if( function instanceof CustomFunctionDefinition )
                    {
                        this.usesCustomFunction = true;
                    }
                    else
                    {
                        // Linear search of the special-variable function table; a match only sets
                        // usesSpecialVariable, whose time effect is applied after the operand
                        // loop.
                        SpecialVariableFunctions specialVariables = SpecialVariableFunctions.getInstance();

                        for( int index = 0; index < specialVariables.getFunctionCount(); ++index )
                        {
                            if( function == specialVariables.getFunction( index ) )
                            {
                                this.usesSpecialVariable = true;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    this.usesPrintTimeFunction = true;
                    evalTime = this.checkEvalTime( evalTime, EvaluationType.PRINT_TIME, function );
                }
            }

            if( this.hasSpecialFunction )
            {
                // A detached copy of this formula tells which operands the grouping level function drops
                Object copy = new BoxElement( this.parent, this.fieldName, this.formulaType );
                ( ( BoxElement )copy ).setText( this.getText(), this.getSyntax() );
                ( ( BoxElement )copy ).applyNullTreatment( this.getNullTreatment() );
                ( ( BoxElement )copy ).setSyntaxKind( this.getSyntaxKind() );
                // The detached copy is rewrapped to match this object's concrete class, carrying
                // over the section of a FieldElement or the format settings of a FormulaAttribute,
                // so the service sees the formula in the same context.
                if( this instanceof FieldElement )
                {
                    copy = new FieldElement( ( FormulaField )copy );
                    FieldElement.setSection( ( FieldElement )copy, ( ( FieldElement )this ).getSection(), false );
                }
                else if( this instanceof FormulaAttribute )
                {
                    copy = new FormulaAttribute( ( BoxElement )copy );
                    FormulaAttribute.setFormatSettings( ( FormulaAttribute )copy, ( ( FormulaAttribute )this ).getFormatSettings(), false );
                }

                // A null list means there is nothing to drop. Each listed operand is removed
                // through removeOperandField, which also detaches this formula as an observer of
                // that field.
                List operandsToBeRemoved = service.getOperandsToBeRemoved( ( FormulaDefinitionBase )copy, GroupingLevelFunctions.groupingLevel );
                if( operandsToBeRemoved != null )
                {
                    this.formulaInfo.getOperandFields();

                    for( int index = 0; index < operandsToBeRemoved.size(); ++index )
                    {
                        this.formulaInfo.removeOperandField( ( OperandField )operandsToBeRemoved.get( index ) );
                    }
                }
            }

            // Turns the chosen time into flags: PRINT_TIME sets evalAtGroup and RECURRING sets
            // evalOnPrint, while CONSTANT and null set neither, so they end as CONSTANT unless an
            // operand later changes that.
            if( evalTime == EvaluationType.PRINT_TIME )
            {
                this.setEvalAtGroup( true );
            }
            else if( evalTime == EvaluationType.RECURRING )
            {
                this.setEvalOnPrint( true );
            }

            // Operands whose alignment code is 1 are rejected in a CONSTANT formula and otherwise
            // set evalOnPrint. Code 2 is rejected unless the time is PRINT_TIME or null, and then
            // sets evalAtGroup. Example: a report formula with null time and a code 2 operand
            // becomes PRINT_TIME.
            iterator = this.formulaInfo.getOperandFields().iterator();

            while( iterator.hasNext() )
            {
                FieldDefinition2 field = ( FieldDefinition2 )iterator.next();
                switch( field.getAlignmentKind().getCode() )
                {
                    case 1:
                        if( evalTime == EvaluationType.CONSTANT )
                        {
                            throw new FormulaException( "JRC00001153", "", ReportDefinitionResources.getFactory(), "FieldCannotBeUsedInConstantFormula", this.formulaInfo, field );
                        }
                        this.setEvalOnPrint( true );
                        break;

                    case 2:
                        if( evalTime == EvaluationType.CONSTANT || evalTime == EvaluationType.RECURRING )
                        {
                            throw new FormulaException( "JRC00001154", "", ReportDefinitionResources.getFactory(), "FieldCanOnlyBeUsedInPrintTimeFormula", this.formulaInfo, field );
                        }
                        this.setEvalAtGroup( true );
                }

                // isSpecial and isParameter set usesFormulaField and usesRunningTotal, both of
                // which force PRINT_TIME in getAlignmentKind.
                if( field.isGeneric() )
                {
                    this.usesDatabaseField = true;
                }

                if( field.isSpecial() )
                {
                    this.usesFormulaField = true;
                }

                if( field.isParameter() )
                {
                    this.usesRunningTotal = true;
                }

                if( field.isDatabase() )
                {
                    // The cast requires every field that answers isDatabase to be a
                    // SpecialVarField; any other class would throw ClassCastException here.
                    SpecialVarField specialVar = ( SpecialVarField )field;
                    if( specialVar.getAlignmentKind() == EvaluationType.PRINT_TIME )
                    {
                        this.usesRecordField = true;
                    }
                    else if( specialVar.getAlignmentKind() == EvaluationType.CONSTANT )
                    {
                        this.usesPrintTimeField = true;
                    }

                    // Indexes 0 to 5 mark a print date-time dependency; 7 and 17 mark sort use, 9
                    // and 17 group use, 19 to 21 running-total fields, and 29 alert use. All other
                    // indexes change nothing.
                    switch( specialVar.getSpecialVarType().getIndex() )
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            this.formulaInfo.dependsOnPrintDateTime( true );
                            break;

                        case 6:
                        case 8:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 18:
                        case 24:
                        case 25:
                        case 27:
                        case 28:
                        default:
                            break;

                        case 7:
                            this.usesSortField = true;
                            break;

                        case 9:
                            this.usesGroupField = true;
                            break;

                        case 17:
                            this.usesSortField = true;
                            this.usesGroupField = true;
                            break;

                        case 19:
                        case 20:
                        case 21:
                            this.usesRunningTotalField = true;
                            break;

                        case 29:
                            this.usesAlertFunction = true;
                    }
                }
            }

            // Shared variables are allowed only when the time is PRINT_TIME or null, and they then
            // force evalAtGroup; the first shared variable found is named in the error.
            if( this.formulaInfo.dependsOnSharedVariables() )
            {
                if( evalTime == EvaluationType.CONSTANT || evalTime == EvaluationType.RECURRING )
                {
                    FormulaVariable sharedVariable = ( FormulaVariable )this.formulaInfo.getSharedVariables().iterator().next();
                    throw new FormulaException( "JRC00001156", "", ReportDefinitionResources.getFactory(), "SharedVariableCanOnlyBeUsedInPrintTimeFormula", this.formulaInfo, sharedVariable );
                }

                this.setEvalAtGroup( true );
            }

            // A special variable with no chosen time makes the formula RECURRING, not CONSTANT.
            if( evalTime == null && this.usesSpecialVariable )
            {
                this.setEvalOnPrint( true );
            }

            // This check must come last, because getAlignmentKind reads flags that the operand and
            // shared-variable steps may still set.
            if( impureFunction != null )
            {
                this.hasImpureFunction = true;
                if( this.getAlignmentKind() == EvaluationType.PRINT_TIME )
                {
                    throw new FormulaException( "JRC00001157", "", ReportDefinitionResources.getFactory(), "ImpureFunctionCannotBeUsedInPrintTimeFormula", this.formulaInfo, impureFunction );
                }
            }

        }
        catch( FormulaException exception )
        {
            // Invalidating here ensures that a failed compile never leaves code marked valid.
            this.formulaInfo.invalidate();
            throw exception;
        }
    }

    /**
     * The superclass part is collected unless the field is groupable and the collector excludes
     * formats. Operand fields are added one by one through collectField only when the collector
     * includes formulas.
     */
    public void collect( Set fields, DependencyCollector collector )
    {
        if( !this.isGroupable() || collector.includeFormat )
        {
            super.collect( fields, collector );
        }

        if( !collector.includeFormulas )
        {
            ;
        }
        else
        {
            Iterator iterator = this.formulaInfo.getOperandFields().iterator();

            while( iterator.hasNext() )
            {
                FieldDefinition2 field = ( FieldDefinition2 )iterator.next();
                FieldDefinition2.collectField( field, fields, collector );
            }

        }
    }

    /**
     * Writes the superclass data, then operands, then options, inside one record; readField and
     * readOperands read them back in that same order.
     */
    void writeField( ITslvOutputRecordArchive writer ) throws ReportException, ArchiveException
    {
        writer.startRecord( 118, 1792, 4 );
        super.writeField( writer );
        this.writeOperands( writer );
        this.writeFormulaOptions( writer );
        writer.endRecord();
    }

    /**
     * Writes the count followed by one reference per operand. SpecialVarField operands are
     * excluded from both, so a reader gets back only the non-special ones.
     */
    void writeOperands( ITslvOutputRecordArchive writer ) throws ReportException, ArchiveException
    {
        Set operands = this.collectNonCustomOperands();
        writer.storeInt32( operands.size() );
        Iterator iterator = operands.iterator();

        while( iterator.hasNext() )
        {
            FieldDefinition2 field = ( FieldDefinition2 )iterator.next();
            ( ( AttributeCodec )this.parent ).writeFieldReference( field, writer );
        }

    }

    /**
     * Returns a new set; duplicates collapse in the HashSet, so the count written matches the
     * number of references written.
     */
    Set collectNonCustomOperands()
    {
        HashSet operands = new HashSet();
        Iterator iterator = this.formulaInfo.getOperandFields().iterator();

        while( iterator.hasNext() )
        {
            Object operand = iterator.next();
            if( !( operand instanceof SpecialVarField ) )
            {
                operands.add( operand );
            }
        }

        return operands;
    }

    /**
     * The order of the stored values must match readFormulaOptions field for field. The trailing
     * syntax, null treatment and special-function values are the ones the reader treats as
     * optional.
     */
    void writeFormulaOptions( ITslvOutputRecordArchive writer ) throws ReportException, ArchiveException
    {
        writer.storeString( this.formulaInfo.getText() );
        writer.storeInt32( this.formulaType.getCode() );
        writer.storeInt32( this.getSyntaxKind().getCode() );
        writer.storeBoolean( this.evalOnPrint );
        writer.storeBoolean( this.usesFormulaField );
        writer.storeBoolean( this.evalAtGroup );
        writer.storeBoolean( this.usesDateTimeFlag() );
        writer.storeBoolean( this.isResolved() );
        writer.storeBoolean( this.hasSideEffects() );
        writer.storeBoolean( this.usesRunningTotal );
        writer.storeInt32( this.formulaInfo.getSyntax().value() );
        FormulaInfo.NullTreatment nullTreatment = this.formulaInfo.getNullTreatment();
        // An unspecified null treatment is stored as the default one
        if( nullTreatment == FormulaInfo.NullTreatment.unspecified )
        {
            nullTreatment = FormulaInfo.NullTreatment.asExceptions;
        }

        writer.storeInt32( nullTreatment.value() );
        writer.storeBoolean( this.hasSpecialFunction() );
    }

    /**
     * Resolves operand references immediately. skipRestOfRecord discards any data after the known
     * fields, so a longer record still reads.
     */
    void readField( ITslvInputRecordArchive reader ) throws ReportException, ArchiveException
    {
        reader.loadRecord( 118, 1792, 101 );
        super.readField( reader );
        this.readOperandFields( reader );
        this.readFormulaOptions( reader );
        reader.skipRestOfRecord();
    }

    /**
     * Same layout as readField, but operand references are queued in pendingFields instead of
     * resolved; onFieldsLoaded must run later to attach them.
     */
    void readOperands( ITslvInputRecordArchive reader, List pendingFields ) throws ReportException, ArchiveException
    {
        reader.loadRecord( 118, 1792, 101 );
        super.readField( reader );
        this.readOperandFieldsWithList( reader, pendingFields );
        this.readFormulaOptions( reader );
        reader.skipRestOfRecord();
    }

    /**
     * Each operand is added through addOperandField, which also registers this formula as an
     * observer of the field.
     */
    void readOperandFields( ITslvInputRecordArchive reader ) throws ReportException, ArchiveException
    {
        int count = reader.loadInt32();
        AttributeCodec codec = ( AttributeCodec )this.parent;
        CrystalAssert.check( codec != null );

        for( int index = 0; index < count; ++index )
        {
            OperandField operand = codec.readFieldReference( reader );
            this.formulaInfo.addOperandField( operand );
        }

    }

    /**
     * Each reference is deferred through the codec with this formula as owner; onFieldsLoaded
     * checks that ownership.
     */
    void readOperandFieldsWithList( ITslvInputRecordArchive reader, List pendingFields ) throws ReportException, ArchiveException
    {
        int count = reader.loadInt32();
        AttributeCodec codec = ( AttributeCodec )this.parent;
        CrystalAssert.check( codec != null );

        for( int index = 0; index < count; ++index )
        {
            codec.readDeferredFieldReference( pendingFields, reader, this );
        }

    }

    /**
     * Flags are assigned directly rather than through the setters. Syntax, null treatment and the
     * special-function flag are read only while bytes remain in the record, defaulting to the
     * syntax shown, asExceptions, and the current flag value.
     */
    void readFormulaOptions( ITslvInputRecordArchive reader ) throws ReportException, ArchiveException
    {
        String text = reader.loadString();
        this.formulaType = FormatType.fromCode( reader.loadInt32() );
        this.syntaxKind = FormulaAttribute.ValueKind.fromCode( reader.loadInt32() );
        this.evalOnPrint = reader.loadBoolean();
        this.usesFormulaField = reader.loadBoolean();
        this.evalAtGroup = reader.loadBoolean();
        boolean dependsOnDateTime = reader.loadBoolean();
        boolean dependsOnStringComparison = reader.loadBoolean();
        boolean hasSideEffectsOnVariables = reader.loadBoolean();
        this.usesRunningTotal = reader.loadBoolean();
        this.formulaInfo.dependsOnPrintDateTime( dependsOnDateTime );
        this.formulaInfo.dependsOnStringComparison( dependsOnStringComparison );
        this.formulaInfo.hasSideEffectsOnVariables( hasSideEffectsOnVariables );
        // The remaining settings are optional in the stream
        FormulaInfo.Syntax syntax = FormulaInfo.Syntax.crystalSyntax;
        if( reader.getNBytesLeftInRecord() > 0 )
        {
            syntax = FormulaInfo.Syntax.fromInt( reader.loadInt32() );
        }

        // The text is applied only after the syntax is known, so the single setText call
        // invalidates the code when either one differs.
        this.setText( text, syntax );
        FormulaInfo.NullTreatment nullTreatment = FormulaInfo.NullTreatment.asExceptions;
        if( reader.getNBytesLeftInRecord() > 0 )
        {
            nullTreatment = FormulaInfo.NullTreatment.fromInt( reader.loadInt32() );
        }

        this.formulaInfo.setNullTreatment( nullTreatment );
        if( reader.getNBytesLeftInRecord() > 0 )
        {
            this.hasSpecialFunction = reader.loadBoolean();
        }

    }

    /**
     * Runs after all fields are loaded and attaches each deferred operand that the codec can find.
     * A reference whose index equals maxValueBytes is skipped, and an unresolved reference is
     * dropped without error. Every reference is asserted to belong to this formula.
     */
    void onFieldsLoaded( List loadedFields ) throws ReportException, ArchiveException
    {
        super.onFieldsLoaded( loadedFields );
        AttributeCodec codec = ( AttributeCodec )this.parent;
        CrystalAssert.check( codec != null );
        int count = loadedFields.size();

        for( int index = 0; index < count; ++index )
        {
            ReportPartRef ref = ( ReportPartRef )loadedFields.get( index );
            CrystalAssert.check( ref.owner != null && this == ref.owner );
            Object pending = null;
            if( ref.index != FieldDefinition2.maxValueBytes )
            {
                FieldDefinition2 field = codec.findField( ref.state, ref.index );
                if( field != null )
                {
                    this.formulaInfo.addOperandField( field );
                }
            }
        }

    }

    /**
     * Null current adopts the required time, and an equal time is kept. For example, PRINT_TIME
     * then PRINT_TIME passes, but RECURRING then PRINT_TIME throws with the offending function
     * named.
     */
    EvaluationType checkEvalTime( EvaluationType current, EvaluationType required, FormulaFunctionDefinition function ) throws FormulaException
    {
        if( current != null && current != required )
        {
            throw new FormulaException( "JRC00001158", "", ReportDefinitionResources.getFactory(), "FormulaAlreadySpecifiesEvalTime", this.formulaInfo, function );
        }
        else
        {
            return required;
        }
    }

    /**
     * A null result or identical text leaves the formula alone; otherwise the new text keeps the
     * current syntax and invalidates the compiled code.
     */
    public void renameField( String oldName, String newName, boolean isFieldRename, boolean isTableRename, boolean isDatabaseRename, boolean isWholeName )
    {
        String text = this.getText();
        if( text.equals( "" ) )
        {
            return;
        }
        else
        {
            String renamed = replaceFieldName( text, oldName, newName, isFieldRename, isTableRename, isDatabaseRename, isWholeName );
            if( renamed != null && !renamed.equals( text ) )
            {
                this.setText( renamed, this.getSyntax() );
            }

        }
    }

    /**
     * Handles field renames only and asserts that table and database renames are not requested;
     * equal names return null. In whole-name mode, the bare name is replaced only when blanks
     * separate it from the enclosing braces. Otherwise ".old}" is replaced unless the last '{'
     * before it starts a special reference. Example: "{Orders.Amount}*2" with Amount renamed to
     * Total becomes "{Orders.Total}*2".
     */
    static String replaceFieldName( String text, String oldName, String newName, boolean isFieldRename, boolean isTableRename, boolean isDatabaseRename, boolean isWholeName )
    {
        if( !isFieldRename )
        {
            return null;
        }
        else
        {
            CrystalAssert.check( !isTableRename && !isDatabaseRename );
            if( oldName.equals( newName ) )
            {
                return null;
            }
            else
            {
                String pattern;
                String replacement;
                if( isWholeName )
                {
                    pattern = oldName;
                    replacement = newName;
                }
                else
                {
                    pattern = new StringBuffer().append( '.' ).append( oldName ).append( '}' ).toString();
                    replacement = new StringBuffer().append( '.' ).append( newName ).append( '}' ).toString();
                }

                String remaining = text;
                String result = "";
                int patternLength = pattern.length();

                while( !remaining.equals( "" ) )
                {
                    // before holds only the text since the previous match, so the brace checks
                    // look no further back than that.
                    int index = StringUtil.indexOfIgnoreCase( remaining, pattern );
                    if( index == -1 )
                    {
                        result = new StringBuffer().append( result ).append( remaining ).toString();
                        remaining = "";
                    }
                    else
                    {
                        String before = remaining.substring( 0, index );
                        Object after = remaining.substring( index + patternLength );
                        // In whole-name mode, "{ Amount }" qualifies, since "{ " has only blanks
                        // after the brace and " }" only blanks before the close.
                        if( isWholeName && isBlankAfterBrace( before ) && isBlankBeforeClose( ( String )after ) )
                        {
                            result = new StringBuffer().append( result ).append( remaining.substring( 0, index ) ).append( replacement ).toString();
                        }
                        else if( !isWholeName && isNotSpecialBrace( before ) )
                        {
                            result = new StringBuffer().append( result ).append( remaining.substring( 0, index ) ).append( replacement ).toString();
                        }
                        else
                        {
                            // When the context test fails, the matched text is copied through
                            // unchanged and the scan continues after it.
                            result = new StringBuffer().append( result ).append( remaining.substring( 0, index + patternLength ) ).toString();
                        }

                        remaining = ( String )after;
                    }
                }

                return result;
            }
        }
    }

    public void renameFormulaSymbol( String oldName, String newName, CommandKind kind )
    {
        String text = this.getText();
        if( text.equals( "" ) )
        {
            return;
        }
        else
        {
            String renamed = replaceFormulaSymbols( text, oldName, newName, kind );
            if( renamed != null && !renamed.equals( text ) )
            {
                this.setText( renamed, this.getSyntax() );
            }

        }
    }

    public static String replaceFormulaSymbols( String text, String oldName, String newName, CommandKind kind )
    {
        CrystalAssert.check( text != null && oldName != null && newName != null && kind != null );
        if( text != null && oldName != null && newName != null && kind != null )
        {
            if( text.equals( "" ) )
            {
                return text;
            }
            else if( oldName == newName )
            {
                return text;
            }
            else
            {
                String pattern = null;
                String replacement = null;
                switch( kind.getCode() )
                {
                    case 0:
                        CrystalAssert.check( false );
                        break;

                    case 1:
                        pattern = new StringBuffer().append( "{@" ).append( oldName ).append( "}" ).toString();
                        replacement = new StringBuffer().append( "{@" ).append( newName ).append( "}" ).toString();
                        break;

                    case 5:
                        pattern = new StringBuffer().append( "{?" ).append( oldName ).append( "}" ).toString();
                        replacement = new StringBuffer().append( "{?" ).append( newName ).append( "}" ).toString();
                        break;

                    case 9:
                        pattern = new StringBuffer().append( "{#" ).append( oldName ).append( "}" ).toString();
                        replacement = new StringBuffer().append( "{#" ).append( newName ).append( "}" ).toString();
                        break;

                    case 10:
                        pattern = new StringBuffer().append( "{%" ).append( oldName ).append( "}" ).toString();
                        replacement = new StringBuffer().append( "{%" ).append( newName ).append( "}" ).toString();
                        break;

                    case 11:
                        CrystalAssert.check( false );
                        return text;

                    default:
                        CrystalAssert.check( false );
                        break;
                }

                String remaining = text;
                String result = "";
                int patternLength = pattern.length();

                while( !remaining.equals( "" ) )
                {
                    int index = remaining.indexOf( pattern );
                    if( index == -1 )
                    {
                        result = new StringBuffer().append( result ).append( remaining ).toString();
                        remaining = "";
                    }
                    else
                    {
                        result = new StringBuffer().append( result ).append( remaining.substring( 0, index ) ).append( replacement ).toString();
                        remaining = remaining.substring( index + patternLength );
                    }
                }

                return result;
            }
        }
        else
        {
            // Null arguments give null, which renameFormulaSymbol treats as no change.
            return null;
        }
    }

    private static boolean isNotSpecialBrace( String text )
    {
        int braceIndex = text.lastIndexOf( 123 );
        if( braceIndex == -1 )
        {
            return true;
        }
        else
        {
            if( text.length() > braceIndex + 1 )
            {
                switch( text.charAt( braceIndex + 1 ) )
                {
                    case '#':
                    case '%':
                    case '?':
                    case '@':
                        return false;
                }
            }

            return true;
        }
    }

    /**
     * Needs a '{' followed only by spaces up to the end; "a{  " gives true, "a{b" and text without
     * a brace give false.
     */
    private static boolean isBlankAfterBrace( String text )
    {
        int braceIndex = text.lastIndexOf( 123 );
        if( braceIndex == -1 )
        {
            return false;
        }
        else
        {
            for( int i = braceIndex + 1; i < text.length(); ++i )
            {
                if( text.charAt( i ) != ' ' )
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Looks at the first '}', code 125, and needs only spaces before it; "  }x" gives true, while
     * text with no '}' gives false.
     */
    private static boolean isBlankBeforeClose( String text )
    {
        int braceIndex = text.indexOf( 125 );
        if( braceIndex == -1 )
        {
            return false;
        }
        else
        {
            for( int i = 0; i < braceIndex; ++i )
            {
                if( text.charAt( i ) != ' ' )
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Keeps observer registration in step with the operand set: a field is observed exactly while
     * it is an operand, which is what lets handleEvent hear about it. Registration changes only
     * when the superclass reports that the set changed, so adding a duplicate does not register
     * twice.
     */
    static class OperandAwareFormulaInfo extends FormulaInfo
    {
        private final Format2 owner;

        protected OperandAwareFormulaInfo( Format2 owner, FormulaService service, FormulaDefinitionBase formula )
        {
            super( service, formula );
            this.owner = owner;
        }

        public boolean addOperandField( OperandField field )
        {
            if( !super.addOperandField( field ) )
            {
                return false;
            }
            else
            {
                if( field instanceof FieldDefinition2 )
                {
                    ( ( FieldDefinition2 )field ).addObserver( this.getFormula() );
                }

                return true;
            }
        }

        public boolean removeOperandField( OperandField field )
        {
            if( !super.removeOperandField( field ) )
            {
                return false;
            }
            else
            {
                if( field instanceof FieldDefinition2 )
                {
                    ( ( FieldDefinition2 )field ).removeObserver( this.getFormula() );
                }

                return true;
            }
        }

        /**
         * Detaches this formula from every field operand before the superclass empties the set; a
         * null set means there is nothing to detach.
         */
        protected void clearOperandFields()
        {
            Set operandFields = this.owner.formulaInfo.getOperandFields();
            if( operandFields == null )
            {
                return;
            }
            else
            {
                Iterator iterator = operandFields.iterator();

                while( iterator.hasNext() )
                {
                    Object operand = iterator.next();
                    if( operand instanceof FieldDefinition2 )
                    {
                        ( ( FieldDefinition2 )operand ).removeObserver( this.getFormula() );
                    }
                }

                super.clearOperandFields();
            }
        }
    }
}
