/*
 * Base behaviour shared by report formulas. Each instance keeps a formula type, a compile-state
 * tree holding its text, mode, referenced functions and dependencies, and a set of boolean flags
 * from which getEvalTime derives constant, print-time or per-record evaluation. Changing the text
 * through setFormulaText notifies listeners and clears the tree's dependencies. reloadState then
 * resets the flags and rebuilds them from the type, the referenced functions and each dependency,
 * throwing FormulaException2 and clearing the tree when evaluation times conflict. onNotify reacts
 * to events from fields the formula depends on, writeTo and readFormula store and restore the same
 * fields in the same order, and static helpers rewrite references inside formula text.
 */
package com.jalrolor.reports.crosstab;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.formula.alerts.AlertFunctions;
import com.jalrolor.reports.crosstab.functions.builtin.DateFunctions;
import com.jalrolor.reports.crosstab.functions.builtin.MathFunctions;
import com.jalrolor.reports.crosstab.functions.builtin.MiscFunctions;
import com.jalrolor.reports.crosstab.functions.builtin.NumericFunctions;
import com.jalrolor.reports.crosstab.functions.builtin.StringFunctions;
import com.jalrolor.reports.crosstab.functions.builtin.SystemFunctions;
import com.jalrolor.reports.crosstab.functions.builtin.TimeFunctions;
import com.jalrolor.reports.crosstab.functions.control.ControlFunctions;
import com.jalrolor.reports.crosstab.functions.special.SpecialFunctions;
import com.jalrolor.reports.crosstab.functions.summary.ConditionFunctions;
import com.jalrolor.reports.crosstab.functions.summary.ListFunctions;
import com.jalrolor.reports.crosstab.functions.summary.SummaryFunctions;
import com.jalrolor.reports.formulas.CustomFormulaFunction;
import com.jalrolor.reports.formulas.FormulaCompileState;
import com.jalrolor.reports.formulas.FormulaContext;
import com.jalrolor.reports.formulas.FormulaException2;
import com.jalrolor.reports.formulas.FunctionOverload;
import com.jalrolor.reports.formulas.FunctionRegistry;
import com.jalrolor.reports.formulas.LoadState;
import com.jalrolor.reports.formulas.ScopedFunction;
import com.jalrolor.reports.formulas.SummaryResult;
import com.jalrolor.reports.formulas.VariableSymbol;
import com.jalrolor.reports.formulas.functions.custom.FunctionTable;
import com.jalrolor.reports.print.EvalTime;
import com.jalrolor.reports.print.EventKind;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.io.SaveLoadException2;
import com.jalrolor.reports.print.options.OptionKeys;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * General stuff common to all types of formulas
 */
public abstract class AbstractFormula extends BaseFieldDef implements com.jalrolor.reports.formulas.CustomFormulaFunction
{
    /**
     * Used in onNotify to log a FormulaException2 raised while reloading after a VALUE_CHANGED
     * event from a dependency.
     */
    private final static Logger LOG = Logger.getLogger(AbstractFormula.class);

    /**
     * Derives the display mask from the declared value type: string and member values get one
     * fixed mask, and every other type gets the mask ValueTypeMasks.maskOf returns for it. The
     * constructor and setFormulaValueType call this after the value type is set, so the mask
     * follows the type.
     */
    void applyValueTypeMask()
    {
        ValueType dvt = getDeclaredValueType();
        int default_mask;
        // Both conditions must hold to use the per-type mask, so either string or member falls to
        // the fixed mask below.
        if (dvt != ValueType.string && dvt != ValueType.member)
        {
            default_mask = ValueTypeMasks.maskOf(dvt);
        }
        else
        {
            // fixed mask for string and member values
            default_mask = 131070;
        }
        // Stored through the base class, so a later value type change must call this method again
        // for the mask to follow.
        setDisplayMask(default_mask);
    }

    /**
     * Acts only when the type differs from the current one, so setting the same type twice leaves
     * a display mask that was set elsewhere untouched.
     */
    @Override
    public void setFormulaValueType(FormulaValueType type)
    {
        if (type != getFieldFormulaValueType())
        {
            super.setFormulaValueType(type);
            // Must run after super.setFormulaValueType, because the mask is computed from the
            // declared type that call has just stored.
            applyValueTypeMask();
        }
    }

    /**
     * Starts as REPORT and is replaced by the constructors, setFormulaType and readState; the
     * switches in createNode, getFormulaValueType and reloadState branch on its code.
     */
    private FormulaType2 formulaType = FormulaType2.REPORT;
    /**
     * The compile state for this formula: text, text mode, eval mode, referenced functions,
     * dependencies and variables. Both constructors create a new visitor bound to this instance,
     * and no other code here replaces it.
     */
    private FormulaDependencyVisitor formulaTree;
    /**
     * Re-entry guard for collectFormulas: true while that method runs, so a call that reaches this
     * formula again goes through detectCycle first.
     */
    private boolean evaluating = false;
    /**
     * printTime and usesRecordField, together with hasSharedVar, hasRunningTotal and hasParseFlag,
     * decide getEvalTime; reloadState resets them all and recomputes them, while setAllFlags and
     * readState assign them directly.
     */
    private boolean printTime;
    private boolean usesRecordField;
    private boolean hasSummaryRef;
    private boolean hasSharedVar;
    private boolean hasRunningTotal;
    private boolean hasPrintTimeRecordRef;
    private boolean hasConstantRecordRef;
    private boolean hasTopNRef;
    private boolean hasGroupNameRef;
    private boolean hasOrderRef;
    private boolean hasFieldInCondition;
    private boolean usesInterfaceRef;
    private boolean impure;
    private boolean hasUserFunction;
    /**
     * Set by reloadState when the function named in each flag's branch is referenced, and exposed
     * through hasBoolFlagARefs, hasBoolFlagBRefs and hasBoolFlagCRefs.
     */
    private boolean hasBoolFlagA;
    private boolean hasBoolFlagB;
    private boolean hasBoolFlagC;
    private boolean hasParseFlag;
    private boolean hasSpecialRef;
    private boolean hasRecursiveRef;

    /**
     * Compile state that keeps referenced fields' scopes in step with the tree. Being an inner
     * class, it can reach the outer formula's tree from visitChildren.
     */
    class FormulaDependencyVisitor extends FormulaCompileState
    {
        protected FormulaDependencyVisitor(FormulaContext context, CustomFormulaFunction owner)
        {
            super(context, owner);
        }

        @Override
        public boolean addRef(SummaryResult sr)
        {
            // Scope handling happens only when the base class accepted the reference; a rejected
            // one returns false with no further effect.
            if (!super.addRef(sr))
            {
                return false;
            }
            // Results that are not BaseFieldDef are still recorded by the base class, but they
            // have no scope to enter.
            if (sr instanceof BaseFieldDef)
            {
                ((BaseFieldDef)sr).enterScope(getCompileContext());
            }
            return true;
        }

        @Override
        public boolean addDependency(SummaryResult sr)
        {
            // Mirrors addRef: a dependency the base class rejects triggers no scope change.
            if (!super.addDependency(sr))
            {
                return false;
            }
            // Only BaseFieldDef dependencies leave scope; dependencies added from the
            // recursive-function scan in reloadState pass through here.
            if (sr instanceof BaseFieldDef)
            {
                ((BaseFieldDef)sr).leaveScope(getCompileContext());
            }
            return true;
        }

        @Override
        protected void visitChildren()
        {
            // The outer formula's tree, which the constructors set to this same visitor, so these
            // are the dependencies it already holds.
            Set deps = AbstractFormula.this.formulaTree.getDependencies();
            // With no dependency set there is nothing to leave, and the base visit is skipped as
            // well.
            if (deps == null)
            {
                return;
            }

            // Every BaseFieldDef dependency leaves scope before the children are visited again.
            for (Iterator it = deps.iterator(); it.hasNext();)
            {
                Object dep = it.next();
                if (dep instanceof BaseFieldDef)
                {
                    ((BaseFieldDef)dep).leaveScope(getCompileContext());
                }
            }

            // Runs after all the leaveScope calls, so the base visit starts with every current
            // dependency already out of scope.
            super.visitChildren();
        }
    }

    /**
     * Builds a new formula of the given type. The steps are ordered: the type is stored before
     * getFormulaValueType reads it, the tree exists before setFormulaText uses it, and the mask is
     * applied after the value type. For example, a GROUP_NAME formula gets a string value type,
     * while a REPORT formula maps to unknown and then falls back to string.
     */
    public AbstractFormula(FormulaHost host, final String name, FormulaType2 ft)
    {
        super(host);
        formulaType = ft;
        // Depends on the report field from the base class, so super(host) must have run first.
        formulaTree = new FormulaDependencyVisitor(report.services.contexts.getContext(), this);
        this.name = name;
        // Replaces the given name with the type's default name whenever FormulaNames supplies a
        // non-empty one.
        resetName();
        // default value field type is the formula's value type
        setValueType(getFormulaValueType().toValueType());
        // fall back to string
        if (getValueType() == ValueType.unknown) 
            setValueType(ValueType.string);
        // The value type was set just above, so the mask reflects either the mapped type or the
        // string fallback.
        applyValueTypeMask();
        // Empty text with the REPORT text mode. setFormulaText notifies and clears dependencies
        // only if this differs from the tree's starting text or mode.
        setFormulaText("", mapTextMode(FormulaType2.REPORT));
    }

