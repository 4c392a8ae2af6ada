/*
 * Compares the context definition now in force with a new one and condenses the differences into a
 * ContextStateChange of boolean flags saying which stages of processing must be redone.
 * checkForChanges runs the individual checks in a fixed order, each writing instance flags, and
 * builds the result once, caching it for later calls. The checks share state:
 * stringComparisonChanged is settled first, and the constant value and formula checks fill
 * changedFields with the keys of fields that differ. Later summary, grouping, sort and selection
 * checks read both, so a changed formula reaches everything that uses it through
 * CheckForChangeInOperandFormulas. The grouping check also decides whether a refilter or refresh
 * is needed, judged from groups that can discard unspecified values.
 */
package com.torvevia.reports.dpom.processingplan.changes;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.processingplan.ConstantValueField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaFieldBase;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.RecordAlert;
import com.torvevia.reports.dpom.processingplan.ServerAggregateField;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.OperandField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Each instance holds one fixed pair of definitions, and checkForChanges caches its result, so
 * comparing another pair needs a new instance.
 */
public final class ContextStateChangeDetector
{
    private static final Logger logger = Logger.getLogger(ContextStateChangeDetector.class);
    /**
     * Result flags, all false until a check sets them; checkForChanges hands them to the
     * ContextStateChange constructor after the new definition's ID.
     */
    private boolean constantFormulaFieldsChanged           = false;
    private boolean recurringFormulaFieldsChanged          = false;
    private boolean summaryFieldsChanged                   = false;
    private boolean recordSelectionChanged                 = false;
    private boolean savedDataSelectionChanged              = false;
    private boolean groupingChanged                        = false;
    private boolean groupChangeNeedsRefilter               = false;
    private boolean groupChangeNeedsRefresh                = false;
    private boolean sortingChanged                         = false;
    private boolean topNChanged                            = false;
    private boolean groupSortChanged                       = false;
    private boolean groupNameFormulaChanged                = false;
    private boolean viewTimeRecordSelectionChanged         = false;
    private boolean constantValueFieldsChanged             = false;
    private boolean serverAggregateFieldsChanged           = false;

    /**
     * Keys of constant value fields and formula fields whose definition differs; filled by
     * checkForConstantValueFieldChanges and checkFormulaForChanges, then read by the summary,
     * grouping, sort and selection checks to catch changes that arrive indirectly through
     * operands.
     */
    private final Set<FieldKey> changedFields = new HashSet<FieldKey>();
    /**
     * Cached result of checkForChanges; null until the first call completes.
     */
    private ContextStateChange changes = null;
    private final ContextDefinition currentContextDef;
    private final ContextDefinition newContextDef;

    /**
     * Set at the start of checkForChanges when the two processing options use different string
     * comparison methods; the dependence flags that follow record whether some part of the
     * definition relies on string comparison, so that part can be marked changed even when its own
     * definition is identical.
     */
    private boolean stringComparisonChanged = false;
    private boolean constantFormulasDependOnStringComparison = false;
    private boolean recurringFormulasDependOnStringComparison = false;
    private boolean groupingDependsOnStringComparison = false;
    private boolean groupSortingDependsOnStringComparison = false;
    private boolean summariesDependOnStringComparison = false;
    private boolean sortDependsOnStringComparison = false;
    private boolean selectDistinctRecordsOptionChanged = false;
    private boolean recordAlertsChanged = false;


    /**
     * Only the two references are stored; no comparison happens until checkForChanges is called.
     */
    ContextStateChangeDetector( ContextDefinition currentContextDef, ContextDefinition newContextDef )
    {
        this.currentContextDef = currentContextDef;
        this.newContextDef = newContextDef;
    }


