package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.ISort;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.reportdefinition.ConditionalGroupSortFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.TopNGroupInfo;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.TemporarySummaryField;
import com.dranetor.reports.totaller.totaller90.ConditionFieldValueComparator;
import com.dranetor.reports.totaller.totaller90.ConditionValueSubtotallerComparator;
import com.dranetor.reports.totaller.totaller90.PrintTimeRecordNComparator;
import com.dranetor.reports.totaller.totaller90.SummaryValueComparator;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.ReportSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * {@link TotallerInfo} for cross-tab totals.
 *
 */
public class CrossTabTotallerInfo extends TotallerInfo
{
    /**
     * Per-level summary fields for the row totals matrix, read by getSummaryFieldListForNthLevel
     * when isRowTotals is true; built beside the inherited summaryMatrix in initialize.
     */
    private SummaryFieldMatrix summaryMatrix2 = null;
    
    /**
     * Instances are made only through the two factory methods, which run initialize with the
     * cross tab and then the inherited initialize(), which builds the calculation plan, in that order.
     */
    private CrossTabTotallerInfo()
    {
    }

    /**
     * Creates a row totals description based on <code>crossTabObject</code>
     * @return {@link TotallerInfo}
     * @throws TotallerException
     */
    public static TotallerInfo NewCrossTabRowTotallerInfo(
        CrossTabObject crossTabObject,
        IReportDefinition reportDefinition,
        IRow dps)
    throws TotallerException
    {
        CrossTabTotallerInfo result = new CrossTabTotallerInfo();
        // initialize must run before the inherited initialize(), because it fills the level count,
        // the summary matrices and the group subtotals that the second step works on.
        result.initialize(reportDefinition, crossTabObject, /*isRowTotals=*/true, dps);
        result.initialize();
        return result;
    }

    /**
     * Creates a column totals description based on <code>crossTabObject</code>
     * @return {@link TotallerInfo}
     * @throws TotallerException
     */
    public static TotallerInfo NewCrossTabColumnTotallerInfo(
            CrossTabObject crossTabObject,
            IReportDefinition reportDefinition,
            IRow dps)
        throws TotallerException
    {
        CrossTabTotallerInfo result = new CrossTabTotallerInfo();
        result.initialize(reportDefinition, crossTabObject, /*isRowTotals=*/false, dps);
        result.initialize();
        return result;
    }


    /**
     * Returns the summary fields of the given subtotal level
     * @param level subtotal level (0 = grand, 1 = first group, ...)
     * @param isRowTotals whether the row totals matrix is used
     * @return {@link ArrayList}
     */
    public ArrayList<IAdvancedSummaryField> getSummaryFieldListForNthLevel(int level, boolean isRowTotals) {
        // Row totals read the second matrix; column totals read the inherited summary fields for
        // the same level.
        if ( isRowTotals ) {
            return summaryMatrix2.getFields(level);
        } else {
            return getSummaryFields(level);
        }
    }