    /**
     * Copy constructor: the new visitor shares the source tree's context, and the type, text and
     * text mode are copied. The derived flags of this class are not copied here, so they stay
     * false until reloadState, setAllFlags or readState assigns them.
     */
    AbstractFormula(AbstractFormula source)
    {
        super(source);
        formulaTree = new FormulaDependencyVisitor(source.getFormulaTree().getContext(), this);
        formulaType = source.formulaType;
        // Goes through setFormulaText, so listeners of this copy are notified if the copied text
        // or mode differs from the new tree's initial values.
        setFormulaText(source.getFormulaText(), source.getTextMode());
    }

    /**
     * Clears this formula's dependencies before the base invalidation runs.
     */
    @Override
    void invalidate()
    {
        clearDependencies();
        super.invalidate();
    }

    /**
     * Creates the value node matching the formula type's code. Branches that cast this to
     * FormulaNode or ListNode require the runtime class to be one; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public final ReportFieldValue createNode()
    {
        switch (formulaType.getCode())
        {
        // Three types share the constant node built from the formula's name.
        case FormulaType2.REPORT_CODE :
        case FormulaType2.ALERT_CONDITION_CODE :
        case FormulaType2.ALERT_MESSAGE_CODE :
            return ConstantNodes.create(name);
        case FormulaType2.RECORD_SELECTION_CODE :
            return StringNodes.create();
        case FormulaType2.GROUP_SELECTION_CODE :
            return BoolNodes.create();
        case FormulaType2.RECORD_SEARCH_CODE :
            return NumberNodes.create();
        case FormulaType2.GROUP_SEARCH_CODE :
            return DateNodes.create();
        case FormulaType2.GROUP_ORDER_CODE :
        case FormulaType2.GROUP_NAME_CODE :
        case FormulaType2.TOP_N_CODE :
        case FormulaType2.GROUP_SORT_ORDER_CODE :
            return ReferenceNodes.create((FormulaNode)this);
        case FormulaType2.FORMAT_CODE :
            return FormatNodes.create((ListNode)this);
        // Reaching this type fails the assertion; if assertions do not stop execution, null is
        // returned.
        case FormulaType2.DICT_VIEW_RESTRICTION_CODE :
            CrystalAssert.check(false);
            return null;
        case FormulaType2.RUNNING_TOTAL_CONDITION_CODE :
            return SelectionNodes.create((FormulaNode)this);
        case FormulaType2.VIEW_TIME_SELECTION_CODE :
            return TimeNodes.create();
        case FormulaType2.CUSTOM_FUNCTION_CODE :
            return NameNodes.create(name);
        // Returns null without an assertion, unlike the default branch.
        case FormulaType2.RESERVED_CODE : //We will not create a new instance for this type
        	return null;
        case FormulaType2.VALUE_GRID_CODE :
            // The subclass decides the node. CrosstabSummaryFormula is tested before
            // ValueGridFormula, so an object of both types would take the first branch; any other
            // class returns null.
            if (this instanceof CrosstabSummaryFormula)
            {
                return PrintTimeNodes.create((CrosstabSummaryFormula)this);
            }
            else if (this instanceof ValueGridFormula)
            {
                return SavedNodes.create(((ValueGridFormula)this));
            }
            else
            {
                return null;
            }
        case FormulaType2.LEFT_MARGIN_CODE :
        case FormulaType2.TOP_MARGIN_CODE :
        case FormulaType2.RIGHT_MARGIN_CODE :
        case FormulaType2.BOTTOM_MARGIN_CODE :
            return OperatorNodes.create((FormulaNode)this);
        case FormulaType2.SAVED_DATA_SELECTION_CODE :
            return ExtendedNodes.create();
        case FormulaType2.CROSSTAB_SUMMARY_CODE :
            return FieldNodes.create((FormulaNode)this);
        // Unknown codes, including those created by fromCodeOrCreate, fail the assertion and get
        // null.
        default :
            CrystalAssert.check(false);
            return null;
        }
    }

    /**
     * Fixes the value type a formula of this kind yields: selection, search, alert-condition and
     * saved-data selection formulas yield bool; group order, top N, sort order and margins yield
     * number; group name and alert message yield string; the rest yield unknown. The constructor
     * maps this to the value type, so a REPORT formula starts as string through its fallback.
     */
    public FormulaValueType getFormulaValueType()
    {
        switch (formulaType.getCode())
        {
        // These two break out of the switch rather than return, so they reach the final unknown
        // return.
        case FormulaType2.REPORT_CODE :
        case FormulaType2.CUSTOM_FUNCTION_CODE :
            break;
        case FormulaType2.RECORD_SELECTION_CODE :
        case FormulaType2.GROUP_SELECTION_CODE :
        case FormulaType2.RECORD_SEARCH_CODE :
        case FormulaType2.GROUP_SEARCH_CODE :
        case FormulaType2.VIEW_TIME_SELECTION_CODE :
        case FormulaType2.ALERT_CONDITION_CODE :
        case FormulaType2.SAVED_DATA_SELECTION_CODE :
            return FormulaValueType.bool;
        case FormulaType2.GROUP_ORDER_CODE :
        case FormulaType2.TOP_N_CODE :
        case FormulaType2.GROUP_SORT_ORDER_CODE :
        case FormulaType2.LEFT_MARGIN_CODE :
        case FormulaType2.TOP_MARGIN_CODE :
        case FormulaType2.RIGHT_MARGIN_CODE :
        case FormulaType2.BOTTOM_MARGIN_CODE :
            return FormulaValueType.number;
        case FormulaType2.FORMAT_CODE :
        case FormulaType2.RESERVED_CODE :
            return FormulaValueType.unknown;
        case FormulaType2.RUNNING_TOTAL_CONDITION_CODE :
            return FormulaValueType.unknown;
        case FormulaType2.GROUP_NAME_CODE :
        case FormulaType2.ALERT_MESSAGE_CODE :
            return FormulaValueType.string;
        case FormulaType2.VALUE_GRID_CODE :
        case FormulaType2.CROSSTAB_SUMMARY_CODE :
            return FormulaValueType.unknown;
        // Codes not listed, including DICT_VIEW_RESTRICTION and created codes, fail the assertion
        // and then return unknown.
        default :
            CrystalAssert.check(false);
            break;
        }
        return FormulaValueType.unknown;
    }

    /**
     * Computed from the flags on every call, in priority order. Example: with printTime and
     * usesRecordField both true the result is RECORD, because the record test comes first; with
     * every flag false it is CONSTANT.
     */
    @Override
    public EvalTime getEvalTime()
    {
        // Shared variables, running totals or the alert parse flag force per-record evaluation
        // whatever printTime says.
        if (hasSharedVar || hasRunningTotal || hasParseFlag)
            return EvalTime.RECORD;
        else if (usesRecordField)
            return EvalTime.RECORD;
        else if (printTime)
            return EvalTime.PRINT_TIME;
        return EvalTime.CONSTANT;
    }

    /**
     * Handles events from BaseFieldDef sources; other sources are ignored. Search formulas drop
     * their text on event kind codes 2 or 15, kind code 2 otherwise clears dependencies, and any
     * other event matters only when the source is among this formula's dependencies.
     */
    @Override
    public void onNotify(Object source, EventKind kind, Object data)
    {
        if (source instanceof BaseFieldDef)
        {
            BaseFieldDef dep = (BaseFieldDef)source;
            // Read before any branch runs, though only the dependency branch uses it.
            Set deps = formulaTree.getDependencies();
            // This test does not look at whether the source is a dependency, so any field's event
            // with these codes resets a search formula.
            if ((kind.getKind() == 2 || kind.getKind() == 15) &&
                    (formulaType == FormulaType2.RECORD_SEARCH || formulaType == FormulaType2.GROUP_SEARCH))
            {
                // Emptying the text notifies NAME_CHANGED and clears dependencies when the old
                // text differed; the reload that follows then sees no functions or dependencies.
                setFormulaText("", FormulaCompileState.ResultMode.DEFAULT);
                try
                {
                    // Any FormulaException2 from this reload is dropped, and the formula stays
                    // with its empty text.
                    reloadState(report.getSession().getOptions().getLoadState());
                }
                catch (FormulaException2 ignored)
                {
                }
            }
            else if (kind.getKind() == 2)
            {
                // Runs for non-search formulas on kind code 2, whether or not the source is a
                // dependency.
                clearDependencies();
            }
            else if (deps.contains(dep))
            {
                // In a read-only session the dependencies are cleared instead of reloaded, for
                // every event kind.
                if (((ReportSession)report.getSession()).isReadOnly())
                {
                    clearDependencies();
                }
                else if (kind == EventKind.VALUE_CHANGED)
                {
                    try
                    {
                        // Recomputes the flags and evaluation time against the changed dependency.
                        // On failure reloadState has already cleared the tree, and the error is
                        // only logged.
                        reloadState(report.getSession().getOptions().getLoadState());
                    }
                    catch (FormulaException2 e)
                    {
                       LOG.error("[JLin]", e);
                    }
                }
                else if (kind == EventKind.NAME_CHANGED)
                {
                    // A rename, and every other event kind below, clears the dependencies; the
                    // tree is not recompiled here.
                    clearDependencies();
                }
                else
                {
                    clearDependencies();
                }
                // alert formulas pass the change on
                if (isAlertCondition() || isAlertMessage())
                {
                    // Alert condition and message formulas forward the same kind and data to their
                    // own listeners, but only when the source was a dependency.
                    notifyListeners(kind, data);
                }
            }
        }
    }