    /**
     * Returns true if a formula changed for an operand
     *
     * @param formula the formula field
     * @param changedFields the fields that changed such that the formula might need to be updated.
     * @return true if the given element changed or contained a changed element.
     */
    public static boolean CheckForChangeInOperandFormulas(IFormulaField formula, Set<FieldKey> changedFields)
    {
        // Walks the operand tree depth first: the formula itself, then each operand that is an
        // IField, recursing into operands that are formulas. Example: formula A uses formula B, B
        // uses field C, and C's key is in changedFields; the call for A reaches C through B and
        // returns true.
        if(null == formula)
        {
            return false;
        }

        // An empty set can match nothing, so the walk is skipped.
        if(changedFields.size() == 0)
        {
            return false;
        }

        if (changedFields.contains(formula.getFieldKey()))
        {
            return true;
        }
        // Operands that are not IField instances carry no key and are ignored.
        List<OperandField> fields = formula.getFormulaInfo().getOperandFields();
        for (OperandField field : fields)
        {
            if (field instanceof IField)
            {
                IField inner = (IField) field;
                if (changedFields.contains(inner.getFieldKey()))
                {
                    return true;
                }
                // Recursion goes as deep as formulas are nested; the first match anywhere ends the
                // whole search.
                if ((inner instanceof IFormulaField) && (CheckForChangeInOperandFormulas((IFormulaField) inner, changedFields)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A read-only view, not a copy: it shows keys added by later checks, so its contents depend on
     * whether checkForChanges has run.
     */
    Set<FieldKey> getChangedFields()
    {
        return Collections.unmodifiableSet(changedFields);
    }

    ContextStateChange checkForChanges()
    {
        // Later calls return the same object without rechecking, even if either definition was
        // altered in between.
        if( null != changes )
        {
            return changes;
        }

        if ( logger.isInfoEnabled() )
        {
            logger.info("Checking for context processing state changes");
        }

        // Must be settled before any other check, since the formula, group sort, summary, grouping
        // and sort checks all read it.
        stringComparisonChanged = false;
        if( currentContextDef.getProcessingOptions().getStringComparisonMethod() !=
            newContextDef.getProcessingOptions().getStringComparisonMethod() )
        {
                stringComparisonChanged = true;
        }

        // This must be done before checking for formula changes.
        checkForConstantValueFieldChanges();
        // Must be done before checking Summary Fields
        checkForFormulaFieldChanges();
        // Selection is checked after the formula checks because isFormulaChanged consults
        // changedFields and constantValueFieldsChanged, which those checks fill.
        recordSelectionChanged = isRecordSelectionChanged();
        savedDataSelectionChanged = isSavedDataSelectionChanged();

        // Grouping runs before record sorts on purpose: checkForGroupingChanges may set
        // sortingChanged, and checkForSortOrderChanges then skips its own comparison.
        checkForGroupSortChanges();
        // The summary check may assign serverAggregateFieldsChanged outright, so it has to precede
        // checkForServerAggregateFieldChanges, which only ever raises that flag.
        checkForSummaryFieldChanges();
        checkForGroupingChanges();
        checkForSortOrderChanges();
        viewTimeRecordSelectionChanged = isFormulaChanged( currentContextDef.getViewTimeRecordSelection()
                                                  ,newContextDef.getViewTimeRecordSelection());

        // check to see if platform caused changes
        checkForPlatformChanges();

        // A plain comparison of the two option values; any difference counts as a change.
        selectDistinctRecordsOptionChanged = currentContextDef.getProcessingOptions().getSelectDistinctRecordsOption()
                != newContextDef.getProcessingOptions().getSelectDistinctRecordsOption();

        //has any alerts changed?
        checkForRecordAlertsChanges();

        //we have new ServerAggregate?
        checkForServerAggregateFieldChanges();


        // Let's check to see if want to re-compute anything because we have new data receiver factories.
        checkForDataReceiverFactoriesChanges();

        // Built once from the flags as they stand here. checkForDataReceiverFactoriesChanges ran
        // after checkForGroupingChanges, so when it raises groupingChanged the sorting, refilter
        // and refresh flags derived from grouping are not worked out again.
        changes = new ContextStateChange( newContextDef.getID()
                                 ,constantFormulaFieldsChanged
                                 ,recurringFormulaFieldsChanged
                                 ,summaryFieldsChanged
                                 ,recordSelectionChanged
                                 ,savedDataSelectionChanged
                                 ,groupingChanged
                                 ,groupChangeNeedsRefilter
                                 ,groupChangeNeedsRefresh
                                 ,sortingChanged
                                 ,topNChanged
                                 ,groupSortChanged
                                 ,groupNameFormulaChanged
                                 ,viewTimeRecordSelectionChanged
                                 ,constantValueFieldsChanged
                                 ,selectDistinctRecordsOptionChanged
                                 ,recordAlertsChanged
                                 ,serverAggregateFieldsChanged
                                  );

        // The log lines read the flags back from the built object; server aggregate and record
        // alert changes are not among them.
        if ( logger.isInfoEnabled() )
        {
            if( changes.areSummaryFieldsChanged() )
            {
                logger.info("Summary fields changed");
            }
            if( changes.isRecordSelectionChanged() )
            {
                logger.info("Record Selection changed");
            }
            if( changes.isSavedDataSelectionChanged() )
            {
                logger.info("Saved Data Selection changed");
            }
            if( changes.isViewTimeRecordSelectionChanged() )
            {
                logger.info("View Time Record Selection changed");
            }
            if( changes.isGroupingChanged() )
            {
                logger.info("Grouping changed");
            }
            if( changes.doesGroupChangeNeedRefilter() )
            {
                logger.info("Grouping requires refilter");
            }
            if( changes.doesGroupChangeNeedRefresh() )
            {
                logger.info("Grouping requires refresh");
            }
            if( changes.areConstantFormulaFieldsChanged() )
            {
                logger.info("Constant Formula fields changed");
            }
            if( changes.areRecurringFormulaFieldsChanged() )
            {
                logger.info("Recurring Formula fields changed");
            }
            if( changes.isSortingChanged() )
            {
                logger.info("Sorting changed");
            }
            if( changes.isGroupSortingChanged() )
            {
                logger.info("GroupSorting changed");
            }
            if( changes.isTopNChanged() )
            {
                logger.info("TopN changed");
            }
            if( changes.isGroupNameFormulaChanged() )
            {
                logger.info("Group Name Formula changed");
            }
            if( changes.areConstantValueFieldsChanged() )
            {
                logger.info("Constant value fields changed");
            }
            if( changes.isSelectDistinctRecordsOptionChanged())
            {
                logger.info( "Select distinct records option changed" );
            }
            logger.info( "Finished checking for context processing state changes." );
        }
        return changes;
    }

    /**
     * A size difference alone marks a change, which is how a removed constant value field is
     * noticed, since the loop walks only the new list. A field new to the definition sets the flag
     * without adding its key; a field in both with unequal values also adds its key to
     * changedFields so formulas using it can be found. Example: current {A=1}, new {A=2, B} sets
     * the flag and records only A.
     */
    private void checkForConstantValueFieldChanges()
    {
        ConstantValueField constantValueField;
        if( currentContextDef.getConstantValueFields().size() != newContextDef.getConstantValueFields().size() )
        {
            constantValueFieldsChanged = true;
        }
        for( ConstantValueField newConstVal : newContextDef.getConstantValueFields() )
        {
            constantValueField = currentContextDef.getConstantValueField( newConstVal.getFieldKey() );
            if(null == constantValueField )
            {
                constantValueFieldsChanged = true;
            }
            else if( !constantValueField.equals( newConstVal ) )
            {
                constantValueFieldsChanged = true;
                changedFields.add( newConstVal.getFieldKey() );
            }

        }
    }

    /**
     * The flag is raised here when the new list is longer than the current one, or when a field of
     * the new list is missing from the current definition by key or unequal to its match. Unlike
     * constant values, no keys go into changedFields, and a true value left by the summary check
     * is never cleared.
     */
    private void checkForServerAggregateFieldChanges()
    {
        ServerAggregateField serverAggregateField;
        if( !(currentContextDef.getServerAggregateFields().size() >= newContextDef.getServerAggregateFields().size()))
        {
            serverAggregateFieldsChanged = true;
        }
        for( ServerAggregateField newRSA : newContextDef.getServerAggregateFields() )
        {
            serverAggregateField = currentContextDef.getServerAggregateField( newRSA.getFieldKey() );
            if(null == serverAggregateField )
            {
                serverAggregateFieldsChanged = true;
            }
            else if( !serverAggregateField.equals( newRSA ) )
            {
                serverAggregateFieldsChanged = true;
            }
        }
    }
    /**
     * Check for formula changes
     *
     */
    private void checkForFormulaFieldChanges()
    {
        // Forced regeneration marks both formula kinds changed, but the per-formula loop still
        // runs so that changedFields gets the keys of formulas that really differ.
        if( newContextDef.getProcessingOptions().getForceRegenFormulas() )
        {
            recurringFormulaFieldsChanged = true;
            constantFormulaFieldsChanged = true;
        }

        // Evaluation time changes are looked at first, from the current list; then string
        // comparison dependence of constant formulas; then each new formula is compared with the
        // current formula of the same full name.
        checkFormulaEvaluationTimes();
        doConstantFormulasDependOnStringComparison();

        for( FormulaFieldBase formula : newContextDef.getFormulaFields() )
        {
            checkFormulaForChanges( formula );
        }
    }

    /**
     * Search for recurring Evaluation Times that change
     *
     */
    private void checkFormulaEvaluationTimes()
    {
        // Iterates the current formulas, so a formula deleted from the new definition is seen here
        // (its lookup by full name gives null) and sets the flag for its old evaluation type.
        for( FormulaFieldBase formula : currentContextDef.getFormulaFields() )
        {
            final EvaluationType evalTimeIndicator = formula.getEvaluationType();
            FormulaFieldBase currFormula = newContextDef.getFormulaField( formula.getFullName() );
            // A surviving formula is skipped when its evaluation type is unchanged or when it uses
            // neither global nor shared variables, so a type change counts here only for formulas
            // that depend on such variables. Example: a constant formula that became recurring and
            // reads a shared variable sets constantFormulaFieldsChanged.
            if( ( currFormula != null ) &&
                ( currFormula.getEvaluationType() == evalTimeIndicator ||
                  ( !formula.isDependentOnGlobalVariables() &&
                    !formula.isDependentOnSharedVariables() ) ) )
            {
                continue;
            }

            if( evalTimeIndicator == EvaluationType.constant )
            {
                constantFormulaFieldsChanged = true;
            }
            else if( evalTimeIndicator == EvaluationType.recurring )
            {
                recurringFormulaFieldsChanged = true;
            }
            else
            {
                // Any other evaluation type trips the assertion and sets neither flag.
                CrystalAssert.ASSERT( false, "Invalid evaluation type for formula." );
            }
            // Once both flags are set, no further formula can change the outcome.
            if( constantFormulaFieldsChanged && recurringFormulaFieldsChanged )
            {
                break;
            }
        }
    }

    /**
     * Decides in order: both null is no change; exactly one null is a change; a new formula whose
     * direct operands include a changed constant value field is a change; otherwise a new formula
     * without valid code, or whose digest differs from the old one, is a change. The record alert
     * check also uses it, passing alert formulas that may be null.
     */
    private boolean hasFormulaChanged( FormulaFieldBase oldForm, FormulaFieldBase newForm )
    {
        boolean formChanged = false;
        if( oldForm == null && newForm == null )
        {
            formChanged = false;
        }
        //== Implicitly means that one of the forms is null
        //(else the first conditional block would have caught the null).
        else if( oldForm == null || newForm == null )
        {
            formChanged = true;
        }

        //is one of the constants changed
        else if( constantValueFieldsChanged &&
                 doesFormulaDependOnChangedConstantValueFields( newForm) )
        {
            // constantValueFieldsChanged is tested first because, while it is false,
            // checkForConstantValueFieldChanges has added no key to changedFields.
            formChanged = true;
        }
        //if the new form doesn't have code (and did have code before,
        // we know the forms have changed because of that.
        else if( FormulaUtils.hasValidCode( newForm ) == false ||
                 hasFormulaCodeChanged( newForm, oldForm ))
        {
            // hasFormulaCodeChanged receives the new formula first and asks the old formula
            // whether it carries the new one's digest.
            formChanged = true;
        }

        return formChanged;
    }

    /**
     * The current formula is looked up by full name, so a renamed formula gives null and counts as
     * changed. Its key goes into changedFields so the summary, grouping, sort and selection checks
     * can find anything that uses it.
     */
    private void checkFormulaForChanges( FormulaFieldBase newForm )
    {
        if( hasFormulaChanged( currentContextDef.getFormulaField( newForm.getFullName() )
                               ,newForm )
            )
        {
            changedFields.add( newForm.getFieldKey() );
            final EvaluationType evalIndicator = newForm.getEvaluationType();

            // Only the two handled values set a flag; any other value sets neither, though the key
            // has already been recorded.
            switch( evalIndicator.value() )
            {
            case 0:
                constantFormulaFieldsChanged = true;
                break;
            case 1:
                recurringFormulaFieldsChanged = true;
                break;
            default:
                break;
            }


            // A changed constant formula can still force recurring formulas to be redone: when a
            // recurring formula in the new definition lists this very formula object as a direct
            // operand, or when this formula uses any variables at all.
            if ( evalIndicator == EvaluationType.constant )
            {
                //if the constant has changed but did not change the result of any recurring, we will still
                // change the recurring field if any recurring field is derived from  anything
                if ( doFormulasDependOnThisFormulaBase( newForm, EvaluationType.recurring ) )
                {
                    recurringFormulaFieldsChanged = true;
                }
                if( ! recurringFormulaFieldsChanged )
                {
                    // Only whether the variable collection is empty matters; its contents are not
                    // inspected.
                    Iterator itr = newForm.getFormulaInfo().getVariables().iterator();
                    if( itr.hasNext() )
                    {
                        // a changed constant formula with variables resets all recurring variables
                        recurringFormulaFieldsChanged = true;
                    }

                }
            }
        }
    }

    /**
     * Looks only at direct operands, so a changed constant value reached through another formula
     * is not found here. A match needs both isConstantField and a key already in changedFields.
     */
    private boolean doesFormulaDependOnChangedConstantValueFields( FormulaFieldBase fb )
    {
        for( OperandField operand : fb.getFormulaInfo().getOperandFields() )
        {
            // Operands that are not IFields are skipped.
            if( ( operand instanceof IField ) == false )
            {
                continue;
            }
            final IField f = (IField) operand;
            if( f.isConstantField() && changedFields.contains( f.getFieldKey() ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the new formulas; a constant one that depends on string comparison sets the dependence
     * flag, and if the comparison method also changed, marks constant formulas changed and stops.
     * Without a method change the loop keeps going, but later matches only set the same flag
     * again.
     */
    private void doConstantFormulasDependOnStringComparison()
    {
        final List<FormulaFieldBase> formList = newContextDef.getFormulaFields();
        final int size = formList.size();
        FormulaFieldBase f;
        for( int i = 0 ; i < size; ++i )
        {
            f = formList.get( i );
            if( f.isDependentOnStringComparison() == false )
            {
                continue;
            }
            if( f.isConstantField() )
            {
                constantFormulasDependOnStringComparison = true;
                if( stringComparisonChanged )
                {
                    constantFormulaFieldsChanged = true;
                    break;
                }
            }
        }
    }


    /**
     * Public and callable on its own, but it reads changedFields, constantValueFieldsChanged and
     * stringComparisonChanged through isFormulaChanged, so an answer obtained before
     * checkForChanges may differ from the one recorded there.
     */
    public boolean isSavedDataSelectionChanged()
    {
        if( newContextDef.getProcessingOptions().getForceRegenSelection() )
        {
            return true;
        }

        return isFormulaChanged( currentContextDef.getSavedDataSelection(), newContextDef.getSavedDataSelection() );
    }

    /**
     * Same rules as isSavedDataSelectionChanged applied to the record selection formula; the one
     * forced selection option covers both.
     */
    public boolean isRecordSelectionChanged()
    {
        if( newContextDef.getProcessingOptions().getForceRegenSelection() )
        {
            return true;
        }
        return isFormulaChanged( currentContextDef.getRecordSelection(), newContextDef.getRecordSelection() );
    }

    /**
     * The caller passes the new formula as f1 and the old as f2; formulas are compared by digest,
     * not by their text.
     */
    private boolean hasFormulaCodeChanged( FormulaFieldBase f1, FormulaFieldBase f2 )
    {
        return ( !f2.hasSameDigest( f1.getDigest() )) ;
    }

    /**
     * Searches the new definition for formulas of the requested type that are also recurring
     * fields and list the given formula among their direct operands. Matching uses identity (==),
     * so an equal but distinct object does not match. The inner break leaves only the operand
     * loop; later formulas are still scanned but cannot reset the result.
     */
    private boolean doFormulasDependOnThisFormulaBase( IFormulaField formula
                                                       ,EvaluationType typeToSearchFor )
    {
        List<OperandField> operands;
        boolean formsDepOnExceptions = false;
        final List<FormulaFieldBase> formList = newContextDef.getFormulaFields();

        FormulaFieldBase f;
        for( int index = 0, size = formList.size(); index < size; index++ )
        {
            f = formList.get( index );
            if( f.getEvaluationType() == typeToSearchFor  && f.isRecurringField() && f != formula )
            {
                operands = f.getFormulaInfo().getOperandFields();
                for( OperandField oper : operands )
                {
                    if( oper == formula )
                    {
                        formsDepOnExceptions = true;
                        break;
                    }
                }
            }
        }

        return formsDepOnExceptions;
    }

    /**
     * Group sorts are compared position by position, so the same sorts in another order count as
     * changed, and a size difference is a change at once. A string-typed sort field records string
     * comparison dependence and, with the method changed, marks group sorting changed; an early
     * return leaves sorts after the first difference unexamined.
     */
    private void checkForGroupSortChanges()
    {
        final List<Sort> newSorts = newContextDef.getGroupSorts();
        final List<Sort> curSorts = currentContextDef.getGroupSorts();
        if( newSorts.size() == curSorts.size() )
        {
            for( int i = 0; i < newSorts.size(); ++i )
            {
                Sort s = newSorts.get( i );
                if( !s.equals( curSorts.get( i ) ) )
                {
                    groupSortChanged = true;
                    return;
                }
                if( s.getField().getBaseValueType() == ValueType.string )
                {
                    groupSortingDependsOnStringComparison = true;
                    if( stringComparisonChanged == true )
                    {
                        groupSortChanged = true;
                        return;
                    }
                }
            }
        }
        else
        {
            groupSortChanged = true;
        }
    }

    /*
     * checks for Summary Changes
     */
    private boolean checkForSummaryFieldChanges()
    {
        // Forcing regeneration skips the per-summary loop, so in that case this method leaves
        // serverAggregateFieldsChanged untouched.
        boolean summaryFieldBasesChanged = false;
        boolean summaryChanged = false;

        if( newContextDef.getProcessingOptions().getForceRegenSummaries() )
        {
            // hack to ensure summaries are calculated
            summaryChanged = true;
        }

        // First see if any summaries changed.
        END:
        if( !summaryChanged )
        {
            SummaryField curSF;
            // Summaries are matched by full name. The first new summary that is missing from the
            // current definition or differs from its match ends the search through the labelled
            // block.
            for( SummaryField newSF : newContextDef.getSummaryFields() )
            {
                curSF = currentContextDef.getSummaryField( newSF.getFullName() );
                if( curSF == null )
                {
                    summaryChanged = true;
                }
                else if( isSummaryChanged( curSF, newSF ) )
                {
                    summaryChanged = true;
                }
                // serverAggregateFieldsChanged is assigned, not raised, from this one pair: a
                // delegated summary that is new or whose operation, group level or summarized
                // field differs sets it, and any other pair clears it.
                if( summaryChanged )
                {
                    //if the summary changed check if server aggregate changed
                    serverAggregateFieldsChanged = isServerAggregatableSummaryChanged( curSF, newSF );
                    break END;
                }
            }
        }

        // If the summaries have not changed, still need to possibly invalidate summary bases because of
        // change in string comparison
        if( !summaryChanged )
        {
            // Dependence is judged from the current summaries; only when the comparison method
            // changed as well do the summaries count as changed, even though none differs on its
            // own.
            doSummariesDependOnStringCompare();
            if( summariesDependOnStringComparison &&
                stringComparisonChanged )
            {
                summaryChanged = true;
            }
        }
        summaryFieldsChanged = summaryChanged;
        return summaryFieldBasesChanged;
    }

    /**
     * Can be true only for a new summary using the delegated operation: it is then a change when
     * no current summary exists or its operation, group level or summarized field differs. For any
     * other operation the answer is false, even if the summary itself changed.
     */
    private boolean isServerAggregatableSummaryChanged(SummaryField curSF, SummaryField newSF)
    {
        boolean isDomianSummary = false;
        if( newSF.getSummaryOperation() == SummaryOperation.delegated )
        {
            isDomianSummary =  ( curSF == null )
                    || ( curSF.getSummaryOperation() != newSF.getSummaryOperation())
                    || ( curSF.getGroupLevel() != newSF.getGroupLevel())
                    || ( !EqualsUtil.areEqual( curSF.getSummarizedField(), newSF.getSummarizedField()) );
        }
        return isDomianSummary;
    }

    /**
     * Stops at the first current summary that depends on string comparison; the return value
     * mirrors the flag it sets.
     */
    private boolean doSummariesDependOnStringCompare()
    {
        for( SummaryField f : currentContextDef.getSummaryFields() )
        {
            if( f.isDependentOnStringComparison() )
            {
                summariesDependOnStringComparison = true;
                return true;
            }
        }
        return false;
    }

    /**
     * f1 is the current summary and f2 the new one. Any difference in group level, summarized
     * field, operation, operation parameter, hierarchical type or percentage setting counts; the
     * second group level for percentages is compared only when f1 is a percentage summary. A
     * different second summarized field counts too. Failing all that, a summarized or second
     * summarized field that is a formula is walked for operands whose keys are in changedFields.
     * Example: identical definitions, but the summarized formula uses a formula
     * checkFormulaForChanges recorded, giving true.
     */
    public boolean isSummaryChanged( SummaryField f1, SummaryField f2 )
    {
        boolean summaryFound = false;
        final int f2GroupLevel = f2.getGroupLevel();
        final boolean f1IsPercentageSummary = f1.isPercentageSummary();

        if( f1.getGroupLevel() != f2GroupLevel ||
            !( EqualsUtil.areEqual( f1.getSummarizedField(), f2.getSummarizedField() ) &&
            f1.getSummaryOperation() == f2.getSummaryOperation() &&
            f1.getSummaryOperationParameter() == f2.getSummaryOperationParameter() &&
            f1.getHierarchicalSummaryType() == f2.getHierarchicalSummaryType() &&
            f1IsPercentageSummary == f2.isPercentageSummary() &&
            ( !f1IsPercentageSummary ||
              f1.getSecondGroupLevelForPercentage() == f2.getSecondGroupLevelForPercentage() )))
        {
            summaryFound = true;
        }

        summaryFound |= (! EqualsUtil.areEqual( f1.getSecondSummarizedField(),  f2.getSecondSummarizedField()));
        if (!summaryFound)
        {
            final Field goField = f2.getSummarizedField();
            if (goField instanceof IFormulaField)
            {
                summaryFound = CheckForChangeInOperandFormulas( (IFormulaField)goField, changedFields);
            }
        }
        if (!summaryFound)
        {
            final Field goField = f2.getSecondSummarizedField();
            if (null != goField && goField instanceof IFormulaField)
            {
                summaryFound = CheckForChangeInOperandFormulas( (IFormulaField)goField, changedFields);
            }
        }
        return summaryFound;
    }

    /**
     * Only the current groups are examined. Each whose condition field has a string base type
     * records the dependence, and if the comparison method changed, marks grouping changed, which
     * makes the main grouping check skip its group-by-group comparison.
     */
    private void doesGroupingDependOnStringComparison()
    {
        Field f = null;
        GroupOptions gop = null;

        for( Group g : currentContextDef.getGroups() )
        {
            gop = g.getGroupOptions();
            f = gop.getConditionField();
            if( f != null &&
                f.getBaseValueType() == ValueType.string )
            {
                groupingDependsOnStringComparison = true;
                if( stringComparisonChanged )
                {
                   groupingChanged = true;
                }
            }
        }
    }

    /*
     * checks for grouping changes
     */
    private void checkForGroupingChanges( )
    {
        // When forced regeneration or string comparison dependence has already set
        // groupingChanged, the group-by-group comparison is skipped, but the refilter and refresh
        // analysis further down still runs.
        if( newContextDef.getProcessingOptions().getForceRegenGroups() )
        {
            groupingChanged = true;
        }

        doesGroupingDependOnStringComparison();
        // Server aggregates in the new definition make a structural grouping change, or a change
        // in group count, need a refresh; sort, TopN and group name changes do not use this.
        final boolean hasServerAggregates = !newContextDef.getServerAggregateFields().isEmpty();
        // Next check the grouping.
        END:
        if( !groupingChanged )
        {
            // Groups are paired by grouping level, not list position. The checks run in a fixed
            // order per group and the first hit ends the whole comparison, so this loop sets at
            // most one of the sorting, TopN and group name flags.
            if ( newContextDef.getGroups().size() == currentContextDef.getGroups().size() )
            {
                for( Group newGroup : newContextDef.getGroups() )
                {
                    // get current group options
                    final GroupOptions newGroupOptions = newGroup.getGroupOptions();
                    // Relies on the current definition having a group at the same level; equal
                    // group counts are checked just above.
                    final GroupOptions curGroupOptions = currentContextDef.getGroupFromGroupingLevel ( newGroup.getGroupLevel() ).getGroupOptions();
                    if( isGroupingChanged( curGroupOptions ,newGroupOptions )  )
                    {
                        groupingChanged = true;
                        groupChangeNeedsRefresh = hasServerAggregates;
                        break END;
                    }
                    //If there was no grouping change, we may still have changes in the sorting.
                    if ( isGroupSortOrderChanged( curGroupOptions, newGroupOptions  ) )
                    {
                        //assume it changed
                        sortingChanged = true;
                        groupingChanged = true;
                        break END;
                    }
                    if( isTopNChanged( curGroupOptions, newGroupOptions ))
                    {
                        topNChanged = true;
                        groupingChanged = true;
                        break END;
                    }
                    if( isGroupNameFormulaChanged( curGroupOptions, newGroupOptions ))
                    {
                        groupNameFormulaChanged = true;
                        groupingChanged = true;
                        break END;
                    }
                }
            }
            else
            {
                // The number of groups changed. That is a change in the grouping.
                groupingChanged = true;
                groupChangeNeedsRefresh = hasServerAggregates;
            }
        }

        // Any grouping change also marks sorting changed. The rest of this block decides the extra
        // refresh and refilter flags by comparing, in both definitions, groups that have no sort
        // order formula and can discard unspecified values.
        if( groupingChanged )
        {
            // the groupings changed so set this so we recompute the order changes.
            sortingChanged = true;
            // Groups are collected in list order; the sort below pairs them by condition instead.
            List<GroupOptions> currentSpecGroupOptions = new ArrayList<GroupOptions>( currentContextDef.getGroups().size() );

            for( Group g : currentContextDef.getGroups() )
            {
                final GroupOptions oldOpts = g.getGroupOptions();
                if( (FormulaUtils.getFormulaToEvaluate( oldOpts.getGroupSortOrderFormula() ) == null ) &&
                      oldOpts.canDiscardUnspecifiedValues() )
                {
                    currentSpecGroupOptions.add( oldOpts );
                }
            }

            List<GroupOptions> newSpecGroupOptions = new ArrayList<GroupOptions>( newContextDef.getGroups().size() );
            for( Group g : newContextDef.getGroups() )
            {
                // Despite its name, oldOpts here holds the options of a group from the new
                // definition.
                final GroupOptions oldOpts = g.getGroupOptions();
                if( (FormulaUtils.getFormulaToEvaluate( oldOpts.getGroupSortOrderFormula() ) == null ) &&
                      oldOpts.canDiscardUnspecifiedValues() )
                {
                    newSpecGroupOptions.add( oldOpts );
                }
            }
            boolean extraFilter = false;
            boolean extraRefresh = false;

            // Fewer such groups in the new definition means both a refresh and a refilter, with no
            // pairwise comparison. Example: current has two, new has one, so both extra flags are
            // set at once.
            if( currentSpecGroupOptions.size() > newSpecGroupOptions.size() )
            {
                extraRefresh = true;
                extraFilter = true;
            }
            else
            {
                // Both lists are ordered by the formula form of their condition fields so groups
                // pair up by condition rather than position; the comparator calls
                // getConditionField on every element, so each collected group must have one.
                final Comparator<GroupOptions> conditionFormComparator = new Comparator<GroupOptions>()
                {
                    public int compare( GroupOptions o1, GroupOptions o2 )
                    {
                        return o1.getConditionField().getFormulaForm().compareTo( o2.getConditionField().getFormulaForm() );
                    }
                };

                Collections.sort(currentSpecGroupOptions,conditionFormComparator);
                Collections.sort(newSpecGroupOptions,conditionFormComparator);
                // Here the new list is at least as long as the current one, and a longer one means
                // a refilter. The pairwise loop runs over the current list's length, so extra new
                // groups are not compared. Example: current one group, new two: extraFilter
                // becomes true and only the first of each sorted list is compared.
                if( currentSpecGroupOptions.size() != newSpecGroupOptions.size() )
                {
                    extraFilter = true;
                }

                for( int i = 0, size = currentSpecGroupOptions.size();i < size; ++i )
                {
                    GroupOptions opts1 = currentSpecGroupOptions.get( i );
                    GroupOptions opts2 = newSpecGroupOptions.get( i );
                    // Any difference in condition field, value ranges or group specified select
                    // formula between paired groups sets both extra flags.
                    if(  (! EqualsUtil.areEqual( opts1.getConditionField(), opts2.getConditionField() ) ) ||
                         (! EqualsUtil.areEqual( opts1.getValueRanges(), opts2.getValueRanges()     ) ) ||
                         (! EqualsUtil.areEqual( opts1.getGroupSpecifiedSelectFormula()
                                               ,opts2.getGroupSpecifiedSelectFormula() )))
                    {
                        extraRefresh = true;
                        extraFilter = true;
                    }
                }
            }

            // Compare the current sort direction with the new one: if a group switched to original order
            // from any other sorting, then we want to refresh.
            if( sortingChanged && !groupChangeNeedsRefresh && ( !extraRefresh ) )
            {
                // In order get a pointer to the old group, we have to go through the current context def.
                for( Group g : newContextDef.getGroups() )
                {
                    // sortingChanged is always true inside this block, so this scan runs whenever
                    // no refresh has been decided yet; a new group with no current group at its
                    // level is skipped.
                    final Group oldGroup = currentContextDef.getGroupFromGroupingLevel( g.getGroupLevel() );
                    if( oldGroup != null )
                    {
                        final GroupOptions oldOptions = oldGroup.getGroupOptions();
                        final GroupOptions newOptions = g.getGroupOptions();
                        if( oldOptions.getDirection() != newOptions.getDirection() &&
                            newOptions.getDirection() == SortDirection.originalOrder )
                        {
                            extraRefresh = true;
                            break;
                        }
                    }
                }
            }
            // These only raise the two group change flags; a refresh already set because of server
            // aggregates is kept.
            if( extraRefresh )
            {
                groupChangeNeedsRefresh = true;
            }
            if( extraFilter )
            {
                groupChangeNeedsRefilter = true;
            }
        }
    }

    /**
     * True if the formula to get the group names changed or no formula exists and the condition field changed.
     * @param oldOpts
     * @param newOpts
     * @return True if the group name formula( if any) has changed.
     */
    boolean isGroupNameFormulaChanged( GroupOptions oldOpts, GroupOptions newOpts )
    {
        // Both group name fields are cast to GroupNameField, so each options object must return
        // that type. When the name formulas match and no new one exists, a formula condition field
        // of the current options is walked for changed operands.
        boolean isChanged  = false;
        FormulaFieldBase old = FormulaUtils.getFormulaToEvaluate( ((GroupNameField)oldOpts.getGroupNameField()).getGroupNameFormula() );
        FormulaFieldBase newF = FormulaUtils.getFormulaToEvaluate( ((GroupNameField)newOpts.getGroupNameField()).getGroupNameFormula() );
        isChanged = isFormulaChanged( old ,newF);
        if( !isChanged &&
             ((newF == null) && oldOpts.getConditionField() != null &&
              oldOpts.getConditionField() instanceof IFormulaField ))
        {
            isChanged = CheckForChangeInOperandFormulas((IFormulaField)oldOpts.getConditionField(), changedFields );
        }
        return isChanged;
    }

    /**
     * Returns true if the group's TopN information is changed, or if the TopN value formula has changed.
     * @param opts1 The old GroupOptions
     * @param opts2 The new GroupOptions
     */
    private boolean isTopNChanged( GroupOptions opts1, GroupOptions opts2 )
    {
        // When the TopN infos compare equal, the TopN value formulas are still compared through
        // isFormulaChanged, which also looks at operands, constant values and string comparison.
        if( EqualsUtil.areEqual( opts1.getTopNInfo(),opts2.getTopNInfo() )== false )
        {
            return true;
        }
        return isTopNValueFormulaChanged( opts1, opts2 );
    }

    private boolean isTopNValueFormulaChanged( GroupOptions opts1, GroupOptions opts2 )
    {
        boolean changed = isFormulaChanged( FormulaUtils.getFormulaToEvaluate( opts1.getTopNInfo().getTopNValueFormula() )
                                            ,FormulaUtils.getFormulaToEvaluate( opts2.getTopNInfo().getTopNValueFormula() )
                                          );
        return changed;
    }

    /**
     * Returns true if the group sort order formulas differ, or if there is no new formula
     * and the sort direction differs.
     * @param opts1
     * @param opts2
     */
    private boolean isGroupSortOrderChanged( GroupOptions opts1, GroupOptions opts2 )
    {
        // Direction counts only when the formula comparison found no change and no new sort order
        // formula exists; with a new formula present, a direction difference is ignored here.
        boolean changed = false;
        FormulaFieldBase oldF = FormulaUtils.getFormulaToEvaluate( opts1.getGroupSortOrderFormula() );
        FormulaFieldBase newF = FormulaUtils.getFormulaToEvaluate( opts2.getGroupSortOrderFormula() );
        changed = isFormulaChanged( oldF, newF );

        if( !changed &&
            newF == null   )
        {
            if(  opts1.getDirection() != opts2.getDirection()  )
            {
                changed = true;
            }
        }
        return changed;
    }


    /**
     * Any change of grouping type is a change. For hierarchical grouping, judged from the current
     * options, the parent ID and instance ID fields are compared with nulls handled: both null is
     * equal, one null is a change, otherwise equals decides.
     */
    private boolean isHierarchicalGroupingChanged( GroupOptions opts1, GroupOptions opts2 )
    {
        //check if this indicates if we changed from not hierarchical to hierarchical or vice versa
        if( opts1.getGroupingType() != opts2.getGroupingType() )
        {
            return true;
        }
        if( opts1.isGroupedHierarchically() )
        {
            if( opts1.getParentIDField() != null )
            {
                if( !opts1.getParentIDField().equals( opts2.getParentIDField() ) )
                {
                    return true;
                }
            }
            else
            {
                if( opts2.getParentIDField() != null )
                {
                    return true;
                }
            }

            if( opts1.getInstanceIDField() != null )
            {
                if( !opts1.getInstanceIDField().equals( opts2.getInstanceIDField() ) )
                {
                   return true;
                }
            }
            else
            {
                // The old options have no instance ID field, so a new one is a change
                if( opts2.getInstanceIDField() != null )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Condition field, group condition, hierarchy and the not-specified name (compared ignoring
     * case) are checked first; only if all match is the group order compared, and the value range
     * names only when the group order is unchanged. Example: identical options except a renamed
     * range give true through isValueRangeNamesChanged.
     */
    boolean isGroupingChanged( GroupOptions opts1, GroupOptions opts2 )
    {
        boolean isSame = true;
        boolean isRangeNameChanged = false;
        boolean isGroupOrderChanged = false;
        isSame = EqualsUtil.areEqual( opts1.getConditionField(),opts2.getConditionField() ) &&
                 ( opts1.getGroupCondition() == opts2.getGroupCondition() ) &&
                 ( isHierarchicalGroupingChanged( opts1, opts2 ) == false ) &&
                 EqualsUtil.areEqualIgnoreCase( opts1.getNotSpecifiedName(), opts2.getNotSpecifiedName() );
        if( isSame )
        {
            isGroupOrderChanged = isGroupOrderChanged( opts1, opts2 );
            if( !isGroupOrderChanged )
            {
                isRangeNameChanged = isValueRangeNamesChanged( opts1, opts2 );
            }
            isSame = !( isGroupOrderChanged || isRangeNameChanged );
        }
        return !isSame;
    }

    /**
     * Compares the value ranges associated with each group option. If the two value ranges share the same name they are considered
     * equal.
     * @param opts1 The old GroupOptions object
     * @param opts2 The new GroupOptions object
     * @return True if the value ranges changed, false otherwise.
     */
    boolean isValueRangeNamesChanged( GroupOptions opts1, GroupOptions opts2 )
    {
        // Both lists absent is no change, exactly one absent is a change, and differing counts are
        // a change; otherwise names are compared position by position and case-sensitively.
        // Example: [Low, High] against [low, High] is a change, while the same names in the same
        // order are not, whatever else differs.
        boolean changed = false;

        ValueRangeList curRangeList = opts1.getValueRanges();
        ValueRangeList newRangeList = opts2.getValueRanges();

        int numNewRanges = 0;
        int numCurRanges = 0;

        if(( curRangeList != null ) && (newRangeList != null ))
        {
           numCurRanges = curRangeList.getNRanges();
           numNewRanges = newRangeList.getNRanges();
           if( numCurRanges != numNewRanges )
           {
               return true;
           }
           ValueRange curRange = null;
           ValueRange newRange = null;
           for( int i = 0; i < numCurRanges; ++i )
           {
               curRange =curRangeList.getNthRange( i );
               newRange = newRangeList.getNthRange( i );
               if( !curRange.getName().equals(newRange.getName())  )
               {
                   return true;
               }
           }
        }
        else if( (curRangeList != null) || (newRangeList != null ))
        {
            changed = true;
        }

        return( changed );
    }

    /**
     * Returns true if the group order formulas differ, or if there is no new formula
     * and the formula behind the old condition field changed.
     * @param opts1
     * @param opts2
     */
    private boolean isGroupOrderChanged( GroupOptions opts1, GroupOptions opts2 )
    {
        // Same structure as isGroupNameFormulaChanged, applied to the group order formula, with
        // the same fallback to the current options' condition field.
        boolean changed = false;
        FormulaFieldBase oldF = (FormulaFieldBase)FormulaUtils.getFormulaToEvaluate( opts1.getGroupOrderFormula() );
        FormulaFieldBase newF = (FormulaFieldBase)FormulaUtils.getFormulaToEvaluate( opts2.getGroupOrderFormula() );
        changed = isFormulaChanged( oldF, newF  );
        if( !changed &&
             ((newF == null) && opts1.getConditionField() != null &&
              opts1.getConditionField() instanceof IFormulaField ))
        {
            // No group order formula; check whether the formula used in the condition field has changed.
            changed = CheckForChangeInOperandFormulas((IFormulaField)opts1.getConditionField(), changedFields );
        }
        return changed;
    }

    /**
     * A refilter is needed only when the new options can discard unspecified values and
     * isGroupingChanged reports a difference.
     */
    boolean checkIfSpecifiedValueGroupChangesNeedRefilter( GroupOptions oldOpts, GroupOptions newOpts )
    {
        if( newOpts.canDiscardUnspecifiedValues() &&
            isGroupingChanged( oldOpts, newOpts ) )
        {
            return true;
        }
        return false;
    }

    /**
     * A refresh is needed when the current options could discard unspecified values and the new
     * ones cannot.
     */
    boolean checkIfSpecifiedValueGroupChangesNeedRefresh( GroupOptions oldOpts, GroupOptions newOpts )
    {
        if( oldOpts.canDiscardUnspecifiedValues() &&
            !newOpts.canDiscardUnspecifiedValues() )
        {
            return true;
        }
        return false;
    }
    /**
     * Force changes if there was a platform problem
     */
    private void checkForPlatformChanges()
    {
        // the platform check is currently disabled
        if( true )
        {
            return;
        }

        boolean containsSummmaries = summaryFieldsChanged || groupingChanged || groupSortChanged  || topNChanged || groupNameFormulaChanged;

        if(  recurringFormulaFieldsChanged || constantFormulaFieldsChanged || sortingChanged || groupingChanged || recordSelectionChanged ||
             ( containsSummmaries && (summariesDependOnStringComparison || groupSortingDependsOnStringComparison  )))
        {
            if( recurringFormulasDependOnStringComparison )
            {
                recurringFormulaFieldsChanged= true;
            }
            if( constantFormulasDependOnStringComparison )
            {
                constantFormulaFieldsChanged = true;
            }
            if (sortDependsOnStringComparison)
            {
                sortingChanged = true;
            }
            if( groupingDependsOnStringComparison )
            {
                groupingChanged = true;
                sortingChanged = true;
            }
            if( summariesDependOnStringComparison )
            {
                summaryFieldsChanged = true;
            }
            if( groupSortingDependsOnStringComparison )
            {
                groupSortChanged = true;
            }
        }
    }


    /***
     * Comparison of formula fields.
     * Returns true if they are different, false otherwise.
     * @param oldF
     * @param newF
     */
    private boolean isFormulaChanged( FormulaFieldBase oldF, FormulaFieldBase newF  )
    {
        // First a plain equality test through EqualsUtil; when the two compare equal and both are
        // present, the new formula is still tested for changed operands anywhere in its tree, for
        // direct use of changed constant value fields, and, if the old one depends on string
        // comparison, for a change of comparison method. Any hit is a change.
        boolean changed = false;
        changed = !EqualsUtil.areEqual(oldF, newF );
        if( !changed &&  oldF != null && newF != null)
        {
            changed = CheckForChangeInOperandFormulas( newF, changedFields );
            if( !changed && constantValueFieldsChanged && doesFormulaDependOnChangedConstantValueFields( newF ) )
            {
                changed = true;
            }

            if( !changed && oldF.isDependentOnStringComparison() && stringComparisonChanged )
            {
                changed = true;
            }
        }
        return changed;
    }

    private void checkForSortOrderChanges()
    {

        // When forced, or already set by the grouping check, no comparison is done and
        // sortDependsOnStringComparison stays unset.
        if( newContextDef.getProcessingOptions().getForceRegenSorting() )
        {
            sortingChanged = true;
        }

        if( !sortingChanged )
        {
            // Sort info is built for both definitions; dependence on string comparison is judged
            // from the current definition's sort fields.
            RecordSortInfo currentSortInfo = SortInfoBuilder.BuildRecordSortInfo( newContextDef, null );
            RecordSortInfo oldSortInfo = SortInfoBuilder.BuildRecordSortInfo( currentContextDef, null );
            for( SortFieldInfo sortInfo : oldSortInfo.getSortFieldInfos() )
            {
                if( sortInfo.getValueType() == ValueType.string )
                {
                    sortDependsOnStringComparison = true;
                    break;
                }
            }

           // Equality of the sort infos settles structural changes; with them equal, a method
           // change with string-typed sorts is still a change.
           if( !oldSortInfo.equals( currentSortInfo ))
           {
               sortingChanged = true;
               return;
           }

           if( stringComparisonChanged && sortDependsOnStringComparison )
           {
               sortingChanged = true;
               return;
           }

           Field sortField ;
           final List<Sort> sorts = newContextDef.getRecordSorts();
           // Finally each record sort field is tested: its own key in changedFields or, for a
           // formula, any changed operand in its tree. Example: a sort on formula F where F uses
           // constant value field K whose value changed sets sortingChanged through K.
           for( Sort sort : sorts )
           {
               sortField = sort.getField();
               if( changedFields.contains( sortField.getFieldKey() ))
               {
                   sortingChanged = true;
                   break;
               }
               if( sortField instanceof IFormulaField )
               {
                   if( CheckForChangeInOperandFormulas( (IFormulaField)sortField, changedFields ) == true  )
                   {
                       sortingChanged = true;
                       break;
                   }
               }
           }
        }
    }

    /**
     *Checks if the presence or the values of any record alert has changed.
     * Indicates that the context must be refreshed if it has
     */
    private void checkForRecordAlertsChanges()
    {
        // Alerts are compared position by position, so reordering counts as a change, and
        // differing counts are a change. Names ignore case, condition and message formulas go
        // through hasFormulaChanged, and default messages through EqualsUtil. Example: current
        // [A], new [a] with the same formulas and message is no change.
        recordAlertsChanged = false;
        final List<RecordAlert> currAlerts = currentContextDef.getRecordAlerts();
        final List<RecordAlert> newAlerts = newContextDef.getRecordAlerts();
        if( currAlerts.isEmpty() && newAlerts.isEmpty() )
        {
            recordAlertsChanged = false;
        }
        else if( currAlerts.size() == newAlerts.size() )
        {
            RecordAlert curAlert;
            RecordAlert newAlert;
            for( int i = 0, size = newAlerts.size(); i< size; ++i )
            {
                newAlert = newAlerts.get( i );
                curAlert = currAlerts.get( i );
                if( !newAlert.getName().equalsIgnoreCase( curAlert.getName() ) ||
                    hasFormulaChanged( curAlert.getConditionFormula(), newAlert.getConditionFormula() ) ||
                    hasFormulaChanged( curAlert.getMessageFormula(), newAlert.getMessageFormula() ) ||
                    (!EqualsUtil.areEqual( curAlert.getDefaultMessage(), newAlert.getDefaultMessage() )))
                {
                    recordAlertsChanged = true;
                    break;
                }
            }
        }
        else
        {
            recordAlertsChanged = true;
        }
    }

    private void checkForDataReceiverFactoriesChanges()
    {
        // No factories, an empty collection, or the very same collection object as the current
        // definition means nothing to do; otherwise only groupingChanged is raised, since the
        // grouping check has already run.
        final DataReceiverFactoryCollection dataReceiverFactories = newContextDef.getDataReceiverFactories();
        if ( ( dataReceiverFactories == null ) || !dataReceiverFactories.hasAnyDataReceiverFactories() ||
             ( dataReceiverFactories == currentContextDef.getDataReceiverFactories() ))
        {
            return;
        }
        if ( logger.isInfoEnabled() )
        {
            logger.info( "Need invalidate totaller, there are data receiver factories in the plan." );
        }

        groupingChanged = true;
    }

}