    /**
     * Initializes the {@link TotallerInfo} object with the information contained in the
     * cross-tab totallers object
     */
    private void initialize( 
            IReportDefinition reportDefinition,
            CrossTabObject xtotals,
            boolean rowTotals,
            IRow dps)
    {
        keepsOrder = false;
        simpleGrouping = false;
        topNLevel = -1;
        linkPredecessors = true;
        receiverFactories = null;
        level = 0;
        subtotalEnabled = false;
        discardConditionValues = false;
        comparator = reportDefinition.getStringComparator();
        conditionComparator = new ConditionFieldValueComparator(comparator);
		conditionSubtotaller = new ConditionValueSubtotallerComparator(comparator);
        summaryValueComparator = new SummaryValueComparator();
        printTimeComparator = new PrintTimeRecordNComparator();
        // The report options that the base class reads through the context processing options
        // (grouped) and the processing options (strict mode).
        collated = reportDefinition.getReportOptions().getConvertOtherNullsToDefault();
        processingTryOption =
            reportDefinition.getReportOptions().getDoAsyncQuery();
        locale = reportDefinition.getLocale() ;
        
        if ( rowTotals ) { 
            // Row totals nest the column groups inside the row groups, plus one grand level; for
            // example, 2 row groups and 3 column groups give 6 levels.
            levelCount = xtotals.getRowGroupCount() + xtotals.getColumnGroupCount() + 1; 
        } else { 
            // Column totals only cover the column groups plus the grand level; for example, 3
            // column groups give 4 levels.
            levelCount = xtotals.getColumnGroupCount() + 1;
        }
        summaryMatrix = new SummaryFieldMatrix(levelCount);
        summaryMatrix2 = new SummaryFieldMatrix(levelCount, true);
        // Keyed by identity, so lookups in collectSortFields must pass the very field object
        // returned by the grid definition.
        IdentityHashMap<IAdvancedSummaryField, IAdvancedSummaryField> origToTemp =
            new IdentityHashMap<IAdvancedSummaryField, IAdvancedSummaryField>(xtotals.getGridDefinition().getSummaryCount());
        
        CrossTabDefinition crossTabSummaries = xtotals.getGridDefinition();
        int summaryCount = crossTabSummaries.getSummaryCount();
        for ( int i = 0; i < summaryCount; ++i ) {
            IAdvancedSummaryField summary = (IAdvancedSummaryField)crossTabSummaries.getSummaryField(i);

            // The temporary field takes the same summarized field and operation but does not
            // depend on another summary; sorts on the original are redirected to it through
            // origToTemp.
            if (summary.isSecondaryGroupLevelEnabled()) {
                // Replace  summary field that depends on another summary field with one that doesn't
                IAdvancedSummaryField tempSummary = new TemporarySummaryField(summary, summary.getOperation(),
                        summary.getSummarizedField(), 0, false);
                origToTemp.put(summary, tempSummary);
                summary = tempSummary;
            }

            if ( rowTotals ) {
                for ( int level = 0; level < levelCount; ++level ) {
                    summaryMatrix2.addField(level,summary);
                    summaryMatrix.addField(level,summary);
                }
            } else {
                // Column totals leave level 0, the grand total, with no summary fields, so the
                // root subtotal built below gets an empty list.
                for ( int level = 1; level < levelCount; ++level ) {
                    summaryMatrix2.addField(level,summary);
                    summaryMatrix.addField(level,summary);
                }
            }
        }

        // Grand total
        rootSubtotal =
            ReportSubtotalInfo.create(
                comparator,
                summaryMatrix.getInfos(0),
                this);
        // Subtotals start disabled here, and the group subtotals below do the same.
        rootSubtotal.setEnabled(false);
        
        // Group totals
        int rowGroupCount = xtotals.getRowGroupCount();
        // Groups are numbered row groups first, then column groups; for example, 2 row groups and
        // 3 column groups give indices 0 to 4.
        int totalGroupCount = xtotals.getRowGroupCount() + xtotals.getColumnGroupCount();

        for ( int i = 0; i < totalGroupCount; ++i ) {
        	// Evaluate Top/Bottom N group sorting.
        	IGroupOptions gOption = resolveGroupOptions( xtotals.getGroupOptions(i), dps);
        	if( gOption.isAscending() )
        	{
        		this.groupOptions.add( gOption );
        	}
        		
            ArrayList<ISort> sortFields = new ArrayList<ISort>();
            // Summary sorts are collected only for row groups in row totals; column groups never
            // get sort fields.
            if ( rowTotals && i < rowGroupCount ) {
            	collectSortFields(gOption, xtotals, origToTemp, sortFields);
            	if ( sortFields.size() > 0 ) {
            		hasSorts = true;
            	}
            }
            
            // Column totals skip the row groups.
            int subtotalLevel = rowTotals ? i : i - rowGroupCount;
            if (subtotalLevel < 0) continue;
            
             // Level 0 is the grand total, so a group's subtotal level is one past its position.
             GroupSubtotalInfo subtotalInfo =
                 GroupSubtotalInfo.create(
                 comparator,
                 subtotalLevel + 1,
                 gOption,
                 summaryMatrix.getInfos(subtotalLevel + 1),
                 sortFields,
                 null,
                 null,
                 this );
            subtotalInfo.setEnabled(false);
            this.groupSubtotals.add(subtotalInfo);
        }
    }