    /**
     * @return Returns true if this is an eval at constant formula
     */
    @Override
    public boolean isEvalAtConstant()
    {
        // Recomputed from the flags each time through getEvalTime, so it changes as soon as any of
        // those flags does.
        return getEvalTime() == EvalTime.CONSTANT;
    }

    /**
     * @return Returns true if this is an eval at print time formula.
     */
    @Override
    public boolean isEvalAtPrintTime()
    {
        return getEvalTime() == EvalTime.PRINT_TIME;
    }

    /**
     * @return Returns true if this is an eval at record formula.
     */
    @Override
    public boolean isEvalAtRecord()
    {
        return getEvalTime() == EvalTime.RECORD;
    }

    public FormulaType2 getFormulaType()
    {
        return formulaType;
    }

    /**
     * @internal
     */
    void setFormulaType(FormulaType2 formulaType)
    {
        // Changes only the field; the value type, display mask, name and compile state are left as
        // they were.
        this.formulaType = formulaType;
    }

    public boolean isCustomFunction()
    {
        // Compares by identity, which holds because fromCodeOrCreate returns the shared constant
        // for every known code.
        return formulaType == FormulaType2.CUSTOM_FUNCTION;
    }

    /**
     * @return Returns true if this is a top N or group sort order formula.
     */
    public boolean isSortFormula()
    {
        // Only these two types; GROUP_ORDER does not count as a sort formula here.
        return formulaType == FormulaType2.TOP_N ||
                formulaType == FormulaType2.GROUP_SORT_ORDER;
    }

    public boolean isReportFormula()
    {
        return formulaType == FormulaType2.REPORT;
    }

    public boolean isRunningTotalCondition()
    {
        return formulaType == FormulaType2.RUNNING_TOTAL_CONDITION;
    }

    public boolean isRecordSelection()
    {
        return formulaType == FormulaType2.RECORD_SELECTION;
    }

    public boolean isGroupSelection()
    {
        return formulaType == FormulaType2.GROUP_SELECTION;
    }

    public boolean isViewTimeSelection()
    {
        return formulaType == FormulaType2.VIEW_TIME_SELECTION;
    }

    public boolean isRecordSearch()
    {
        return formulaType == FormulaType2.RECORD_SEARCH;
    }

    public boolean isGroupSearch()
    {
        return formulaType == FormulaType2.GROUP_SEARCH;
    }

    public boolean isGroupOrder()
    {
        return formulaType == FormulaType2.GROUP_ORDER;
    }

    public boolean isGroupName()
    {
        return formulaType == FormulaType2.GROUP_NAME;
    }

    public boolean isFormatFormula()
    {
        return formulaType == FormulaType2.FORMAT;
    }

    public boolean isDictViewRestriction()
    {
        return formulaType == FormulaType2.DICT_VIEW_RESTRICTION;
    }

    public boolean isAlertCondition()
    {
        return formulaType == FormulaType2.ALERT_CONDITION;
    }

    public boolean isAlertMessage()
    {
        return formulaType == FormulaType2.ALERT_MESSAGE;
    }

    public boolean isTopN()
    {
        return formulaType == FormulaType2.TOP_N;
    }

    public boolean isGroupSortOrder()
    {
        return formulaType == FormulaType2.GROUP_SORT_ORDER;
    }

    public boolean isValueGrid()
    {
        return formulaType == FormulaType2.VALUE_GRID;
    }

    public boolean isCrosstabSummary()
    {
        return formulaType == FormulaType2.CROSSTAB_SUMMARY;
    }

    int getExtraFlags()
    {
        // Written by writeState after the type code; readState reads that value and discards it.
        return 0;
    }

    public boolean isPrintTime()
    {
        return printTime;
    }

    /**
     * True for any of the four margin types, which createNode, getFormulaValueType and reloadState
     * all treat alike.
     */
    public boolean isMarginFormula()
    {
        return formulaType == FormulaType2.LEFT_MARGIN ||
                formulaType == FormulaType2.TOP_MARGIN ||
                formulaType == FormulaType2.RIGHT_MARGIN ||
                formulaType == FormulaType2.BOTTOM_MARGIN;
    }

    void setPrintTime(boolean b)
    {
        // The time before the change is captured first so refreshEvalTime can compare it with the
        // new one.
        EvalTime oldEvalTime = getEvalTime();
        printTime = b;
        refreshEvalTime(oldEvalTime);
    }

    public boolean isUsesRecordField()
    {
        return usesRecordField;
    }

    void setUsesRecordField(boolean b)
    {
        // Same pattern as setPrintTime: old time captured, flag changed, then refreshEvalTime is
        // called.
        EvalTime et = getEvalTime();
        usesRecordField = b;
        refreshEvalTime(et);
    }

    /**
     * Assigns every reference flag at once from boxed values, for example when state is restored
     * from elsewhere. Parameters are positional and not in field order, so flagB comes before
     * flagA; a null argument throws NullPointerException when unboxed.
     */
    public void setAllFlags(Boolean constantRecord, Boolean flagB, Boolean flagA, Boolean specialRef,
                            Boolean interfaceRef, Boolean flagC, Boolean recursive, Boolean flagImpure,
                            Boolean groupNameRef, Boolean summaryRef, Boolean flagInCondition,
                            Boolean usesRecordFlag, Boolean printTimeRecordRef, Boolean flagUser,
                            Boolean usesPrintTimeFormula, Boolean parseFlag, Boolean runningTotals,
                            Boolean usesSharedVar, Boolean orderRef, Boolean topNRef)
    {
        // Captured before any flag changes so refreshEvalTime receives the time from before this
        // call.
        EvalTime et = getEvalTime();

        hasConstantRecordRef = constantRecord.booleanValue();
        hasBoolFlagB = flagB.booleanValue();
        hasBoolFlagA = flagA.booleanValue();
        hasSpecialRef = specialRef.booleanValue();
        usesInterfaceRef = interfaceRef.booleanValue();
        hasBoolFlagC = flagC.booleanValue();
        // The recursive parameter sets hasRecursiveRef, one of the few flags reloadState does not
        // reset.
        hasRecursiveRef = recursive.booleanValue();
        impure = flagImpure.booleanValue();
        hasGroupNameRef = groupNameRef.booleanValue();
        hasSummaryRef = summaryRef.booleanValue();
        hasFieldInCondition = flagInCondition.booleanValue();
        usesRecordField = usesRecordFlag.booleanValue();
        hasPrintTimeRecordRef = printTimeRecordRef.booleanValue();
        hasUserFunction = flagUser.booleanValue();
        printTime = usesPrintTimeFormula.booleanValue();
        hasParseFlag = parseFlag.booleanValue();
        hasRunningTotal = runningTotals.booleanValue();
        hasSharedVar = usesSharedVar.booleanValue();
        hasOrderRef = orderRef.booleanValue();
        hasTopNRef = topNRef.booleanValue();

        // All twenty assignments are done before the single refresh call.
        refreshEvalTime(et);
    }

    private void refreshEvalTime(EvalTime oldEvalTime)
    {
        if (getEvalTime() != oldEvalTime)
        {

        }
    }

    public boolean hasSummaryRefs()
    {
        return hasSummaryRef;
    }

    public boolean hasSharedVars()
    {
        return hasSharedVar;
    }

    @Override
    public boolean hasRunningTotals()
    {
        return hasRunningTotal;
    }

    public boolean hasPrintTimeRecordRefs()
    {
        return hasPrintTimeRecordRef;
    }

    public boolean hasConstantRecordRefs()
    {
        return hasConstantRecordRef;
    }

    public boolean hasTopNRefs()
    {
        return hasTopNRef;
    }

    public boolean hasGroupNameRefs()
    {
        return hasGroupNameRef;
    }

    public boolean hasOrderRefs()
    {
        return hasOrderRef;
    }

    public boolean hasSpecialRefs()
    {
        return hasSpecialRef;
    }

    /**
     * Not a stored flag but read from the tree's isRecordOnly; writeState saves it, and readState
     * passes the saved value to the tree's setOrdered.
     */
    public boolean hasRecordDependencies()
    {
        return formulaTree.isRecordOnly();
    }

    /**
     * Read from the tree rather than a field; writeState saves it and readState restores it
     * through setSortDependent.
     */
    @Override
    public boolean hasSortDependencies()
    {
        return formulaTree.hasSortRefs();
    }

    public boolean hasFieldInConditionRefs()
    {
        return hasFieldInCondition;
    }

    public boolean hasBoolFlagARefs()
    {
        return hasBoolFlagA;
    }

    public boolean hasBoolFlagBRefs()
    {
        return hasBoolFlagB;
    }

    public boolean hasBoolFlagCRefs()
    {
        return hasBoolFlagC;
    }

    public boolean hasParseFlagRefs()
    {
        return hasParseFlag;
    }

    /**
     * Sets the flag directly without refreshEvalTime, although hasParseFlag can move getEvalTime
     * to RECORD.
     */
    void setParseFlag(boolean value)
    {
        hasParseFlag = value;
    }

    /**
     * Taken from the tree, not from hasOrderRef; isPlainFormula uses this tree-based value.
     */
    public boolean hasOrderingDependencies()
    {
        return formulaTree.hasOrderingRefs();
    }

