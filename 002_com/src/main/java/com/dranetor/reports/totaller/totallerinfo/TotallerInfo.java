package com.dranetor.reports.totaller.totallerinfo;

import com.torvevia.reports.datainterface.IFetchAggregateValue;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.torvevia.reports.dpom.IGroupOptions;
import com.torvevia.reports.dpom.ITopNGroupInfo;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.processingplan.CachedFormulaField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.ProcessingOptions;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.SummaryDependency;
import com.dranetor.reports.totaller.summaries.SummaryInfo;
import com.dranetor.reports.totaller.summaries.TemporarySummaryField;
import com.dranetor.reports.totaller.totaller90.GroupNameComparator;
import com.dranetor.reports.totaller.totaller90.PrintTimeRecordNComparator;
import com.dranetor.reports.totaller.totaller90.SummaryValueComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class TotallerInfo
{

  public boolean needConvertDatabaseNullsToDefault()
  {
    return this.needConvertDatabaseNullsToDefault;
  }

  /**
   * Needs the factory collection. Unlike the getters below, there is no null check, so this must
   * be called before releaseDataReceiverFactories.
   */
  public int getGroupLevel(IDataReceiverFactory drf)
  {
    return this.dataReceiverFactories.getGroupLevel(drf);
  }

  public Collection<IDataReceiverFactory> getDataReceiverFactories()
  {
    return (this.dataReceiverFactories!=null)?this.dataReceiverFactories.getDataReceiverFactories():null;
  }
  public List<IDataReceiverFactory> getDataReceiverFactories(int level)
  {
    return (this.dataReceiverFactories!=null)?this.dataReceiverFactories.getDataReceiverFactories(level):null;
  }
  /**
   * After release, both getDataReceiverFactories overloads return null.
   */
  public void releaseDataReceiverFactories()
  {
    if ( this.dataReceiverFactories != null )
    {
      this.dataReceiverFactories = null;
    }
  }

  /**
   * Every SummaryInfo created here is added to summaryInfoList and takes the current
   * canCompleteSummaries() value. Because of that, blCanCompleteSummaries has to be settled before
   * any summaries are created.
   */
  SummaryInfo createSummaryInfo( int groupLevel,
                                 IAdvancedSummaryField asf,
                                 boolean evaluateOncePerGroup,
                                 Comparator<String> stringComparator )
  {
    SummaryInfo si = SummaryInfo.NewSummaryInfo( asf, evaluateOncePerGroup, stringComparator, groupLevel, canCompleteSummaries() );
    this.summaryInfoList.add( si );
    return si;
  }

  protected int nGroupLevelsTotal = 0;
  protected SubtotalInfo reportSubtotalInfo;
  protected ArrayList<GroupSubtotalInfo> groupSubtotalInfoList = new ArrayList<GroupSubtotalInfo>(0);
  protected boolean hasGroupSorting = false;
  protected TotallerInfo.SummaryFieldMatrix allSummaryFieldMatrix = null;
  protected TotallerInfo.SummaryFieldMatrix summaryFieldMatrix;
  /** /brief  We have the summary fields computed already on the server */
  protected boolean useSummariesPushedToServer = false;
  /**
   * /brief True if (all of) the summaries should be calculated using backpropagation
   */
  protected boolean calculateSummariesUsingBackPropagation = true;
  /**
  * /brief The first group level which needs to be updated
  */
  protected int firstLevelToUpdateSummaries = 0;
  /**
   * -1 if there is no group containing Top N /Top N %/Bottom N/Bottom N %
   */
  protected int innermostLevelDiscardingOthers = -1;
  protected boolean bIncludeDiscardedOthersInSummaryCalculation = false;

  protected SummaryValueComparator summaryValueComparator = null;
  protected PrintTimeRecordNComparator printTimeRecordNComparator = null;
  protected Comparator<String> stringComparator = null;
  protected static final Logger logger = Logger.getLogger("com.dranetor.reports.totaller.totallerinfo.TotallerInfo");

  protected Locale locale = null;

  protected boolean needConvertOtherNullToDefault = false;
  protected boolean needConvertDatabaseNullsToDefault;
  /**
   * Can totaller use temporary file to spill memory
   * @see TotallerInfo.canSpillTotallerInProgress()
   */
  protected boolean bCanSpillTotallerInProgress = false;
  protected boolean bCleanupUponNoMoreRecords = true;

  /**
   * blCanCompleteSummaries is false if there is a grouping hierarchically or group with Top n
   * In that cases it can't calculate partial summaries if it has not finished the update of records
   * for that group, so it needs to be able to remove inmediately record after it has updated
   * them in total.
   * For that, we need to keep leaf values from conditions fields in the record
   * But if there is no hierachical grouping or group without top n, this is not necessary
   * Performance matters.
   */
  protected boolean blCanCompleteSummaries = true;

  private GroupNameComparator groupNameComparator = null;

  /**
   * List of SummaryInfos stored for report & group subtotals
   * 
   */
  private ArrayList<SummaryInfo> summaryInfoList = new ArrayList<SummaryInfo>(0);

  protected DataReceiverFactoryCollection dataReceiverFactories = null;
  private boolean containsCachedGroupNameFormulaFields = false;

  /**
   * List of unspecified value Groups
   * <BR> This is of type List<IGroupOptions>
   */
  protected List<IGroupOptions> unspecifiedValueGroups = new LinkedList();

  static protected final CrystalValue[] EMPTY_CRYSTALVALUE_ARRAY = new CrystalValue[0];

  /**
   * Search for a good source for back propagation.
   * Find the innermost group containing si and its parents where there is a summary 
   * which makes it possible to update si in one instance 
   * @return good back propagation source for si or null if not found
   */
   private static SummaryInfo SearchForBackPropagationSource( SummaryInfo si, List<SummaryInfo> summaryInfoList )
   {
      // The best back propagation source is the innermost group
      // such that back propagation is possible for that source and for all parents of 
      // that source
      int groupLevel = si.getGroupLevel();  
  
      // Picks the candidate with the lowest group level that is still strictly greater than si's
      // level. For example, with si at level 1 and same-kind candidates at levels 3 and 2, level 2
      // is chosen. On a tie at the same level, the first one in the list is kept.
      SummaryInfo backPropagationSourceSummaryInfo = null;    // null if no back propagation source found
      int backPropagationSourceGroupLevel = -1;               // group for back propagation source
       
      for ( SummaryInfo si2 : summaryInfoList )
      {
         if ( si2 == si )
         {
            continue;
         }
          
         // Skip transient summaries used for intermediary calculation
         if ( si2.isEvaluateOncePerGroup() ) 
         {
            continue;
         }
         
         // o only the parent groups need be considered
         // o if this source is not in a parent group of si, continue
         int groupLevel2 = si2.getGroupLevel();
         // Sources at si's own level or below it are never used.
         if ( groupLevel2 <= groupLevel ) 
         {
            continue;
         }
              
         // o if already found a better source, continue
         if (( backPropagationSourceSummaryInfo != null ) &&
             ( groupLevel2 >= backPropagationSourceGroupLevel ))
         {
            // Only a strictly lower level replaces the current best, so earlier entries win ties.
            continue;
         }
          
         // Optimization: if back propagation will give me exactly the same value as
         // the straight fetch, why do both?
         if ( !SummaryInfo.AreTwoSummariesTheSameKind( si, si2 ) ) 
         {
            continue;
         }     
      
         // This is currently the best back propagation source
         backPropagationSourceSummaryInfo = si2;
         backPropagationSourceGroupLevel = groupLevel2;
      }

      return backPropagationSourceSummaryInfo;
   }
   
   /**
    * Returns the first summary matching every key, or null. The match is by reference identity on
    * the summarized field and on the operation.
    */
   private static SummaryInfo SearchForSummary( List<SummaryInfo> summaryInfoList,
                                                IField summarizedField,
                                                boolean evaluateOncePerGroup,
                                                SummaryOperation operation, 
                                                HierarchicalSummaryType hierarchicalSummaryType,
                                                int groupLevel,
                                                boolean bCalculateMissingValueWithText )
   {
      for ( SummaryInfo si : summaryInfoList )
      {
         // When bCalculateMissingValueWithText is true, percentage summaries never match.
         if ((si.getGroupLevel() != groupLevel) ||
             (si.getSummarizedField() != summarizedField) ||
             (si.getSummaryOperation() != operation ) ||
             (si.getSummaryField().getHierarchicalSummaryType() != hierarchicalSummaryType ) ||
             (si.isEvaluateOncePerGroup() != evaluateOncePerGroup) ||
             (bCalculateMissingValueWithText && si.getSummaryField().isPercentageSummary() ))
         {
            continue;
         }
           
         return si;
      }

      return null;
   }
   
   /**
    * Same as SearchForSummary, but with the operation fixed to sortedValues and percentage
    * summaries not excluded.
    */
   private static SummaryInfo SearchForSortedValuesSummary( List<SummaryInfo> summaryInfoList,
                                                IField summarizedField,
                                                boolean evaluateOncePerGroup,
                                                HierarchicalSummaryType hierarchicalSummaryType,
                                                int groupLevel )
   {
      for ( SummaryInfo si : summaryInfoList )
      {
         if ((si.getGroupLevel() != groupLevel) ||
             (si.getSummarizedField() != summarizedField) ||
             (si.getSummaryOperation() != SummaryOperation.sortedValues ) ||
             (si.isEvaluateOncePerGroup() != evaluateOncePerGroup) ||
             (si.getSummaryField().getHierarchicalSummaryType() != hierarchicalSummaryType ))
         {
            continue;
         }
           
         return si;
      }

      return null;
   }

   /**
    * Walks the dependency graph downward from a summary to its dependants, recursively. A summary
    * with several dependees can be visited once per path. For that reason, a simple method is
    * written only over uninitialized, while a complex method always overwrites. So complex wins no
    * matter which order the paths arrive in.
    */
   private static void SetSummaryCalculationMethod( SummaryInfo si )
   {
      int nDependees = si.getNDependees();
      // A summary with no dependees is computed straight from detail records.
      if ( nDependees == 0 )
      {
         si.setCalculationMethod( SummaryInfo.SummaryCalculationMethod.detail );
      }
      
      else 
      {
         for ( int i=0; i < nDependees; i++ ) 
         {
            SummaryDependency dependency = si.getNthDependee(i);
            SummaryInfo.SummaryCalculationMethod otherCalculationMethod = dependency.dependee.getCalculationMethod();
         
            //////////////////
            // BACK PROPAGATE FROM HERE
            
            if ( dependency.instanceRelation == SummaryDependency.InstanceRelation.GroupInstances )
            {
               // No point backpropagating to a different summary
               // than what this summary summarizes 
               if ( nDependees != 1 ) 
               {
                  // A GroupInstances relation is only ever created by
                  // setupCalculationWithBackpropagation, and only for a summary with at most one
                  // dependee.
                  throw new IllegalStateException("Programming error, incorrect dependency relation!" );
               }

               // Dependees are processed before their dependants, because the recursion starts
               // from summaries with no dependees.
               if ( otherCalculationMethod == SummaryInfo.SummaryCalculationMethod.uninitialized ) 
               {
                  throw new IllegalStateException("Programming error, dependee's calculation method should have set at this point!" );
               }
            
               // If the source is computed cheaply, pushing it is simple. A complex source makes
               // this a complex push.
               if ( otherCalculationMethod.isDetailOrSimplePush() )
               {
                  if ( si.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.uninitialized )
                  {
                     si.setCalculationMethod( SummaryInfo.SummaryCalculationMethod.simplePush );
                  }
               }
               else
               {
                  si.setCalculationMethod( SummaryInfo.SummaryCalculationMethod.complexPush );
               }        
            }
            
            //////////////
            // FETCH FROM ONE OF THE RECORDS IN THE CURRENT GROUP

            else if ( dependency.instanceRelation == SummaryDependency.InstanceRelation.OneInstance ) 
            {
               // Retrieve info from a group instance when it is about to go
               // It will be necessary to wait until that instance has received 
               // the info
               // Fetch cost, should be minimized.
               
               if ( otherCalculationMethod != SummaryInfo.SummaryCalculationMethod.uninitialized )
               {
                  // A dependee that is still uninitialized is skipped for now. This summary is
                  // visited again through that dependee once it is set.
                  if ( otherCalculationMethod.isDetailOrSimplePush() )
                  {
                     // We are fetching one instance, therefore fetching the detail is as expensive,
                     // so if the 'other' summary is cheaply calculated then calculating
                     // the dependant summary in the same fashion is also cheap
                     if ( si.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.uninitialized )
                     {
                        si.setCalculationMethod( SummaryInfo.SummaryCalculationMethod.simpleFetch );
                     }                  
                  }
                  else 
                  {
                     // Any one complex dependee makes this a complex fetch, even if a simple fetch
                     // was set on an earlier visit.
                     si.setCalculationMethod( SummaryInfo.SummaryCalculationMethod.complexFetch );
                  }
               }
            }
         }
      }

      /////////////////////////////////////////////
      // Recursively process the summaries above...

      int nDependants = si.getNDependants();
      // Recursion depth equals the longest dependency chain.
      for ( int i=0; i < nDependants; i++ )
      {
         SummaryDependency subDepend = si.getNthDependant(i);
         SummaryInfo subSummary = subDepend.dependant;
         
         SetSummaryCalculationMethod(subSummary);
      }
   }

   /**
    * Can si be calculated using backpropagation?
    * Only summaries that are not evaluated once per group and that have no dependee,
    * or a single dependee on group instances, qualify.
    */
   private static boolean CanSummaryBeCalculatedWithBackpropagation( SummaryInfo si )
   {
      if ( si.isEvaluateOncePerGroup() )
      {
         return false;
      }

      int nDependees = si.getNDependees();
      
      // 1. Cannot back propagate two summaries at a time from two different levels.
      if ( nDependees > 1 ) 
      {
         return false;
      }

      // No dependees, works great
      if ( nDependees == 0 )
      {
         return true;
      }
      
      SummaryDependency depend = si.getNthDependee(0);
      if ( depend.instanceRelation == SummaryDependency.InstanceRelation.GroupInstances )
      {
         // if the one summary I depend on is a grouped summary, then obviously I'm ok 
         // since I must be the sum of the parts
         return true;
      }
      
      // 2. If I depend on ONE instance in the current group, 
      // I can't be backpropagated.
      
      return false;
   }
   
   /**
    * Records the relation on both ends. The source lists si as a dependant, and si lists the
    * source as a dependee.
    */
   private static void SetupDependencyRelation( 
                           SummaryInfo backPropagationSource, 
                           SummaryInfo si, 
                           SummaryDependency.InstanceRelation instanceRelation,
                           SummaryDependency.ContentRelation contentRelation )
   {
      SummaryDependency depend = new SummaryDependency( backPropagationSource,
                                                        si,
                                                        instanceRelation,
                                                        contentRelation );
      backPropagationSource.addDependant( depend );
      si.addDependee( depend );
   }   

   /**
    * A percentage summary depends on two plain summaries of the same field and operation: one at
    * its second group level and one at its own level. Each is a OneInstance, value-only
    * dependency. A missing partner is created as a temporary summary in the subtotal info for that
    * level.
    */
   private void setupPlanForPercentageSummary() throws DataProcessingException
   {
      int nSummaries = this.summaryInfoList.size();
      // The count is read once. Temporary summaries appended while the loop runs are not visited
      // by this loop.
      for ( int i=0; i < nSummaries; i++ ) 
      {
         SummaryInfo si = this.summaryInfoList.get(i);
         if ( si.getSummaryField().isPercentageSummary() )
         {
            IAdvancedSummaryField asf = si.getSummaryField();

            final IField        summarizedField = asf.getSummarizedField();
            final SummaryOperation summaryOperation = asf.getSummaryOperation();
            final HierarchicalSummaryType htype1 = si.getSummaryField().getHierarchicalSummaryType();
            final HierarchicalSummaryType htype2 = si.getSummaryField().getHierarchicalSummaryType();
            final boolean evaluateOncePerGroup = si.isEvaluateOncePerGroup();

            int groupLevel2 = asf.getSecondGroupLevelForPercentage();

            // Passing true stops another percentage summary from being taken as the partner.
            SummaryInfo other1 = SearchForSummary( this.summaryInfoList,
                                                   summarizedField,
                                                   evaluateOncePerGroup,
                                                   summaryOperation,
                                                   htype1,
                                                   groupLevel2,
                                                   true );
            if ( other1 == null )
            {
               // No summary for 0,l2 relationship found, make one
                
               TemporarySummaryField sf = new TemporarySummaryField( asf,
                     asf.getSummaryOperation(),
                     groupLevel2,
                     0,
                     false );
                
               // and in the correct subtotal object...
               other1 = this.getSubtotalInfo( groupLevel2 ).createSummaryInfo( sf, evaluateOncePerGroup, si.fetchStringComparator() );
            }        

            int groupLevel1 = si.getGroupLevel();

            SummaryInfo other2 = SearchForSummary( this.summaryInfoList,
                                                   summarizedField,
                                                   evaluateOncePerGroup,
                                                   summaryOperation,
                                                   htype2,
                                                   groupLevel1,
                                                   true );
            if ( other2 == null )
            {
               // No summary for l1,0 relationship found, make one
                
               TemporarySummaryField sf = new TemporarySummaryField( asf,
                     asf.getSummaryOperation(),
                     groupLevel1,
                     0,
                     false );
                
               // and in the correct subtotal object...
               other2 = this.getSubtotalInfo( groupLevel1 ).createSummaryInfo( sf, evaluateOncePerGroup, si.fetchStringComparator() );
            }        
            
            // With two dependees, the percentage summary cannot be backpropagated later.
            SetupDependencyRelation( other1, si, 
                                     SummaryDependency.InstanceRelation.OneInstance, 
                                     SummaryDependency.ContentRelation.ValueOnly );
            
            SetupDependencyRelation( other2, si, 
                                     SummaryDependency.InstanceRelation.OneInstance, 
                                     SummaryDependency.ContentRelation.ValueOnly );
         }
      }
   }

   /**
    * Statistics that need ordered values (nth most frequent, mode, percentile, median, nth
    * largest, nth smallest) depend on a sortedValues summary. It has the same field, hierarchical
    * type, level and once-per-group flag. If none exists, a temporary one is created.
    */
   private void setupCalculationWithSortedValuesSummary() throws DataProcessingException
   {
      int nSummaries = this.summaryInfoList.size();
      // The count is read once, so temporary sortedValues summaries added below are not revisited.
      for ( int i=0; i < nSummaries; i++ ) 
      {
         SummaryInfo si = this.summaryInfoList.get(i);
         if ( !si.getSummaryField().isPercentageSummary() )
         {
            final IField        summarizedField = si.getSummarizedField();
            final SummaryOperation summaryOperation = si.getSummaryOperation();
            final HierarchicalSummaryType htype = si.getSummaryField().getHierarchicalSummaryType();
            final int groupLevel = si.getGroupLevel();
            final boolean evaluateOncePerGroup = si.isEvaluateOncePerGroup();
            if ( summaryOperation == SummaryOperation.nthMostFrequent
                  || summaryOperation == SummaryOperation.mode
                  || summaryOperation == SummaryOperation.percentile
                  || summaryOperation == SummaryOperation.median
                  || summaryOperation == SummaryOperation.nthLargest
                  || summaryOperation == SummaryOperation.nthSmallest )
            {
               // a sorted values summary is needed to calculate the
               // statistics
               SummaryInfo other = SearchForSortedValuesSummary( this.summaryInfoList,
                                                                 summarizedField,
                                                                 evaluateOncePerGroup,
                                                                 htype,
                                                                 groupLevel );
               if ( other == null )
               {
                  IAdvancedSummaryField asf = si.getSummaryField();
                  // No sorted summary found
                  // Create a temporary one
                  
                  TemporarySummaryField sf = new TemporarySummaryField( asf,
                                                        SummaryOperation.sortedValues, 
                                                        asf.getGroupLevel(), 
                                                        0,
                                                        false );

                  // and in the correct subtotal object...
                  other = this.getSubtotalInfo( groupLevel ).createSummaryInfo( sf, evaluateOncePerGroup, si.fetchStringComparator() );
               }
               // This OneInstance dependee later rules the summary out of backpropagation.
               SetupDependencyRelation( other, si, 
                     SummaryDependency.InstanceRelation.OneInstance, 
                     SummaryDependency.ContentRelation.ValueOnly );
            }
      
         } 
      }
   }
   
   /**
    * Links each eligible summary to its best same-kind source, but only when backpropagation is
    * enabled. The source gains a dependant, not a dependee, so its own eligibility is unchanged.
    */
   private void setupCalculationWithBackpropagation()
   {
      int nSummaries = this.summaryInfoList.size();
      for ( int i=0; i < nSummaries; i++ )
      {
         SummaryInfo si = this.summaryInfoList.get(i);
         
         if ( CanSummaryBeCalculatedWithBackpropagation(si) )
         {
            if ( this.calculateSummariesUsingBackPropagation )
            {
               // If this summary has a parent group that is an exact duplicate summary,
               // setup a back propagation relation (that is, have 'si' fetch the entire summary)              
               
               SummaryInfo backPropagationSource = SearchForBackPropagationSource( si, this.summaryInfoList );
               if ( backPropagationSource != null )
               {
                 SetupDependencyRelation( backPropagationSource, si, 
                                          SummaryDependency.InstanceRelation.GroupInstances, 
                                          SummaryDependency.ContentRelation.FullSummary );
               }
            }
         }
      }      
   }

   /**
    * Roots are the summaries with no dependees. Every other summary is reached only through the
    * recursion from a root.
    */
   private void setSummaryCalculationMethod()
   {
      int nSummaries = this.summaryInfoList.size();
      for ( int i=0; i < nSummaries; i++ ) 
      {
         SummaryInfo si = this.summaryInfoList.get(i);

         if ( si.getNDependees() == 0 )
         {
            SetSummaryCalculationMethod( si );
         }
      }
      
      // Verify that all the summaries have a calculation method set
      for ( int i=0, n=summaryInfoList.size(); i < n; i++ ) 
      {
         SummaryInfo si = this.summaryInfoList.get(i);
         // A summary that no root reaches stays uninitialized and trips this check.
         if ( si.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.uninitialized )
         {
            throw new IllegalStateException("Programming error, failed to set calculcation method for all summaries");
         }
      }     
   }
  
  /**
   * Order matters here. The percentage and sorted-values steps add OneInstance dependees (and
   * sometimes new temporary summaries), which the backpropagation step must see so that it skips
   * those summaries. The calculation-method pass needs the whole dependency graph, so it runs only
   * after every relation is in place.
   */
  protected void createCalculationPlan() throws TotallerException
  {
    try
    { 
      setupPlanForPercentageSummary();
      setupCalculationWithSortedValuesSummary();
    }
    catch (DataProcessingException e)
    {
      // internal error
         throw new TotallerException("", e);
    }
    
    // Runs after the dependee-adding steps. CanSummaryBeCalculatedWithBackpropagation rejects any
    // summary that already has a OneInstance dependee.
    setupCalculationWithBackpropagation();

    // Every SummaryInfo must leave this pass with a method other than uninitialized, or an
    // IllegalStateException is thrown.
    setSummaryCalculationMethod();
    
    // Prepare each of the subtotal infos for calculation
    this.reportSubtotalInfo.prepareForCalculation();
    for ( SubtotalInfo subtotalInfo : this.groupSubtotalInfoList )
    {
      subtotalInfo.prepareForCalculation();
    }
  }

 /**
   * Factory method
   * Create an instance of a totaller info object from the context definition
   */
  public static TotallerInfo NewTotallerInfo( ContextDefinition pp,
                                              ProcessingOptions po,
                                              boolean useSummariesPushedToServer,
                                              boolean calculateSummariesUsingBackPropagation,
                                              int firstLevelToUpdateSummaries,
                                              List<NumberValue> groupSortNGroups,
                                              List<SortDirection> groupSortDirections )
    throws TotallerException
  {
    // Construction, initialization and planning must run in this order. The plan needs the
    // summaries that initialize registers.
    TotallerInfo totallerInfo = new TotallerInfo( 
        useSummariesPushedToServer,
        calculateSummariesUsingBackPropagation,
        firstLevelToUpdateSummaries );
    
    try
    { 
      totallerInfo.initialize( pp, 
                               po,
                               groupSortNGroups,
                               groupSortDirections );
    }
    catch (DataProcessingException e)
    {
      // internal error
         throw new TotallerException("", e);
    }
    totallerInfo.createCalculationPlan();
    return totallerInfo;
  }

  /**
   * Leaves every field at its default. No plan is built.
   */
  protected TotallerInfo() { }

  private TotallerInfo( boolean useSummariesPushedToServer,
                        boolean calculateSummariesUsingBackPropagation,
                        int firstLevelToUpdateSummaries )
  {
    // Summaries pushed to the server are only supported together with backpropagation.
    CrystalAssert.ASSERT( calculateSummariesUsingBackPropagation || (!useSummariesPushedToServer));

    this.useSummariesPushedToServer = useSummariesPushedToServer;
    this.calculateSummariesUsingBackPropagation = calculateSummariesUsingBackPropagation; 
    this.firstLevelToUpdateSummaries = firstLevelToUpdateSummaries; 

    // Always false in this class, so the logger keeps its configured appenders.
    if ( enableTotallerDebugging() )
    {
      logger.removeAllAppenders();
  		logger.addAppender(new ConsoleAppender( new SimpleLayout() ));
  		logger.setLevel(Level.DEBUG);
    }
  }
  
  public boolean enableTotallerDebugging()
  {
    return false;
  }

  public Logger getLogger()
  {
    return logger;
  }

  /**
   * Return false if any of the values in this row is in an
   * 'unspecified' group
   * @throws FieldFetchException 
   */
  public boolean filterUnspecifiedValues( IRow row ) throws FieldFetchException
  {
    // Stops at the first group whose filter rejects the row. An empty or null list accepts every
    // row.
    if ( this.unspecifiedValueGroups != null )
    {
      for ( IGroupOptions iGroup: this.unspecifiedValueGroups )
      {
        if ( !GroupOptions.filterUnspecifiedValues(row, iGroup.getGroupOrderFormula() ) )
        {
          return false;
        }
      }
    }

    return true;
  }
    
  /**
   * 
   * @return number of group levels
   * = nGroups + 1
   * for reports with no group, return 1
   */
  public int getNGroupLevelsTotal()
  {
    return this.nGroupLevelsTotal;
  }
    
  /**
   * 
   * @param groupLevel can be 0, 1, 2, ..., n
   * @return the Subtotal summary Info
   */
  public SubtotalInfo getSubtotalInfo(int groupLevel)
  {
    // Level 0 is the report. Level n maps to list index n - 1, so level 2 reads index 1. A level
    // above nGroups throws IndexOutOfBoundsException.
    return (groupLevel == 0) ? this.reportSubtotalInfo 
                             : this.groupSubtotalInfoList.get( groupLevel - 1 );
  }

    /**
     * 
     * @param groupLevel group level
     * @return GroupSubtotalInfo, or null for group level 0
     */
    public GroupSubtotalInfo getGroupSubtotalInfo(int groupLevel)
    {
      return (groupLevel == 0) ? null 
                               : this.groupSubtotalInfoList.get( groupLevel - 1 );
    }

  public SubtotalInfo getReportSubtotalInfo()
  { 
    return this.reportSubtotalInfo;
  }
  
  boolean getUseSummariesPushedToServer()
  {
    return this.useSummariesPushedToServer;
  }
  
  /**
   * Get the first level to update summaries
   */
  public int getFirstLevelToUpdateSummaries()
  {
    return this.firstLevelToUpdateSummaries;
  }
   
  /**
   * get the list of IAdvancedSummaryField which is on a particular group level
   */
  public List<IAdvancedSummaryField> getSummaryFieldListForNthLevel( int groupLevel )
  {
    return this.summaryFieldMatrix.getSummaryFieldList( groupLevel );
  }
  
  /**
   * get the list of IAdvancedSummaryField which is on a particular group level
   */
  public List<IAdvancedSummaryField> getSummaryFieldListForNthLevel( int groupLevel, boolean bIncludeAll )
  {
    // Falls back to the user-required matrix when no full matrix has been set.
    if ( bIncludeAll && (null != this.allSummaryFieldMatrix) )
    {
      return this.allSummaryFieldMatrix.getSummaryFieldList( groupLevel );    
    }
    else
    {
      return this.getSummaryFieldListForNthLevel( groupLevel );
    }
  }
  
  /**
   * Returns true if the top totaller needs to keep value of conditional fields if they are SummaryField
   * blCanCompleteSummaries == false if there is a grouping hierarchically or group with Top n
   * In that cases it can't calculate partial summaries if it has not finished the update of records
   * for that group, so it needs to be able to remove inmediately record after it has updated
   * them in total.
   * For that, we need to keep leaf values from conditions fields in the record
   */
  public boolean needToKeepConditionFieldValues()
  {
    return !this.blCanCompleteSummaries; 
  }

  public boolean includeDiscardedOthersInSummaryCalculation()
  {
    return this.bIncludeDiscardedOthersInSummaryCalculation; 
  }

  /**
   * @return -1 if there is no group which is discarded other
   */
  public int getInnermostLevelDiscardingOthers()
  {
    return this.innermostLevelDiscardingOthers; 
  }

  public Comparator<String> getStringComparator()
  { 
    return this.stringComparator;
  }
  
  /**
   * cache a PrintTimeRecordNComparator
   * return it in order to sort the records
   */
  public PrintTimeRecordNComparator getPrintTimeRecordNComparator()
  { 
    return this.printTimeRecordNComparator;
  }
  /**
   * cache a SummaryValueComparator
   * return it in order to sort the Top N summary value
   */
  public SummaryValueComparator getSummaryValueComparator()
  { 
    return this.summaryValueComparator;
  }

  /**
   * return it in order to compare groups of Top N
   */
  public GroupNameComparator getGroupNameComparator()
  { 
    return this.groupNameComparator;
  }

  public Locale getLocale()
  { 
    return this.locale;
  }
  /**
   * Are there any groups with hierarchical grouping?
   * 
   * @return true iff there are any groups with hierarchical grouping
   */
  
  private static boolean HasHierarchicalGrouping(ContextDefinition pp)
  {
        boolean hasHierarchical = false;
        Group curGroup;
        Iterator< Group > iter = pp.getGroups().iterator();
        while ( iter.hasNext() )
        {
           curGroup = iter.next();
          if ( curGroup.getGroupOptions().isGroupedHierarchically() )
          {
            hasHierarchical = true;
            break;
          }
        }
        return hasHierarchical;
  }
  /**
   * Are there any groups with Top N/Top N %/Bottom N/Bottom N % ?
   * 
   * @return true iff there are any groups with Top N/Top N %/Bottom N/Bottom N %
   */
  
  private static boolean HasTopN(ContextDefinition pp)
  {
    boolean hasTopN = false;
    Group curGroup;
    ITopNGroupInfo topNGroupInfo;
    Iterator< Group > iter = pp.getGroups().iterator();
    while ( iter.hasNext() )
    {
      curGroup = iter.next();
      topNGroupInfo = curGroup.getGroupOptions().getTopNInfo();
      int nNthGroup = topNGroupInfo.getNIndividualGroups();
      double dPercent = topNGroupInfo.getTopPercentageValue();

      // A group counts as Top N if either the group count or the percentage is non-zero.
      if ( nNthGroup != 0 || dPercent != 0.0 )
      {
        hasTopN = true;
        break;
      }
    }
    return hasTopN;
  }
  
  /**
   * Initialize totals info from the context definition
   * 
   * @throws DataProcessingException
   */
  private void initialize( ContextDefinition pp,
                           ProcessingOptions po,
                           List<NumberValue> groupSortNGroups, 
                           List<SortDirection> groupSortDirections  )
    throws DataProcessingException
  {
    // copy this over for convenience
    this.stringComparator = pp.getProcessingOptions().getStringComparator();
    this.summaryValueComparator = new SummaryValueComparator();
    this.printTimeRecordNComparator = new PrintTimeRecordNComparator();
    this.groupNameComparator = new GroupNameComparator( this.stringComparator );

    this.bIncludeDiscardedOthersInSummaryCalculation = po.getIncludeDiscardedOthersInSummaryCalculationOption();
    this.locale = pp.getProcessingOptions().getLocale();

    ////////////////////////////////////////////////////////////////
    // We can keep the leaf values of condition fields and save memory,
    // except in the case there is group with topN, group with hierarchical grouping.
    // In this case, we have to remove the leaf values of the conditions fields immediately
    // and complete the summary processing.  
    // Otherwise in these cases results are incorrect.
    
    // Store in blCanCompleteSummaries flag if can complete summary processing and remove the
    // leaf values of condition fields as soon as we can
    if (  TotallerInfo.HasHierarchicalGrouping(pp) ||  TotallerInfo.HasTopN(pp) )
    {
      // Yes, group has hierarchical grouping or Top N
      this.blCanCompleteSummaries = false;
    }
    else //no group with TopN, 
    {
      // Default 
      this.blCanCompleteSummaries = true;
    }
    // DataReceiverFactories
    this.dataReceiverFactories = pp.getDataReceiverFactories();
    
    /////////////////////////////////////////////////////////////////////
    // calculate the number of groups -> this is needed in several places
    int nGroups = pp.getGroups().size();
    // One level per group plus level 0 for the report. For example, 2 groups give 3 levels.
    this.nGroupLevelsTotal = nGroups + 1;
    
    // retrieve user required summaries and save the information in this.summaryFieldMatrix
    // (summaryFieldMatrix for summary fields which are user required)
    this.summaryFieldMatrix = new TotallerInfo.SummaryFieldMatrix( nGroups + 1 );
    // Levels 0 to nGroups inclusive, which matches the matrix size.
    for ( int groupLevel = 0; groupLevel < (nGroups+1); groupLevel++ )
    {    
      BuildSummaryFieldList(pp, groupLevel, this.summaryFieldMatrix );
    }
    
    // Create the Report Subtotal Info, which keeps store of the subtotals of the
    // report total summaries, as well as the actual summary field info
    Comparator<String> stringComparator = pp.getProcessingOptions().getStringComparator();
    this.reportSubtotalInfo = ReportSubtotalInfo.NewReportSubtotalInfo( stringComparator
      , this.summaryFieldMatrix.getSummaryFieldInfoList( 0 ), this );

    // Each list is either absent or holds one entry per group, indexed by group level minus one.
    int nGroupSortNGroups = (null == groupSortNGroups) ? 0 : groupSortNGroups.size();
    assert nGroupSortNGroups == 0 || nGroupSortNGroups == nGroups;
    int nGroupSortDirection = groupSortDirections == null ? 0 : groupSortDirections.size();
    assert nGroupSortDirection == 0 || nGroupSortDirection == nGroups;
    
    // Create each of the report Group SubTotal Infos, which keep the group existing summary thing count and group data
    for ( int groupLevel0 = 0; groupLevel0 < nGroups; groupLevel0++ )
    {    
      NumberValue groupSortNGroupsN = null;
      SortDirection groupSortDirectionN = null;
      int nCurrentGroupLevel = groupLevel0 + 1;
      
      List<Sort> groupSorts = new ArrayList<Sort>(0);
      for (Sort sortField : pp.getGroupSorts()) {
        Field field = sortField.getField();
        
        // Every group sort must be on a summary field. Its group level decides which group the
        // sort belongs to.
        CrystalAssert.ASSERT(field instanceof SummaryField,"Group Sort Field must be a Summary Field");
        if ( ((SummaryField)field).getGroupLevel()==nCurrentGroupLevel)
        {
          groupSorts.add(sortField);
        }
      }
      
      // Any group with at least one sort sets the report-wide flag.
      if (groupSorts.size()>0) {this.hasGroupSorting = true;}
      Group curGroup = pp.getGroupFromGroupingLevel(nCurrentGroupLevel);
      
      if ( nGroupSortNGroups > 0 )
      {
        groupSortNGroupsN = groupSortNGroups.get( groupLevel0 );
      }
      if ( nGroupSortDirection > 0 )
      {
        groupSortDirectionN = groupSortDirections.get( groupLevel0 );
      }
      this.groupSubtotalInfoList.add( 
          GroupSubtotalInfo.NewGroupSubtotalInfo( stringComparator
                                                    , nCurrentGroupLevel
                                                    ,curGroup.getGroupOptions() 
                                                    ,this.summaryFieldMatrix.getSummaryFieldInfoList( nCurrentGroupLevel )
                                                    ,groupSorts
                                                      ,groupSortNGroupsN
                                                      ,groupSortDirectionN
                                                      ,this)
                                                 );
      // A group name formula resolving to a cached formula field marks this info as invalid (see
      // isValidTotallerInfo).
      IFormulaField formula = FormulaUtils.getFormulaToEvaluate( 
          curGroup.getGroupOptions().getGroupNameField().getGroupNameFormula() );
      
      // is the groupNameFormula dependent on cached groupNameFields
      if (  formula != null && formula instanceof CachedFormulaField )
      {
        containsCachedGroupNameFormulaFields = true;
      }
    }
    
    // Find the innermost group which discards others
    int nCurrentDiscardOtherGroup = 0;
    // Repeatedly asks for the next discarding group further inside. The last level found is kept.
    // Example: with three groups where levels 1 and 3 discard others, the calls return 1, then 3,
    // then -1, so the value ends at 3. With none, it stays -1.
    do
    {
      nCurrentDiscardOtherGroup = TotallerInfo.GetNextInnerGroupDiscardingOthers( pp, nCurrentDiscardOtherGroup );
      if ( nCurrentDiscardOtherGroup != -1 ) // reject result -1
      {
        this.innermostLevelDiscardingOthers = nCurrentDiscardOtherGroup;
      }
    } while ( nCurrentDiscardOtherGroup > 0 ); // reject result -1

    this.needConvertOtherNullToDefault = pp.getProcessingOptions().getConvertOtherNullsToDefaultOption();
    this.needConvertDatabaseNullsToDefault = pp.getProcessingOptions().getConvertDatabaseNullToDefaultOption();

    // Read after the group subtotal infos exist, since the spill check inspects them.
    // hasGroupSorting is set for hierarchical grouping only after this call, but the spill check
    // rejects hierarchical groups on its own anyway.
    this.bCanSpillTotallerInProgress = this.initCanSpillTotallerInProgress();

    // Hierarchical grouping is treated as group sorting wherever hasGroupSorting() is checked.
    if ( hasHierarchicalGrouping() )
    {
      hasGroupSorting= true;
    }
  }
   
  /**
   * Get the next inner group which discards others
   * @param pp context definition
   * @param nCurrentLevel innermost level discarding others
   * @return The next inner group level which discards others (-1 as group cannot have groupLevel == -1)
   */
  private static int GetNextInnerGroupDiscardingOthers( ContextDefinition pp, int nCurrentLevel )
  {
    int nGroup = pp.getGroups().size();
    Group curGroup;
    
    // Levels run from nCurrentLevel + 1 up to nGroups. Level 0 is the report and is never checked.
    for ( int i = nCurrentLevel + 1; i < nGroup + 1; i++ )
    {
      // Find me the group
      Iterator< Group > iter = pp.getGroups().iterator();
      while ( iter.hasNext() )
      {
        curGroup = iter.next();
        if ( curGroup.getGroupLevel() != i )
        {
          continue;  
        }
      
        // Only the group at exactly level i counts. A non-discarding group at that level moves the
        // search on to i + 1.
        if ( curGroup.getGroupOptions().getTopNInfo().getDiscardOtherGroups() )
        {
          return i;
        }
        else
        {
          break;
        }
      }
    }
    return -1;
  }

  public boolean hasGroupSorting()
  {
    return this.hasGroupSorting;
  }
  
  public boolean hasHierarchicalGrouping()
  {
     int nTotallers = this.groupSubtotalInfoList.size();
     for ( int nTotaller=0; nTotaller < nTotallers; nTotaller++ )
     {
       if ( this.groupSubtotalInfoList.get(nTotaller).isGroupedHierarchically() )
       {
         return true;
       }
     }
     return false;
   }
   
  /**
   * Checks if group sorting is performed on a complex hierarchical summary
   * (not simple or order of summary).
   */
  public boolean hasGroupSortedOnComplexHierarchicalSummary()
  {
     int nTotallers = this.groupSubtotalInfoList.size();
     MutableBoolean isComplexHierarchicalSummaryVersion = new MutableBoolean(false);
     for ( int nTotaller=0; nTotaller < nTotallers; nTotaller++ )
     {
       GroupSubtotalInfo groupSubtotalInfo = this.groupSubtotalInfoList.get(nTotaller);
       // The callee reports through this out parameter, so it is reset before each group.
       isComplexHierarchicalSummaryVersion.setValue(false);
       groupSubtotalInfo.isGroupSortedOnHierarchicalSummary( isComplexHierarchicalSummaryVersion );
       if ( isComplexHierarchicalSummaryVersion.getValue())
       {
         return true;
       }
     }
     return false;
   } 

  /**
   * Returns true if the report has a top n group.
   */
  public boolean hasTopNGroup()
  {
    int nTotallers = this.groupSubtotalInfoList.size();
    for ( int nTotaller=0; nTotaller < nTotallers; nTotaller++ )
    {
      if (this.groupSubtotalInfoList.get(nTotaller).isTopNGroup())
      {
        return true;
      }
    }
    return false;
  } 
  
  /**
   * can totaller spill records out of memory based on groups
   */
  public boolean canSpillTotallerInProgress()
  {
    return this.bCanSpillTotallerInProgress;
  }

  /**
   * Spilling is ruled out by group sorting, and by any Top N group, original-order group or
   * hierarchical group.
   */
  private boolean initCanSpillTotallerInProgress()
  {
    if ( this.hasGroupSorting() )
    {
      return false;
    }
    
    java.util.Iterator<GroupSubtotalInfo> iter = this.groupSubtotalInfoList.iterator();

    while ( iter.hasNext() )
    {
      GroupSubtotalInfo groupSubtotalInfo = iter.next();
      if ( groupSubtotalInfo.isTopNGroup() )
      {
        return false;
      }
      if ( groupSubtotalInfo.isGroupedInOriginalOrder() )
       {
        return false;
       }   
      if ( groupSubtotalInfo.isGroupedHierarchically() )
      {
        return false;
      }   
    }

    return true;
  }
  
  
  
  /**
  * Build summary field list
  * 
  * This is called for nGroup + 1, 0 -> nGroups included
  * 
   * @param pp
   * @param groupLevel
   * @param fieldMatrix summary field matrix to fill in
   */
  private static void BuildSummaryFieldList( ContextDefinition pp, 
                                             int groupLevel, 
                                             TotallerInfo.SummaryFieldMatrix fieldMatrix )
  {
     int nGroups = pp.getGroups().size();
     if ( groupLevel >= nGroups + 1 )
     {
        --groupLevel;
     }
  
     Iterator< SummaryField > iter = pp.getSummaryFields().iterator();
     while ( iter.hasNext() )
     {
        IAdvancedSummaryField summaryField = iter.next();    
        // Only summaries whose own group level equals the requested level are added. Order follows
        // pp.getSummaryFields().
        if (summaryField.getGroupLevel() == groupLevel) 
        {
          fieldMatrix.addSummaryField(groupLevel, summaryField);        
        }
     }
  }

  public boolean needConvertOtherNullToDefault()
  {
    return this.needConvertOtherNullToDefault;
  }

  public boolean cleanupUponNoMoreRecords() 
  {
    return this.bCleanupUponNoMoreRecords ;
  }

  boolean canCompleteSummaries() 
  {
    return this.blCanCompleteSummaries ;
  }

  public boolean isValidTotallerInfo()
  {
    return !containsCachedGroupNameFormulaFields;
  }
  
   static protected class SummaryFieldInfo
   {
   	  public final IAdvancedSummaryField summaryField;
   	  public final boolean evaluateOncePerGroup;
   	  
   	  SummaryFieldInfo( IAdvancedSummaryField summaryField, 
   	  		              boolean evaluateOncePerGroup )
   	  {
   	  	this.summaryField = summaryField;
   	  	this.evaluateOncePerGroup = evaluateOncePerGroup;
   	  }
   }
   
   /**
    * Summary fields per group level; duplicates are rejected unless allowed.
    */
   static public class SummaryFieldMatrix
   {
   	private final List< List<SummaryFieldInfo>> summaryFieldMatrix; 
    private final boolean allowDuplicates;
   	
    public SummaryFieldMatrix( int numGroups )
    {
      this( numGroups, false );
    }

   	/**
   	 * numGroups2 is the number of levels (groups plus one), and one empty list is made per level.
   	 * A level outside 0 to numGroups2 - 1 throws IndexOutOfBoundsException in the methods below.
   	 */
   	public SummaryFieldMatrix( int numGroups2, boolean allowDuplicates )
   	{
      this.allowDuplicates = allowDuplicates;
      this.summaryFieldMatrix = new ArrayList<List<SummaryFieldInfo>>( numGroups2 );
      for ( int i=0; i < numGroups2; ++i )
      {
         this.summaryFieldMatrix.add( new ArrayList<SummaryFieldInfo>(0) );
      }
   	}
   	
    /**
     * Returns false and adds nothing when an equal field with the same once-per-group flag already
     * sits at that level. The check only runs when duplicates are not allowed.
     */
    public boolean addSummaryField( int groupLevel, IAdvancedSummaryField sf, boolean evaluateOncePerGroup )
    {
  	  	List<SummaryFieldInfo> summaryFieldList = summaryFieldMatrix.get(groupLevel);
        if ( !this.allowDuplicates )
        {
    	  	int nSummaryFields = summaryFieldList.size();
    	  	for (int nField = 0; nField < nSummaryFields; ++nField)
    	  	{
    	  	  SummaryFieldInfo info = summaryFieldList.get(nField);
    	  	  
    	  	  // Equality is by EqualsUtil.areEqual, not by reference. The same field with a
    	  	  // different once-per-group flag counts as distinct.
    	  	  if (  EqualsUtil.areEqual( info.summaryField, sf ) 
    	  	  	 && info.evaluateOncePerGroup == evaluateOncePerGroup)
    	  	  {
    	  	  	return false;
    	  	  }
    	  	}
        }
        SummaryFieldInfo sfInfo = new SummaryFieldInfo( sf, evaluateOncePerGroup );
        summaryFieldList.add( sfInfo );
        return true;
  	}

    public boolean addSummaryField( int groupLevel, IAdvancedSummaryField sf )
    {
        return this.addSummaryField( groupLevel, sf, false);
    }
      
    /**
     * Returns the backing list itself. Changes made through it alter the matrix.
     */
    public List<SummaryFieldInfo> getSummaryFieldInfoList( int groupLevel )
    {
       return this.summaryFieldMatrix.get(groupLevel);
    }

    /**
     * Builds a new list on each call, in insertion order.
     */
    public List<IAdvancedSummaryField> getSummaryFieldList( int groupLevel )
    {
       List<SummaryFieldInfo> sfInfoList = this.getSummaryFieldInfoList( groupLevel ); 
       List<IAdvancedSummaryField>sfList = new ArrayList<IAdvancedSummaryField>(sfInfoList.size());
       final int nSummaryFields = sfInfoList.size();
       for ( int i=0; i < nSummaryFields; ++i )
       {
          sfList.add( sfInfoList.get(i).summaryField );   
       }
       return sfList;
    }
   }
   
    /**
     * Pure delegation. The evaluator decides the result for the given field and values.
     */
    public CrystalValue getAggregateValue(IField field, CrystalValue[] CrystalValues, IFetchAggregateValue ev)
    {
      return ev.getAggregateValue(field, CrystalValues);
    }
}