	/**
	 * Evaluates group options including Top N conditional formula fields values.
	 * @param gOptions group options to evaluate
	 * @param dps row used to evaluate the condition formulas
	 * @return 	GroupOptions with Top N information evaluated
	 */
	private static IGroupOptions resolveGroupOptions(IGroupOptions gOptions, IRow dps) {
		IGroupOptions returnGroupOption = gOptions;
		CrystalValue topNCondVal = null;
		// The sort direction condition is stored as topNCond, and the Top N condition as
		// bottomNCond.
		ConditionalGroupSortFormulaFieldDefinition topNCond = gOptions.getConditionalSortField();
		if(topNCond != null){
			topNCondVal = dps.getValue(topNCond);			
		}
		CrystalValue bottomNCondVal = null;
		ConditionalGroupSortFormulaFieldDefinition bottomNCond = gOptions.getSecondaryConditionalSortField();
		if(bottomNCond != null){
			bottomNCondVal = dps.getValue(bottomNCond);
		}
		
		// Options are copied only when a condition has a value; otherwise the caller's object is
		// returned unchanged.
		if(topNCondVal != null || bottomNCondVal != null)
		{
			
			// Duplicate GroupOption without Top N information.
			GroupOptions templateGroupOption =(GroupOptions) gOptions;
			GroupOptions newGroupOption = new GroupOptions(templateGroupOption);
			
			
			// Evaluate Top N information
			if( bottomNCondVal != null )
			{
				TopNGroupInfo toBNinfo = 
					new TopNGroupInfo(templateGroupOption.getTopNInfo(), templateGroupOption.getReportDefinition());
				// Bottom N Percent
				if( templateGroupOption.isTopNPercentage() )
				{
					// The formula result is taken as a NumberValue; any other value type fails the
					// cast.
					toBNinfo.setTopPercentage( ((NumberValue)bottomNCondVal).getDouble() );
				}
				// Top N or Bottom N
				else
				{
					// A count is truncated from the long value to int.
					toBNinfo.setTopNCount( (int)((NumberValue)bottomNCondVal).getLong() );
				}
				// The condition is cleared so the evaluated value is not computed again.
				toBNinfo.setTopNValueFormula( (ConditionalGroupSortFormulaFieldDefinition) null );
				newGroupOption.setTopNInfo(toBNinfo);
			}
			if( topNCondVal != null )
			{
				newGroupOption.setGroupSortOrderFormula( (ConditionalGroupSortFormulaFieldDefinition) null );
				// Evaluate sort direction information as well.
				CrystalAssert.ASSERT(topNCondVal instanceof NumberValue);
				int sortDirection = (int)((NumberValue)topNCondVal).getLong();
				// Only 0, 1 and 2 are taken as sort directions; any other number falls back to the
				// template's direction.
				if( sortDirection >= 3 || sortDirection < 0 )
				{
					// invalid value, use the template's sort direction
					sortDirection = templateGroupOption.getSortDirection().value();						
				}
				newGroupOption.setSortDirection( SortDirection.fromInt(sortDirection) );
			}
			// return created group option
			returnGroupOption =  newGroupOption;
		}
		return returnGroupOption;
	}

	  
	/**
	 * Collects the summary sort fields of the group options
	 * 
	 * @param gOption group options
	 * @param crossTabObject crossTabObject
	 * @param origToTemp original summary field to its temporary replacement
	 * @param sortFields collector of sorting fields
	 */
	private static void collectSortFields(
			IGroupOptions gOption,
			CrossTabObject crossTabObject,
			Map<IAdvancedSummaryField, IAdvancedSummaryField> origToTemp,
			ArrayList<ISort> sortFields) {
		IntegerPairArray fieldsToSortBy = gOption.getGroupIndexPairs();
		int fieldsToSortCount = fieldsToSortBy.size();
		for ( int i = 0; i < fieldsToSortCount; ++i ) {
		    IAdvancedSummaryField field =
		        (IAdvancedSummaryField)crossTabObject.getSummaryField(fieldsToSortBy.getSecond(i));
		    if (field.isSecondaryGroupLevelEnabled()) {
		        // Use replacement field for field that doesn't depend on other summary field
		        field = origToTemp.get(field);
		        assert field != null;
		    }
			final IAdvancedSummaryField finalField = field;
			final SortDirection direction = 
				fieldsToSortBy.getFirst(i) == 1 ?
					SortDirection.descendingOrder :
					SortDirection.ascendingOrder;
			// Captures final copies so every sort keeps its own field and direction.
			sortFields.add( new ISort()
				{
					@Override
					public IField getField()
					{
						return finalField;
					}
			
					@Override
					public SortDirection getSortDirection()
					{
						return direction;
					}
				});
		}
	}   
    
    @Override
    public boolean needToKeepConditionFieldValues()
    {
        // Cross-tab totals always keep condition field values.
        return true;
    }

}