    public boolean hasSummaryDependencies()
    {
        return formulaTree.hasSummaryRefs();
    }

    /**
     * Always false in this class.
     */
    public boolean isDeferred()
    {
        return false;
    }

    public boolean hasInterfaceRefs()
    {
        return usesInterfaceRef;
    }

    public boolean isImpure()
    {
        return impure;
    }

    public boolean hasUserFunctionRefs()
    {
        return hasUserFunction;
    }

    public boolean hasRecursiveRefs()
    {
        return hasRecursiveRef;
    }

    /**
     * Delegated to the tree; writeState saves it and readState restores it through the tree's
     * setMutable.
     */
    public boolean isSelfReferencing()
    {
        return formulaTree.isSelfReferencing();
    }

    @Override
    public boolean isMutable()
    {
        return formulaTree.isMutable();
    }

    /**
     * Passes the value to the tree's setSelfRef; no flag in this class changes.
     */
    void setSelfReferencing(boolean value)
    {
        formulaTree.setSelfRef(value);
    }

    /**
     * True only when none of the six conditions holds. Example: a formula that references a user
     * function is not plain even if everything else is false.
     */
    public boolean isPlainFormula()
    {
        return !isSelfReferencing() && !isImpure() && !hasFieldInConditionRefs() && !hasOrderingDependencies()
                && !hasSummaryDependencies() && !hasUserFunctionRefs();
    }

    @Override
    String getReferenceSyntax()
    {
        return '@' + name;
    }

    @Override
    public String getDisplayName()
    {
        return getBaseName();
    }

    @Override
    public String getPrefixedName()
    {
        return super.prefixed('@');
    }

    /**
     * The tree holds the text; this class keeps no copy of its own.
     */
    public String getFormulaText()
    {
        return formulaTree.getText();
    }

    /**
     * Stores the new text and mode, then reacts only to an actual change. The old text may be
     * null: null to a non-null text counts as changed, null to null does not. Modes are compared
     * by identity. Example: setting "" with the same mode over "" does nothing further.
     */
    void setFormulaText(final String text, FormulaCompileState.ResultMode mode)
    {
        // Old values are read before setText overwrites them, since both the comparison and the
        // listener notification need them.
        String oldText = formulaTree.getText();
        FormulaCompileState.ResultMode oldMode = formulaTree.getMode();
        formulaTree.setText(text, mode);

        boolean changed = oldText == null ? text != null : !oldText.equals(text);
        if (changed || mode != oldMode)
        {
            // Listeners receive the previous text as event data before the dependencies are
            // cleared.
            notifyListeners(EventKind.NAME_CHANGED, oldText);
            // Dropping the dependencies makes the old compile results unusable until reloadState
            // or a read rebuilds them.
            clearDependencies();
        }
    }

    public FormulaCompileState.ResultMode getTextMode()
    {
        return formulaTree.getMode();
    }

    /**
     * Custom functions get null instead of the tree's eval mode, so callers must allow for null.
     */
    public final FormulaCompileState.EvalMode getResultOptions()
    {
        return isCustomFunction() ? null : formulaTree.getEvalMode();
    }

    private static FormulaCompileState.ResultMode mapTextMode(FormulaType2 ft)
    {
        switch (ft.getCode())
        {
        case FormulaType2.RECORD_SELECTION_CODE :
        case FormulaType2.GROUP_SELECTION_CODE :
        case FormulaType2.RECORD_SEARCH_CODE :
        case FormulaType2.GROUP_SEARCH_CODE :
        case FormulaType2.DICT_VIEW_RESTRICTION_CODE :
        case FormulaType2.VIEW_TIME_SELECTION_CODE :
        case FormulaType2.SAVED_DATA_SELECTION_CODE :
            return FormulaCompileState.ResultMode.DEFAULT;
        default :
            return FormulaCompileState.ResultMode.DEFAULT;
        }
    }

    public FormulaCompileState getFormulaTree()
    {
        return formulaTree;
    }

    /**
     * Reloads using the tree's own reload state, with the same checks and exceptions as
     * reloadState.
     */
    public void refreshTree()
    {
        reloadState(formulaTree.getReloadState());
    }

    /**
     * Restores the default name for the current type; when FormulaNames returns an empty name the
     * current name is kept.
     */
    public void resetName()
    {
        final String defaultName = FormulaNames.nameFor(formulaType);
        if (defaultName.length() != 0)
        {
            name = defaultName;
        }
    }

    /**
     * Empties the tree; reloadState and the dependency readers are the paths that refill it.
     */
    public void clearDependencies()
    {
        formulaTree.clear();
    }

    public boolean isFormulaBound()
    {
        return formulaTree.isBound();
    }

    public boolean hasFlag(FormulaCompileState.FormulaFlag flag)
    {
        return formulaTree.hasFlag(flag);
    }

    public FormulaCompileState.FormulaFlag getTextModeSetting()
    {
        return formulaTree.getFlag();
    }

    /**
     * Recomputes the derived flags from scratch. The steps run in order: reset the flags, take a
     * starting evaluation time from the type, check each referenced function (which may demand a
     * time), add dependencies reached through recursion, turn that time into flags, then check
     * every dependency against it. Any conflict throws FormulaException2 after the tree is
     * cleared. Example: a RECORD_SELECTION formula starts at PRINT_TIME, so referencing
     * RECORD_FUNC throws FormulaAlreadySpecifiesEvalTime.
     */
    public void reloadState(LoadState loadState) throws FormulaException2
    {
        // The session's formula context is used below to collect references reached through the
        // recursive function.
        FormulaContext context = report.getSession().getOptions().getFormulaContext();
        FormulaEvaluator evaluator = (FormulaEvaluator)context.getEvaluator();

        // reset the derived flags
        printTime = false;
        // Everything is cleared before being recomputed so nothing from an earlier compile
        // survives; hasRecursiveRef is not in this list.
        usesRecordField = false;
        hasSummaryRef = false;
        hasSharedVar = false;
        hasRunningTotal = false;
        hasPrintTimeRecordRef = false;
        hasConstantRecordRef = false;
        hasTopNRef = false;
        hasGroupNameRef = false;
        hasOrderRef = false;
        hasFieldInCondition = false;
        usesInterfaceRef = false;
        impure = false;
        hasUserFunction = false;
        hasBoolFlagA = false;
        hasBoolFlagC = false;
        hasBoolFlagB = false;
        hasParseFlag = false;
        hasSpecialRef = false;

        // evaluation time implied by the formula type
        EvalTime evalTime = null;
        // Types not listed here, such as REPORT, the two search types, GROUP_ORDER and
        // RUNNING_TOTAL_CONDITION, leave the time null, so no type-imposed time applies.
        switch (formulaType.getCode())
        {
        case FormulaType2.RECORD_SELECTION_CODE :
        case FormulaType2.SAVED_DATA_SELECTION_CODE :
            evalTime = EvalTime.PRINT_TIME;
            break;
        case FormulaType2.GROUP_SELECTION_CODE :
            evalTime = EvalTime.RECORD;
            break;
        case FormulaType2.FORMAT_CODE :
            evalTime = EvalTime.RECORD;
            break;
        case FormulaType2.DICT_VIEW_RESTRICTION_CODE :
            evalTime = EvalTime.PRINT_TIME;
            break;
        case FormulaType2.GROUP_NAME_CODE :
            evalTime = EvalTime.PRINT_TIME;
            break;
        case FormulaType2.VIEW_TIME_SELECTION_CODE :
            evalTime = EvalTime.PRINT_TIME;
            break;
        case FormulaType2.CUSTOM_FUNCTION_CODE :
            evalTime = EvalTime.CONSTANT;
            break;
        case FormulaType2.ALERT_CONDITION_CODE :
            evalTime = EvalTime.RECORD;
            break;
        case FormulaType2.ALERT_MESSAGE_CODE :
            evalTime = EvalTime.RECORD;
            break;
        case FormulaType2.TOP_N_CODE :
        case FormulaType2.GROUP_SORT_ORDER_CODE :
        case FormulaType2.LEFT_MARGIN_CODE :
        case FormulaType2.TOP_MARGIN_CODE :
        case FormulaType2.RIGHT_MARGIN_CODE :
        case FormulaType2.BOTTOM_MARGIN_CODE :
            evalTime = EvalTime.CONSTANT;
            break;
        case FormulaType2.VALUE_GRID_CODE :
        case FormulaType2.CROSSTAB_SUMMARY_CODE :
            evalTime = EvalTime.RECORD;
            break;
        default :
            break;
        }

        try
        {
            // Holds only the first impure function found, which becomes the subject of the error
            // raised near the end.
            FunctionOverload mutateParse = null;
            for (Iterator references = formulaTree.getFunctions().iterator(); references.hasNext();)
            {
                FunctionOverload ref = (FunctionOverload)references.next();

                // The impure check is separate from the chain below, so an impure function can
                // also match one of the later branches.
                if (mutateParse == null && FunctionRegistry.isImpure(ref))
                {
                    mutateParse = ref;
                }

                /* If this function subscribes to a certain
                 * eval time behavior, then accomodate this behavior */
                if (ref == SpecialFunctions.CONSTANT_FUNC)
                {
                    // checkEvalTime accepts the request when no time is set yet or the same time
                    // is requested again, and throws otherwise.
                    evalTime = checkEvalTime(evalTime, EvalTime.CONSTANT,ref);
                }
                else if (ref == SpecialFunctions.PRINT_TIME_FUNC)
                {
                    evalTime = checkEvalTime(evalTime, EvalTime.PRINT_TIME,ref);
                }
                else if (ref == SpecialFunctions.RECORD_FUNC)
                {
                    evalTime = checkEvalTime(evalTime, EvalTime.RECORD,ref);
                }
                else if (ref == NumericFunctions.COUNT_FUNC)
                {
                    // Counting and the date function both require per-record evaluation, with the
                    // same conflict rules as the special functions above.
                    evalTime = checkEvalTime(evalTime, EvalTime.RECORD,ref);
                }
                else if (ref == DateFunctions.DATE_FUNC)
                {
                    evalTime = checkEvalTime(evalTime, EvalTime.RECORD,ref);
                }
                else if (ref == ControlFunctions.RECURSIVE_FUNC)
                {
                    // Only sets the flag; the dependencies reached through recursion are added
                    // after this loop.
                    hasRecursiveRef = true;
                }
                else if (ref == StringFunctions.TEXT_FUNC_1
                        || ref == StringFunctions.TEXT_FUNC_2
                        || ref == TimeFunctions.TIME_FUNC
                        || ref == MathFunctions.MATH_FUNC
                        || ref == MiscFunctions.MISC_FUNC
                        || ref == SystemFunctions.SPECIAL_FUNC)
                {
                    // These six functions set hasFieldInCondition and also demand RECORD, so they
                    // conflict with a type that starts at CONSTANT or PRINT_TIME.
                    hasFieldInCondition = true;
                    evalTime = checkEvalTime(evalTime, EvalTime.RECORD,ref);
                }
                else if (ref == SummaryFunctions.FLAG_A)
                {
                    hasBoolFlagA = true;
                }
                else if (ref == ConditionFunctions.FLAG_B)
                {
                    hasBoolFlagB = true;
                }
                else if (ref == ListFunctions.FLAG_C)
                {
                    hasBoolFlagC = true;
                }
                //alert
                else if (ref == AlertFunctions.isAlertEnabled
                	|| ref == AlertFunctions.isAlertTriggered
                	|| ref == AlertFunctions.alertMessage)
                {
                	//Sanity Check
                	CrystalAssert.check(!isAlertCondition() && !isAlertMessage());
                    // The assertion just above forbids these functions inside alert formulas; the
                    // flag set here moves getEvalTime to RECORD.
                    hasParseFlag = true;
                }
                else if (ref instanceof ScopedFunction)
                {
                    // Reached only after all the identity tests above fail, so a listed function
                    // that is also a ScopedFunction takes its earlier branch.
                    usesInterfaceRef = true;
                }
                else
                {
                    // Linear scan of the function table comparing by identity; the first match
                    // sets hasUserFunction and ends the scan.
                    FunctionTable table = FunctionTable.instance();
                    for (int i = 0; i < table.size(); ++i)
                    {
                        if (ref == table.get(i))
                        {
                            hasUserFunction = true;
                            break;
                        }
                    }
                }
            }

            // Runs only when this object is a FormulaNode. A copy of this node, not this formula
            // itself, is handed to the context to collect the references reached through the
            // recursive function.
            if (hasRecursiveRef && this instanceof FormulaNode)
            {
                // Add the references reached through the recursive function
                // to this formula's dependencies.
                final FormulaNode toCheck;
                // SubFormulaNode is tested before ListNode; its copy also receives this node's
                // parameters.
                if (this instanceof SubFormulaNode)
                {
                    SubFormulaNode templateNode = new SubFormulaNode((FormulaNode)this);

                    final SubFormulaNode sfn = (SubFormulaNode)this;
                    templateNode.setParameters(sfn.getParameters(), false);

                    toCheck = templateNode;
                }
                else if (this instanceof ListNode)
                {
                    toCheck = new ListNode((ListNode)this);
                }
                else
                {
                    toCheck = new FormulaNode((FormulaNode)this);
                }

                // The returned entries are treated as SummaryResult and must be castable to it.
                List refs = context.collectReferences(toCheck, ControlFunctions.RECURSIVE_FUNC);
                // A null list means nothing was reached and no dependency is added.
                if (refs != null)
                {
                    for (int i = 0; i < refs.size(); ++i)
                    {
                        SummaryResult sr = (SummaryResult)refs.get(i);
                        // addDependency on this tree also makes BaseFieldDef results leave scope.
                        formulaTree.addDependency(sr);
                    }
                }
            }

            // A CONSTANT or still-null time sets neither flag, so getEvalTime stays CONSTANT
            // unless later steps change it.
            if( evalTime==EvalTime.RECORD )
                setUsesRecordField(true);
            else if( evalTime==EvalTime.PRINT_TIME )
                setPrintTime(true);
            // Every dependency is cast to BaseFieldDef, so anything else in the set would throw
            // ClassCastException here.
            Set deps = formulaTree.getDependencies();
            for (Iterator it = deps.iterator(); it.hasNext();)
            {
                BaseFieldDef dep = (BaseFieldDef)it.next();

                /* A field evaluated at print time or per record cannot be
                 * used in a formula evaluated earlier */
                switch (dep.getEvalTime().getCode())
                {
                // A dependency with eval-time code 1 is rejected in a formula whose time is
                // CONSTANT and otherwise turns on printTime; a still-null time passes.
                case 1 :
                    if (evalTime == EvalTime.CONSTANT)
                    {
                        throw new FormulaException2(ResourceMessages.getInstance(),
                                "FieldCannotBeUsedInConstantFormula",
                                formulaTree, dep);
                    }
                    setPrintTime(true);
                    break;
                case 2 :
                    // Code 2 is rejected for both CONSTANT and PRINT_TIME. Example: a REPORT
                    // formula (null time) depending on such a field passes, and usesRecordField
                    // becomes true.
                    if (evalTime == EvalTime.CONSTANT
                            || evalTime == EvalTime.PRINT_TIME)
                    {
                        throw new FormulaException2(ResourceMessages.getInstance(),
                                "FieldCanOnlyBeUsedInPrintTimeFormula",
                                formulaTree, dep);
                    }
                    setUsesRecordField(true);
                    break;
                default :
                    break;
                }
                // Summary and shared-variable flags are gathered from each dependency without any
                // time check.
                if (dep.hasSummary())
                {
                    hasSummaryRef = true;
                }
                if (dep.usesSharedVar())
                {
                    hasSharedVar = true;
                }

                if (dep.isRunningTotal())
                {
                    try
                    {
                        // A fresh set is used only to detect a cycle through the running total;
                        // the collected formulas are discarded.
                        dep.collectFormulas(new HashSet(),new VisitOptions());
                    }
                    catch (CycleException ce)
                    {
                        throw new FormulaException2(ResourceMessages.getInstance(),
                                "RunningTotalOperandCannotReferToFormula",
                                formulaTree, dep);
                    }
                    // Set only when no cycle was found, because a cycle throws first.
                    hasRunningTotal = true;
                }

                if (dep.isLinked())
                {
                    // Linked dependencies must be ReportFieldNode, or this cast throws
                    // ClassCastException.
                    ReportFieldNode fieldDep = (ReportFieldNode)dep;

                    // A RECORD dependency sets hasPrintTimeRecordRef and a CONSTANT one sets
                    // hasConstantRecordRef; any other time sets neither.
                    if (fieldDep.getEvalTime() == EvalTime.RECORD)
                    {
                        hasPrintTimeRecordRef = true;
                    }
                    else if (fieldDep.getEvalTime() == EvalTime.CONSTANT)
                    {
                        hasConstantRecordRef = true;
                    }

                    switch (fieldDep.getSpec().getCode())
                    {
                    // Spec codes 0 through 5 mark the tree as ordered instead of setting a flag in
                    // this class.
                    case 0 :
                    case 1 :
                    case 2 :
                    case 3 :
                    case 4 :
                    case 5 :
                        formulaTree.setOrdered(true);
                        break;
                    case 7 :
                        hasGroupNameRef = true;
                        break;
                    case 9 :
                        hasOrderRef = true;
                        break;
                    // Code 17 sets both the group-name and order flags.
                    case 17 :
                        hasGroupNameRef = true;
                        hasOrderRef = true;
                        break;
                    case 19 :
                    case 20 :
                    case 21 :
                        hasTopNRef = true;
                        break;
                    case 29 :
                        hasSpecialRef = true;
                        break;
                    default :
                        break;
                    }
                }
            }

            if (formulaTree.hasSummaryRefs())
            {
                // Summary references in the tree are rejected for CONSTANT and PRINT_TIME times; a
                // null time passes and is moved to per-record below.
                if (evalTime==EvalTime.CONSTANT || evalTime==EvalTime.PRINT_TIME)
                {
                    Set vars = formulaTree.getVariables();
                    // The message names the first variable in the tree's set, so this throw needs
                    // that set to be non-empty; an empty set makes next() throw
                    // NoSuchElementException instead.
                    VariableSymbol vs = (VariableSymbol) vars.iterator().next();
					throw new FormulaException2(ResourceMessages.getInstance(),
							"SharedVariableCanOnlyBeUsedInPrintTimeFormula",
							formulaTree, vs);
                }
                setUsesRecordField(true);
            }

            /* If no inferred behavior has been set and a user function is 
            * referenced then at-print-time is assumed */
            if (evalTime == null && hasUserFunction)
            {
                // Only when neither the type nor any function set a time. Dependencies do not
                // change the local time variable, so a REPORT formula with a code-2 dependency and
                // a user function gets both flags, and getEvalTime still reports RECORD.
                setPrintTime(true);
            }

            if (mutateParse != null)
            {
                // The flag is kept even when the check below throws.
                impure = true;
                // impure functions are not allowed in a formula evaluated per record
                if (getEvalTime() == EvalTime.RECORD)
                {
					// getEvalTime is read after every flag above is set. Example: an impure
					// function in a formula that also uses a shared variable reports RECORD and
					// throws here.
					throw new FormulaException2(ResourceMessages.getInstance(),
							"ImpureFunctionCannotBeUsedInPrintTimeFormula",
							formulaTree, mutateParse);
                }
            }
        }
        catch (FormulaException2 e)
        {
            // The tree is emptied so no partial dependency set survives a failed compile; the
            // flags computed so far are left as they are.
            formulaTree.clear();
            throw e;
        }

    }

    /**
     * Adds this formula and, when requested, the fields it depends on to the collection. The
     * evaluating flag turns re-entry into a cycle check.
     */
    @Override
    public void collectFormulas(Set col,VisitOptions options) throws CycleException
    {
        try
        {
            if (evaluating)
            {
                // Reached when this formula is already being collected further up the call chain.
                detectCycle();
            }
            evaluating = true;
            // A reference-only formula is added only when options.followRefs is set; its
            // dependencies are still visited when includeFields is set.
            boolean collectThis = !isReferenceOnly() || options.followRefs;
            if (collectThis)
            {
                super.collectFormulas(col,options);
            }
            if (options.includeFields)
            {
                // Each dependency must be a BaseFieldDef and is handed to BaseFieldDef.collect
                // with the same options.
                Set deps = formulaTree.getDependencies();
                for (Iterator it = deps.iterator(); it.hasNext();)
                {
                    BaseFieldDef dep = (BaseFieldDef)it.next();
                    BaseFieldDef.collect(dep, col, options);
                }
            }

        }
        finally
        {
            // Cleared in finally so a CycleException or other failure does not leave the guard
            // set.
            evaluating = false;
        }
    }

    @Override
    void writeTo(DataWriter dataWriter) throws SerializationException,
            SaveLoadException2
    {
        // The header values here and in readFormula are paired block markers; reading checks them,
        // so changes must be made on both sides.
        dataWriter.writeHeader(118, 1792, 4);

        // Order is base data, dependencies, then state, which readFormula and readFormulaWithList
        // read back in the same order.
        super.writeTo(dataWriter);
        writeDependencies(dataWriter);
        writeState(dataWriter);

        dataWriter.endBlock();
    }

    void writeDependencies(DataWriter dataWriter) throws SerializationException,
            SaveLoadException2
    {
        // ReportFieldNode dependencies are left out, so only the remaining references are saved.
        Set deps = getNonRecordDependencies();
        // The count comes first so readDependencies knows how many references follow.
        dataWriter.writeCount(deps.size());
        for (Iterator it = deps.iterator(); it.hasNext();)
        {
            Object dep = it.next();
            ((ReferenceResolver)report).writeReference((BaseFieldDef)dep, dataWriter);
        }
    }

    /**
     * Builds a new set, leaving the tree's set untouched. Example: dependencies {formula A, report
     * field F} give {A}.
     */
    Set getNonRecordDependencies()
    {
        Set set = new HashSet();
        Set collection = formulaTree.getDependencies();
        for (Iterator it = collection.iterator(); it.hasNext();)
        {
            Object dep = it.next();
            if (!(dep instanceof ReportFieldNode))
            {
                set.add(dep);
            }
        }
        return set;
    }

    /**
     * Writes the state in the exact order readState reads it: text, type code, extra flags, seven
     * booleans, text mode code, eval mode code, then the recursion flag.
     */
    void writeState(DataWriter dataWriter) throws SerializationException,
            SaveLoadException2
    {
        dataWriter.writeText(formulaTree.getText());
        dataWriter.writeInt(formulaType.getCode());
        dataWriter.writeInt(getExtraFlags());

        dataWriter.writeBoolean(printTime);
        dataWriter.writeBoolean(hasSharedVar);

        dataWriter.writeBoolean(usesRecordField);
        // These three are read from the tree, not from fields, and readState restores them through
        // the tree's setters.
        dataWriter.writeBoolean(hasRecordDependencies());
        dataWriter.writeBoolean(hasSortDependencies());
        dataWriter.writeBoolean(isSelfReferencing());

        dataWriter.writeBoolean(hasRunningTotal);

        // readState reads the last three values only while data remains, so it accepts a block
        // that ends before them.
        dataWriter.writeInt(formulaTree.getMode().getCode());
        dataWriter.writeInt(formulaTree.getEvalMode().getCode());
        dataWriter.writeBoolean(hasRecursiveRefs());
    }

    /**
     * Reads the formula from a data reader.
     */
    @Override
    void readFormula(DataReader dataReader) throws SerializationException,
            SaveLoadException2
    {
        // Reads in the order writeTo wrote, with dependencies added to the tree before the state
        // and text are applied.
        dataReader.readHeader(118, 1792, 101);
        super.readFormula(dataReader);
        readDependencies(dataReader);
        readState(dataReader);
        dataReader.endBlock();
    }

    /**
     * Reads the formula, resolving its references against the given list.
     */
    void readFormulaWithList(DataReader dataReader, List list) throws SerializationException,
            SaveLoadException2
    {
        // Same layout as readFormula, but references are read into the supplied list for later
        // resolution.
        dataReader.readHeader(118, 1792, 101);
        super.readFormula(dataReader);
        readDependenciesWithList(dataReader, list);
        readState(dataReader);
        dataReader.endBlock();
    }

    void readDependencies(DataReader dataReader) throws SerializationException,
            SaveLoadException2
    {
        // The count written by writeDependencies; each reference is resolved through the owning
        // object.
        int count = dataReader.readCount();
        // The owner must implement ReferenceResolver; the assertion below requires it to be
        // non-null.
        ReferenceResolver resolver = (ReferenceResolver)getOwner();
        CrystalAssert.check(resolver != null);
        for (int i = 0; i < count; i++)
        {
            SummaryResult sr = resolver.readReference(dataReader);
            // addRef on this tree makes BaseFieldDef results enter scope as they are read.
            formulaTree.addRef(sr);
        }
    }

    void readDependenciesWithList(DataReader dataReader, List list) throws SerializationException,
            SaveLoadException2
    {
        int count = dataReader.readCount();
        ReferenceResolver resolver = (ReferenceResolver)getOwner();
        CrystalAssert.check(resolver != null);
        for (int i = 0; i < count; i++)
        {
            // The count sets how many times this runs; each call reads into the list with this
            // formula as owner, and resolveReferences later checks that owner.
            resolver.readReferences(list, dataReader, this);
        }
    }

    /**
     * Restores the fields writeState saved. The text is stored through the tree directly, so no
     * NAME_CHANGED event is sent and the dependencies already read are not cleared.
     */
    void readState(DataReader dataReader) throws SerializationException,
            SaveLoadException2
    {
        // In compatibility mode an unknown type code creates a new FormulaType2; otherwise
        // fromCodeOrCreate throws IllegalArgumentException.
        boolean compatibilityMode = getOwner().getSession().getOptions().isCompatibilityMode();
        String formulaText = dataReader.readText();

        formulaType = FormulaType2.fromCodeOrCreate(dataReader.readKind(), compatibilityMode);
        // extra flags, not used
        dataReader.readKind();

        // These flags are assigned directly, without refreshEvalTime, so they hold exactly what
        // was saved.
        printTime = dataReader.readBoolean();
        hasSharedVar = dataReader.readBoolean();
        usesRecordField = dataReader.readBoolean();
        boolean hasRecordSelectionRef = dataReader.readBoolean();
        boolean selfOrdered = dataReader.readBoolean();
        boolean hasSelfRef = dataReader.readBoolean();
        hasRunningTotal = dataReader.readBoolean();
		// The three saved tree values are passed to setOrdered, setSortDependent and setMutable in
		// that order.
		formulaTree.setOrdered(hasRecordSelectionRef);
		formulaTree.setSortDependent(selfOrdered);
		formulaTree.setMutable(hasSelfRef);
        FormulaCompileState.ResultMode textMode = FormulaCompileState.ResultMode.DEFAULT;
        // Each trailing value is read only while data remains; otherwise its default stays.
        if (dataReader.available() > 0)
        {
            textMode = FormulaCompileState.ResultMode.fromCode(dataReader.readKind());
        }

        // The text is stored directly, so the dependencies read above are kept and no listeners
        // are notified while loading.
        formulaTree.setText(formulaText, textMode);

        // A text mode with code 1 turns on the session option FLAG.
        if(textMode.getCode()==1)
        {
        	report.getSession().getOptions().setOption(OptionKeys.FLAG,true);
        }

        FormulaCompileState.EvalMode resultOptions = FormulaCompileState.EvalMode.DEFAULT;
        if (dataReader.available() > 0)
        {
            resultOptions = FormulaCompileState.EvalMode.fromCode(dataReader.readKind());
        }

        formulaTree.setEvalMode(resultOptions);

        // When the recursion flag is absent, hasRecursiveRef keeps its current value.
        if (dataReader.available() > 0)
        {
            hasRecursiveRef = dataReader.readBoolean();
        }
    }

    @Override
    void resolveReferences(List list) throws SerializationException,
            SaveLoadException2
    {
        // Base references are resolved first, then each pending reference is added to this
        // formula's tree.
        super.resolveReferences(list);
        ReferenceResolver resolver = (ReferenceResolver)getOwner();
        CrystalAssert.check(resolver != null);
        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            PendingReference ref = (PendingReference)list.get(i);
            // Every pending entry must belong to this formula.
            CrystalAssert.check((ref.owner != null) && this == ref.owner);
            Object sr = null;
            // Entries with kind NONE are skipped, and names the resolver cannot find are skipped
            // without error.
            if (ref.kind != NONE)
            {
                BaseFieldDef d = resolver.findReference(ref.name, ref.kind);
                if (d != null)
                {
                    // addRef makes the resolved field enter scope.
                    formulaTree.addRef(d);
                }
            }
        }
    }

    /**
     * @return the new requested time
     */
    EvalTime checkEvalTime(EvalTime oldTime, EvalTime requestedTime, FunctionOverload ref) throws FormulaException2
    {
        // Returns the requested time when none is set yet or when it matches the current one.
        // Example: current RECORD with requested RECORD returns RECORD; current PRINT_TIME with
        // requested CONSTANT throws FormulaAlreadySpecifiesEvalTime, naming the function.
        if (oldTime != null && oldTime != requestedTime)
        	throw new FormulaException2(ResourceMessages.getInstance(),
					"FormulaAlreadySpecifiesEvalTime",
					formulaTree, ref);
        return requestedTime;
    }

    /**
     * @internal
     */
    public void replaceFormulaText(String oldText, String newText, boolean matchWhole,
                                   boolean matchCase, boolean replaceAll, boolean regularExpressions)
    {
        final String text = getFormulaText();

        // Empty text is left alone and fires no event.
        if (text.equals(""))
        {
            return;
        }

        final String newFormula = computeReplacement(text, oldText, newText, matchWhole, matchCase,
                replaceAll, regularExpressions);
        // A null result (nothing applicable) or an unchanged text leaves the formula untouched, so
        // listeners are not notified.
        if ((newFormula == null) || newFormula.equals(text))
        {
            return; // no change
        }

        // Keeps the current text mode, so setFormulaText sees a text change only and clears
        // dependencies.
        setFormulaText(newFormula, getTextMode());
    }

    /**
     * Rewrites the text and returns null when nothing applies. The search is case-insensitive, and
     * each match is replaced only when its surroundings fit the mode; otherwise it is copied
     * unchanged. Example: "{Tab.Name}" with old "Name" and new "Full" finds ".Name}" after "{Tab",
     * and becomes "{Tab.Full}".
     */
    static String computeReplacement(String text, String oldText, String newText,
                                     boolean matchWhole, boolean matchCase, boolean replaceAll,
                                     boolean regularExpressions)
    {
        // Only whole-word replacement is handled; any other request yields null.
        if (!matchWhole)
        {
            return null;
        }
        // The options must be case-insensitive and without replaceAll; every match that fits is
        // still replaced by the loop below.
        CrystalAssert.check(!matchCase && !replaceAll);

        // Identical old and new text return null, which callers treat as no change.
        if (oldText.equals(newText))
        {
            return null;
        }

        final String s_old, s_new;

        // When regularExpressions is set the text is still matched literally with indexOf, but it
        // must stand alone inside braces.
        if (regularExpressions)
        {
            s_old = oldText;
            s_new = newText;
        }
        else
        {
            // Otherwise the name must follow a dot and end at a closing brace, so ".Name}" matches
            // the field part of "{Tab.Name}".
            s_old = '.' + oldText + '}';
            s_new = '.' + newText + '}';
        }

        // the search is case-insensitive, so it runs on a lower-case copy
        String t = text.toLowerCase();

        // Sized to the original text; replacements may make the result longer or shorter.
        StringBuilder result = new StringBuilder(text.length());

        final int len_old = s_old.length();

        // The pattern is lowered to match the lowered copy of the text.
        final String toFind = s_old.toLowerCase();

        // Each pass consumes the text up to and including one match, so the loop ends when no
        // match remains or the text is used up.
        while (!text.equals(""))
        {
            // Offsets come from the lowered copy and are applied to the original text.
            final int offset = t.indexOf(toFind);

            if (offset == -1)
            {
                result.append(text);
                break;
            }

            final String prefix = text.substring(0, offset);
            final String postfix = text.substring(offset + len_old);
            final String postfixStr = t.substring(offset + len_old);

            // The braced condition needs only spaces between the last '{' and the match, and
            // between the match and the next '}'. The dotted condition rejects a match inside a
            // reference opened by "{?", "{@", "{%" or "{#".
            if (regularExpressions && onlySpacesAfterBrace(prefix) && onlySpacesBeforeBrace(postfix)
                    || !regularExpressions && endsWithOpenBrace(prefix))
            {
                result.append(text.substring(0, offset));
                result.append(s_new);
            }
            else
            {
                // A match that fails the condition is copied through, matched text included, and
                // scanning continues after it.
                result.append(text.substring(0, offset + len_old));
            }

            // Both copies advance together so the offsets stay aligned.
            text = postfix;
            t = postfixStr;
        }

        return result.toString();
    }

    /**
     * Applies computeReferenceReplacement and sets the new text with the current mode only when it
     * changed.
     */
    public void replaceReference(String oldName, String newName, ChangeKind kind)
    {
        final String text = getFormulaText();

        if (text.equals(""))
        {
            return;
        }

        final String newFormula = computeReferenceReplacement(text, oldName, newName, kind);
        if ((newFormula == null) || newFormula.equals(text))
        {
            return; // no change
        }

        setFormulaText(newFormula, getTextMode());
    }

    /**
     * Replaces all occurrences of oldName (case-sensitive) with newName.
     */
    public static String computeReferenceReplacement(String oldText, String oldName, String newName,
                                                     ChangeKind kind)
    {
        // Null arguments fail the assertion and, if execution continues, return null.
        CrystalAssert.check(oldText != null && oldName != null && newName != null && kind != null);
        if (oldText == null || oldName == null || newName == null || kind == null)
        {
            return null;
        }

        if (oldText.equals(""))
        {
            return oldText;
        }
        // Identity comparison: equal names held in different String objects go on to the scan,
        // which then returns an identical text.
        if (oldName == newName)
        {
            return oldText;
        }

        String s_old = null, s_new = null;
        // Each change kind code selects a braced pattern; code 0 matches the opening "{name."
        // form, and the others match a full "{Xname}" with their prefix character.
        switch (kind.getCode())
        {
        case 0 :
            s_old = '{' + oldName + '.';
            s_new = '{' + newName + '.';
            break;
        case 1 :
            s_old = "{@" + oldName + "}";
            s_new = "{@" + newName + "}";
            break;
        case 5 :
            s_old = "{?" + oldName + "}";
            s_new = "{?" + newName + "}";
            break;
        case 9 :
            s_old = "{#" + oldName + "}";
            s_new = "{#" + newName + "}";
            break;
        case 10 :
            s_old = "{%" + oldName + "}";
            s_new = "{%" + newName + "}";
            break;
        case 11 :
            // Code 11 fails the assertion and returns the text unchanged.
            CrystalAssert.check(false);
            return oldText;
        // Unlisted codes fail the assertion, leave both patterns null, and so return null below.
        default :
            CrystalAssert.check(false);
            break;
        }

        if (s_old == null || s_new == null)
        {
            return null;
        }

        // Case-sensitive scan: every non-overlapping occurrence is replaced left to right, and
        // inserted names are not scanned again. Example: "{@A} + {@A}" with A to B under code 1
        // gives "{@B} + {@B}".
        String t = oldText;

        String result = "";
        final int len_old = s_old.length();

        while (!t.equals(""))
        {
            // When no match remains, the rest is appended and t is emptied, which ends the loop.
            final int offset = t.indexOf(s_old);

            if (offset == -1)
            {
                // no more
                result += t;
                t = "";
                continue;
            }

            result += t.substring(0, offset) + s_new;
            t = t.substring(offset + len_old);
        }

        return result;
    }

    /**
     * True when the text before a match is not inside a "{?", "{@", "{%" or "{#" reference. No '{'
     * at all, or a '{' as the last character, also gives true.
     */
    private static boolean endsWithOpenBrace(String context)
    {
        int brace_idx = context.lastIndexOf('{');
        if (brace_idx == -1)
        {
            return true;
        }

        // The character after the last '{' decides; a brace at the very end has no such character.
        if (context.length() > brace_idx + 1)
        {
            char ch = context.charAt(brace_idx + 1);
            return (ch != '?' && ch != '@' && ch != '%' && ch != '#');
        }

        return true;
    }

    /**
     * True only when a '{' exists and every character after the last one is a space. Example: "x {
     * " gives true, "{a " gives false.
     */
    private static boolean onlySpacesAfterBrace(String expr)
    {
        int brace_idx = expr.lastIndexOf('{');
        if (brace_idx == -1)
        {
            return false;
        }

        for (int i = brace_idx + 1; i < expr.length(); i++)
        {
            if (expr.charAt(i) != ' ')
            {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when a '}' exists and every character before the first one is a space. Example: "
     * }+1" gives true, " a}" gives false.
     */
    private static boolean onlySpacesBeforeBrace(String expr)
    {
        int brace_idx = expr.indexOf('}');
        if (brace_idx == -1)
        {
            return false;
        }

        for (int i = 0; i < brace_idx; i++)
        {
            if (expr.charAt(i) != ' ')
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Typesafe enumeration for the type of a formula.
     */
    public static final class FormulaType2
    {
        /**
         * The numeric form written by writeState and matched by every switch in this file; code 14
         * has no constant.
         */
        private final int code;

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
        public static final int VIEW_TIME_SELECTION_CODE = 10;
        public static final int CUSTOM_FUNCTION_CODE = 11;
        public static final int ALERT_CONDITION_CODE = 12;
        public static final int ALERT_MESSAGE_CODE = 13;
        public static final int TOP_N_CODE = 15;
        public static final int GROUP_SORT_ORDER_CODE = 16;
        public static final int RESERVED_CODE = 17;
        public static final int VALUE_GRID_CODE = 18;
        public static final int LEFT_MARGIN_CODE = 19;
        public static final int TOP_MARGIN_CODE = 20;
        public static final int RIGHT_MARGIN_CODE = 21;
        public static final int BOTTOM_MARGIN_CODE = 22;
        public static final int SAVED_DATA_SELECTION_CODE = 23;
        public static final int CROSSTAB_SUMMARY_CODE = 24;

        /**
         * Each known code has exactly one shared instance, which lets the rest of the file compare
         * types with ==.
         */
        public static final FormulaType2 REPORT = new FormulaType2(REPORT_CODE);
        public static final FormulaType2 RECORD_SELECTION = new FormulaType2(RECORD_SELECTION_CODE);
        public static final FormulaType2 GROUP_SELECTION = new FormulaType2(GROUP_SELECTION_CODE);
        public static final FormulaType2 RECORD_SEARCH = new FormulaType2(RECORD_SEARCH_CODE);
        public static final FormulaType2 GROUP_SEARCH = new FormulaType2(GROUP_SEARCH_CODE);
        public static final FormulaType2 GROUP_ORDER = new FormulaType2(GROUP_ORDER_CODE);
        public static final FormulaType2 FORMAT = new FormulaType2(FORMAT_CODE);
        public static final FormulaType2 DICT_VIEW_RESTRICTION = new FormulaType2(DICT_VIEW_RESTRICTION_CODE);
        public static final FormulaType2 RUNNING_TOTAL_CONDITION = new FormulaType2(RUNNING_TOTAL_CONDITION_CODE);
        public static final FormulaType2 GROUP_NAME = new FormulaType2(GROUP_NAME_CODE);
        public static final FormulaType2 VIEW_TIME_SELECTION = new FormulaType2(VIEW_TIME_SELECTION_CODE);
        public static final FormulaType2 CUSTOM_FUNCTION = new FormulaType2(CUSTOM_FUNCTION_CODE);
        public static final FormulaType2 ALERT_CONDITION = new FormulaType2(ALERT_CONDITION_CODE);
        public static final FormulaType2 ALERT_MESSAGE = new FormulaType2(ALERT_MESSAGE_CODE);
        public static final FormulaType2 TOP_N = new FormulaType2(TOP_N_CODE);
        public static final FormulaType2 GROUP_SORT_ORDER = new FormulaType2(GROUP_SORT_ORDER_CODE);
        public static final FormulaType2 RESERVED = new FormulaType2(RESERVED_CODE);
        public static final FormulaType2 VALUE_GRID = new FormulaType2(VALUE_GRID_CODE);
        public static final FormulaType2 SAVED_DATA_SELECTION = new FormulaType2(SAVED_DATA_SELECTION_CODE);
        public static final FormulaType2 CROSSTAB_SUMMARY = new FormulaType2(CROSSTAB_SUMMARY_CODE);
        public static final FormulaType2 LEFT_MARGIN = new FormulaType2(LEFT_MARGIN_CODE);
        public static final FormulaType2 TOP_MARGIN = new FormulaType2(TOP_MARGIN_CODE);
        public static final FormulaType2 RIGHT_MARGIN = new FormulaType2(RIGHT_MARGIN_CODE);
        public static final FormulaType2 BOTTOM_MARGIN = new FormulaType2(BOTTOM_MARGIN_CODE);

        /**
         * Private, so new instances come only from these constants or from fromCodeOrCreate.
         */
        private FormulaType2(int value)
        {
            this.code = value;
        }

        /**
         * @param value
         * @return the formula type with that code
         * @throws IllegalArgumentException if the code is wrong
         */
        public static FormulaType2 fromCode(int value)
        {
            int ignored = 0;
            // Creation is never allowed here, so an unknown code throws IllegalArgumentException.
            return fromCodeOrCreate(value, false);
        }

        /**
         * Returns the known instance, or creates a new instance with that code
         * when creation is allowed.
         */
        public static FormulaType2 fromCodeOrCreate(int value, boolean creationAllowed)
        {
            // Known codes return their shared instance. An unknown code creates a new instance
            // when allowed; equals is not overridden, so two created instances with the same code
            // are not ==, and neither matches any constant.
            switch (value)
            {
            case REPORT_CODE :
                return REPORT;
            case RECORD_SELECTION_CODE :
                return RECORD_SELECTION;
            case GROUP_SELECTION_CODE :
                return GROUP_SELECTION;
            case RECORD_SEARCH_CODE :
                return RECORD_SEARCH;
            case GROUP_SEARCH_CODE :
                return GROUP_SEARCH;
            case GROUP_ORDER_CODE :
                return GROUP_ORDER;
            case FORMAT_CODE :
                return FORMAT;
            case DICT_VIEW_RESTRICTION_CODE :
                return DICT_VIEW_RESTRICTION;
            case RUNNING_TOTAL_CONDITION_CODE :
                return RUNNING_TOTAL_CONDITION;
            case GROUP_NAME_CODE :
                return GROUP_NAME;
            case VIEW_TIME_SELECTION_CODE :
                return VIEW_TIME_SELECTION;
            case CUSTOM_FUNCTION_CODE :
                return CUSTOM_FUNCTION;
            case ALERT_CONDITION_CODE :
                return ALERT_CONDITION;
            case ALERT_MESSAGE_CODE :
                return ALERT_MESSAGE;
            case TOP_N_CODE :
                return TOP_N;
            case GROUP_SORT_ORDER_CODE :
                return GROUP_SORT_ORDER;
            case RESERVED_CODE :
                return RESERVED;
            case VALUE_GRID_CODE :
                return VALUE_GRID;
            case LEFT_MARGIN_CODE :
                return LEFT_MARGIN;
            case TOP_MARGIN_CODE :
                return TOP_MARGIN;
            case RIGHT_MARGIN_CODE :
                return RIGHT_MARGIN;
            case BOTTOM_MARGIN_CODE :
                return BOTTOM_MARGIN;
            case SAVED_DATA_SELECTION_CODE :
                return SAVED_DATA_SELECTION;
            case CROSSTAB_SUMMARY_CODE :
                return CROSSTAB_SUMMARY;
            default :
                {
                    // readState allows creation only in compatibility mode.
                    if (creationAllowed)
                    {
                        return new FormulaType2(value);
                    }
                    else
                    {
                        throw new IllegalArgumentException("Argument " + value
                                + " not a recognized " + "value for a formula type.");
                    }
                }
            }
        }

        /**
         * @return Returns the code.
         */
        public int getCode()
        {
            return code;
        }

        /**
         * Gives a fixed name for each known code except RESERVED.
         */
        @Override
        public String toString()
        {
            switch (code)
            {
            case REPORT_CODE :
                return "reportFormula";
            case RECORD_SELECTION_CODE :
                return "recordSelectionFormula";
            case GROUP_SELECTION_CODE :
                return "groupSelectionFormula";
            case RECORD_SEARCH_CODE :
                return "recordSearchFormula";
            case GROUP_SEARCH_CODE :
                return "groupSearchFormula";
            case GROUP_ORDER_CODE :
                return "groupOrderFormula";
            case FORMAT_CODE :
                return "formatFormula";
            case DICT_VIEW_RESTRICTION_CODE :
                return "dictViewRestrictionFormula";
            case RUNNING_TOTAL_CONDITION_CODE :
                return "runningTotalConditionFormula";
            case GROUP_NAME_CODE :
                return "groupNameFormula";
            case VIEW_TIME_SELECTION_CODE :
                return "viewTimeRecordSelectionFormula";
            case CUSTOM_FUNCTION_CODE :
                return "customFunctionFormula";
            case ALERT_CONDITION_CODE :
                return "alertConditionFormula";
            case ALERT_MESSAGE_CODE :
                return "alertMessageFormula";
            case TOP_N_CODE :
                return "topNValueFormula";
            case GROUP_SORT_ORDER_CODE :
                return "groupSortOrderFormula";
            case VALUE_GRID_CODE :
                return "valueGridFormula";
            case LEFT_MARGIN_CODE :
                return "leftMarginFormula";
            case TOP_MARGIN_CODE :
                return "topMarginFormula";
            case RIGHT_MARGIN_CODE :
                return "rightMarginFormula";
            case BOTTOM_MARGIN_CODE :
                return "bottomMarginFormula";
            case SAVED_DATA_SELECTION_CODE :
                return "savedDataSelectionFormula";
            case CROSSTAB_SUMMARY_CODE :
                return "crosstabEmbeddedSummaryFormula";
            // RESERVED and created codes give an empty string.
            default :
                return "";
            }
        }
    }
}
