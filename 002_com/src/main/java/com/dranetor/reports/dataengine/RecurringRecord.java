/*
 * Tracks the report engine's current record position during printing and answers field-value
 * requests for it. The constructors bind a ContextNode. update moves that node to a new physical
 * record and refreshes the group start and end flags. fetchFieldValue sends each field, by its
 * evaluation type, to a constant lookup, the context node, or the print-time path. Print-time
 * values live in printTimeValueMap, while summaries and group names live in a SummaryValueCache
 * that several records may share by use count and that is copied before being changed while
 * shared; copyPrintTimeDataValues moves print-time state between records, and group-level lookups
 * walk the context node tree through findContextNode.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.IGroupNameField;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingDBDriverException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.FormulaFieldOffsetItem;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupType;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds a cursor over the data context plus the values computed at that position; the group flags
 * and levels are written back by the data source during update, not computed in this class.
 */
class RecurringRecord
{
    private final IReportDefinition def;
    private final ReportDataContext dataSource;
    private ContextNode contextNode;
    /**
     * Starts at -1 until a constructor assigns the record number; clearRecord resets it to 0, not
     * -1.
     */
    private int printTimeRecNum = -1;
    private boolean bEndOfRecords = false;
    private boolean bEndOfGroup = false;      
    private boolean bStartOfGroup = false;    
    /**
     * The start and end levels are filled in by ReportDataContext.updateGroupStartEndLevels, which
     * receives this record from update.
     */
    private int groupStartLevel = 0;         
    private int groupEndLevel = 0;           
    /**
     * May be shared with other records in the same group path; always assigned through
     * setSummaryValueCache so its use count stays in step.
     */
    private SummaryValueCache summaryValueCache = null;
    /**
     * Holds formula and special-variable values computed at print time, keyed by field definition;
     * copyPrintTimeDataValues can swap the whole map with another record's.
     */
    private Map<FieldDefinition, CrystalValue> printTimeValueMap = new HashMap<FieldDefinition, CrystalValue>();
    
    /**
     * updateHierarchyLevel assigns this field the object returned by
     * HierarchyLevels.updateHierarchyLevel.
     */
    private HierarchyLevels hierarchyLevels = HierarchyLevels.DEFAULT;  


    /**
     * Asks the data source for the context node of the given physical record, passing the number
     * of group area pairs, then creates a fresh summary cache whose use count becomes 1.
     */
    RecurringRecord(ReportDataContext dataSource, int physicalRecNumber) throws DataEngineException, LogonFailureException, MissingDBDriverException
    {
        assert dataSource != null;
        this.def = dataSource.getReportDefinition();
        this.dataSource = dataSource;
        this.printTimeRecNum = physicalRecNumber;
        this.contextNode = dataSource.fetchContextNode(ReportHelper.getGroupAreaPairs(def).size(), physicalRecNumber);
        setSummaryValueCache(new SummaryValueCache(this.contextNode));
    }

    
    /**
     * Builds a record on an existing node, taking the data source, definition and print-time
     * record number from the node itself.
     */
    RecurringRecord(ContextNode node) throws DataEngineException
    {
        assert node != null;
        this.contextNode = node;
        this.dataSource  = node.getDataSource();
        this.def = dataSource.getReportDefinition();
        this.printTimeRecNum = node.getCurrentPrintTimeRecordN();
        setSummaryValueCache(new SummaryValueCache(this.contextNode));
    }

    private IReportDefinition getReportDefinition() {
        return this.def;
    }
    
    
    /**
     * Resets position flags, group levels and print-time values but keeps the context node,
     * summary cache and hierarchy levels; printTimeRecNum becomes 0.
     */
    void clearRecord()
    {
        this.printTimeValueMap.clear();
        this.printTimeRecNum = 0;
        bEndOfRecords = false;
        bEndOfGroup = false;
        bStartOfGroup = false;
        groupStartLevel = 0;
        groupEndLevel = 0;
    }
    
    
    boolean endOfRecords()
    {
        return this.bEndOfRecords;
    }

    
    public void setEndOfRecords(boolean isEnd) {
        this.bEndOfRecords = isEnd;
    }
    

    void setPrintTimeRecNum(int recNum)
    {
        this.printTimeRecNum = recNum;
    }

    
    void setDrillDownPrintTimeRecNum(int recNum)
    {
        this.printTimeRecNum = recNum;
    }
    
    
    int getPrintTimeRecNum()
    {
        return this.printTimeRecNum;
    }


    boolean isEndOfGroup()
    {
        return this.bEndOfGroup;
    }

    
    public void setEndOfGroup(boolean isEndOfGroup) {
        this.bEndOfGroup = isEndOfGroup;
    }
    

    boolean isStartOfGroup() {
        return this.bStartOfGroup;
    }
    

    public void setStartOfGroup(boolean isStartOfGroup) {
        this.bStartOfGroup = isStartOfGroup;
    }
    
    
    int getGroupStartLevel() {
        return this.groupStartLevel;
    }
    
    
    public void setGroupStartLevel(int groupLevel) {
        this.groupStartLevel = groupLevel;
    }
    
    
    int getGroupEndLevel() {
        return this.groupEndLevel;
    }
    
    
    public void setGroupEndLevel(int groupLevel) {
        this.groupEndLevel = groupLevel;
    }
    
    
    /**
     * Returns null when no context node is bound.
     */
    GroupPath getGroupPath() 
    {
        if (this.contextNode == null)
        {
            return null;
        }
        return this.contextNode.getGroupPath();
    }

    
    /**
     * Moves to a physical record, recomputing group start and end levels only near group edges,
     * then refreshes summaries if the group path changed. Example: moving between two middle
     * records of a group, where neither the old nor the new node is first or last, skips
     * updateGroupStartEndLevels.
     */
    void update(int physicalRecNumber) throws DataEngineException
    {
        try {
            // Defaults to true so that having no previous node counts as being on an edge.
            boolean bOldPosOnEdge = true;
            if (this.contextNode != null)
            {
                bOldPosOnEdge = this.contextNode.isFirst() || this.contextNode.isLast();
            }
            this.printTimeRecNum = physicalRecNumber;
            
            int nGroupPairs = getReportDefinition().getNGroupAreaPairs();
            // ContextNode.update may return a different node, so the field is reassigned from its
            // result.
            this.contextNode = this.contextNode.update(physicalRecNumber, nGroupPairs);
            
            // Either leaving an edge or arriving at one can change which groups start or end here,
            // so both cases trigger the recompute.
            if (bOldPosOnEdge || (this.contextNode.isFirst() || this.contextNode.isLast())) 
            {
                ReportDataContext reportDataSource = this.contextNode.getDataSource();
                reportDataSource.updateGroupStartEndLevels( this );
            }
            
            // The flags are set after the level recompute and describe only the new node's
            // position.
            this.bEndOfGroup = this.contextNode.isLast();
            this.bStartOfGroup = this.contextNode.isFirst();
        }
        catch (CrystalException e) {
            // Any CrystalException from repositioning is wrapped so callers see only
            // DataEngineException.
            throw new DataEngineException( null, e);
        }

        
        // Summary and group-name values are tied to the group path, so the cache is refreshed only
        // when the path changes.
        if (!this.contextNode.getGroupPath().equals(this.summaryValueCache.getGroupPath()))
        {
            // A use count above 1 means another record shares this cache (see
            // copyPrintTimeDataValues); a private copy is taken first so pruning it does not alter
            // the other record's values.
            if ( this.summaryValueCache.getUseCount() > 1)
            {
                setSummaryValueCache(new SummaryValueCache( this.summaryValueCache ));
            }
            this.summaryValueCache.update(this.contextNode);
        }
    }

    
    /**
     * Maps the area being printed to a contextual group level: report area 0, group area its group
     * number plus 1 (group 0 becomes level 1), detail -1. Other positions leave the level
     * unchanged, and with no context node nothing happens.
     */
    protected void setCurrentDataPosition(DataPosition position)
    {
        if (this.contextNode == null)
        {
            return;
        }

        if (position.isReportArea())
        {
            this.contextNode.setContextualGroupLevel(0);
        }
        else if (position.isGroupArea())
        {
            this.contextNode.setContextualGroupLevel(position.getSectionCode().getGroupNumber() + 1);
        }
        else if (position.isDetailArea())
        {
            this.contextNode.setContextualGroupLevel(-1);
        }
    }


    /**
     * True only when both records' nodes have equal, non-null group paths; oRec is expected to
     * have a context node.
     */
    private boolean isInSameGroup(RecurringRecord oRec)
    {
        if (this.contextNode == null)
        {
            return false;
        }
        GroupPath ourPath = this.contextNode.getGroupPath();
        if (ourPath != null && ourPath.equals(oRec.contextNode.getGroupPath()))
        {
            return true;
        }

        return false;
    }


    /**
     * Releases the old cache and claims the new one so use counts match the records holding each
     * cache; assigning the same cache again returns early and leaves its count unchanged.
     */
    private void setSummaryValueCache(SummaryValueCache summaryValueCache)
    {
        if (this.summaryValueCache == summaryValueCache)
        {
            return;
        }

        if (this.summaryValueCache != null)
        {
            this.summaryValueCache.notUsing();
        }

        this.summaryValueCache = summaryValueCache;

        if (this.summaryValueCache != null)
        {
            this.summaryValueCache.using();
        }
    }


    
    /**
     * After the last record, recurring fields, summaries and group names are reported as null;
     * other fields are still fetched normally.
     */
    boolean shouldReturnNullValue(FieldDefinition fieldDef)
    {
        if (endOfRecords())
        {
            return ((this.dataSource.getActualFieldEvaluationType(fieldDef) == EvaluationType.RECURRING) || (fieldDef instanceof SummaryFieldDefinition) || (fieldDef instanceof GroupNameFieldDefinition));
        }
        return false;
    }


    
    /**
     * Sends the field to a lookup chosen by its actual evaluation type; any type other than
     * constant, recurring or print-time raises FieldFetchException. A null result is replaced by
     * the type's default value only when the field asks for null-to-default conversion.
     */
    CrystalValue fetchFieldValue(FieldDefinition fieldDef, FormulaContext formulaContext) throws FieldFetchException
    {
        CrystalValue value = null;
        
        if (shouldReturnNullValue(fieldDef))
        {
            return null;
        }
        
        EvaluationType eType = this.dataSource.getActualFieldEvaluationType(fieldDef);
        if (eType == EvaluationType.CONSTANT)
        {
            value = (this.dataSource.fetchConstantFieldValue(fieldDef));
        }
        else if (eType == EvaluationType.RECURRING)
        {
            value = (this.contextNode.getValue(fieldDef));
        }
        else if (eType == EvaluationType.PRINT_TIME)
        {
            value = (fetchPrintTimeFieldValue(fieldDef, formulaContext));
        }
        else
        {
            throw new FieldFetchException("JRC00003175", null, DataEngineResources.getFactory(), "FailedToFetchFieldValues");
        }
        
        if ((null == value) && (fieldDef.convertNullToDefault()))
        {
            value = CrystalValue.GetDefaultValueForType(fieldDef.getBaseValueType());
        }
        return value;
    }


    /**
     * Transfers print-time state from oRec to this record. With bCopySummays, the summary cache is
     * shared when both records are in the same group path, this record's map is refilled with
     * oRec's values for the suppress-if-duplicate fields, and the two maps are then swapped, so
     * this record ends up with oRec's full map and oRec with the filtered one.
     */
    void copyPrintTimeDataValues(RecurringRecord oRec, boolean bCopySummays)
    {
        if (bCopySummays && isInSameGroup(oRec))
        {
            setSummaryValueCache(oRec.summaryValueCache);
        }
        
        
        
        if (bCopySummays)
        {
            List<FieldDefinition> fields = this.contextNode.getDataSource().getDataSourceManager().getProcessingState().getPrintTimeFieldsUsingUsingSuppressIfDuplicate();
            // With no such fields, this record's existing map is swapped over to oRec unchanged.
            if (fields.size() != 0)
            {
                this.printTimeValueMap.clear();
                int n = fields.size();
                for (int i = 0; i < n; i++)
                {
                    FieldDefinition fDef = fields.get(i);
                    if (oRec.printTimeValueMap.containsKey(fDef))
                    {
                        CrystalValue value = oRec.printTimeValueMap.get(fDef);
                        this.printTimeValueMap.put(fDef, value);
                    }
                }
            }
            
            Map<FieldDefinition, CrystalValue> pTimeMap = this.printTimeValueMap;
            this.printTimeValueMap = oRec.printTimeValueMap;
            oRec.printTimeValueMap = pTimeMap;
        }
        
                
                
        // Runs whether or not summaries were copied; removing on-demand formulas means the next
        // fetch evaluates them again at this record's position instead of reusing copied values.
        Iterator<FieldDefinition> i = this.printTimeValueMap.keySet().iterator();
        while (i.hasNext())
        {
            FieldDefinition fDef = i.next();
            if (fDef instanceof FormulaFieldDefinition)
            {
                FormulaFieldDefinition formula = (FormulaFieldDefinition)fDef;
                if (formula.canEvaluateOnDemand())
                {
                    i.remove();
                }
            }
        }


    }
    
    
    /**
     * Drops stored values of formulas the offset manager marks as on-demand, so the next fetch
     * evaluates them again; the assertion checks that the formula and the processing state agree
     * on that flag.
     */
    void clearOnDemandPrintTimeFormulaValues()
    {
        Collection<FormulaFieldOffsetItem> offsetItems =
            dataSource.getDataSourceManager().getProcessingState().getOffsetManager().getPrintTimeFormulaOffsets();

        for (Iterator<FormulaFieldOffsetItem> i = offsetItems.iterator(); i.hasNext();)
        {
            FormulaFieldOffsetItem item = i.next();
            FormulaFieldDefinition field = (FormulaFieldDefinition) item.getFieldDefinition();

            
            boolean fs = field.canEvaluateOnDemand();
            boolean rs = item.getEvaluateOnDemand();
            assert fs == rs : "Processing state says formula " + field
                    + " can be evaluated on-demand. Formula does not.";

            if (item.getEvaluateOnDemand())
            {
                printTimeValueMap.remove(field);
            }
        }
    }
    
    
    /**
     * Resolution order: summaries and group names through the summary cache, then any value
     * already in printTimeValueMap, then evaluation of on-demand or format formulas, while special
     * variables yield null. Results of the formula and special-variable branches go through
     * storePrintTimeFieldValue, which decides whether to keep them.
     */
    private CrystalValue fetchPrintTimeFieldValue(FieldDefinition fieldDef, FormulaContext formulaContext) throws FieldFetchException
    {
        FormulaValue fValue = null;
        
        if (fieldDef instanceof SummaryFieldDefinition)
        {
            CrystalValue summaryValue = this.summaryValueCache.fetchSummaryOrGroupNameValue(fieldDef, getGroupPath());
            
            SummaryFieldDefinition sumFieldDef = (SummaryFieldDefinition) fieldDef;
            // Delegated summaries fall back to reading the summarized database field directly when
            // the cache holds null or, with null-to-default conversion on, only the type's default
            // value.
            if (sumFieldDef.getSummaryOperation() == SummaryOperation.delegated)
            {
                boolean bUsingDefault= getReportDefinition().getReportOptions().getConvertOtherNullsToDefaultOption();
                // UNINITIALIZED becomes null and no fallback is attempted.
                if (summaryValue == SpecialCrystalValue.UNINITIALIZED)
                {
                    
                    
                    summaryValue = null;
                }
                else if ((summaryValue == null) || (bUsingDefault && summaryValue.equals(CrystalValue.GetDefaultValueForType(summaryValue.getValueType())))) 
                {
                    
                    
                    
                    // Source level is 0 for the report area, the group's level for a group area,
                    // and -1 otherwise; it is passed to ContextNode.getValue together with the
                    // summarized field.
                    int srcFieldGroupLevel = -1;
                    AreaPair ap = sumFieldDef.getAreaPair();
                    if (ap.isReportArea())
                    {
                        srcFieldGroupLevel = 0;
                    }
                    else if (ap.getAreaPairCode().isGroupArea())
                    {
                        AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)ap;
                        srcFieldGroupLevel = gap.getGroupLevel();
                    }

                    
                    IDatabaseField summarizedField = (IDatabaseField) sumFieldDef.getSummarizedField();
                    summaryValue = this.contextNode.getValue(summarizedField, srcFieldGroupLevel);
                    if ((summaryValue == null) && bUsingDefault) 
                    {
                        summaryValue = CrystalValue.GetDefaultValueForType(sumFieldDef.getBaseValueType());
                    }
                }
            }
            
            
            return summaryValue;
         }
         else if (fieldDef instanceof GroupNameFieldDefinition)
         {
            GroupNameFieldDefinition groupNameFieldDef = (GroupNameFieldDefinition)fieldDef;
            CrystalValue gnValue = this.summaryValueCache.fetchSummaryOrGroupNameValue(fieldDef,
                    getGroupPath());
            
            // On a cache miss the name is computed from the group's context node; an empty name is
            // stored as null, and the result is written to the cache either way.
            if (gnValue == null)
            {
                StringValue value = fetchGroupNameFieldValue(groupNameFieldDef, formulaContext, false);
                if ((value != null) && (value.getString().length() != 0))
                {
                    gnValue = value;
                }
                else
                {
                    gnValue = null;
                }
                this.summaryValueCache.storeSummaryOrGroupNameValue(fieldDef,gnValue);
            }
            return gnValue;
        }
        else if ((this.printTimeValueMap != null) && (this.printTimeValueMap.containsKey(fieldDef)))
        {
            // A stored value wins over re-evaluation, including a stored null.
            return this.printTimeValueMap.get(fieldDef);
        }
        else if (fieldDef instanceof FormulaFieldDefinition)
        {
            FormulaFieldDefinition formulaFieldDef = (FormulaFieldDefinition)fieldDef;
            // Formulas that are neither on-demand nor format formulas and are not already in the
            // map come back as null.
            if (formulaFieldDef.canEvaluateOnDemand() || formulaFieldDef.isFormatFormula())
            {
                try
                {
                    CrystalAssert.ASSERT(formulaContext != null);
                    // A missing formula context trips the assertion before evaluation; a
                    // FormulaException is wrapped as FieldFetchException.
                    fValue = formulaFieldDef.evaluate(formulaContext);
                }
                catch (FormulaException e)
                {
                    throw new FieldFetchException("", e);
                }
            }
        }
        else if (fieldDef instanceof SpecialVarFieldDefinition)
        {
            
            fValue = null;
        }
        else
        {
            CrystalAssert.ASSERT(false);
        }
        storePrintTimeFieldValue(fieldDef, fValue);
        return fValue;
    }
        
 
        

    /**
     * Keeps formula values unless the formula is both a format formula and evaluable on demand;
     * special variables are kept only when they are print-time fields; other field kinds are not
     * stored.
     */
    void storePrintTimeFieldValue(FieldDefinition fieldDef, CrystalValue value)
    {
        
        
        
        
        if ( (fieldDef instanceof FormulaFieldDefinition) && (!((FormulaFieldDefinition)fieldDef).isFormatFormula() || !((FormulaFieldDefinition)fieldDef).canEvaluateOnDemand()) )
        {
            this.printTimeValueMap.put(fieldDef,value);
        }
        else if (fieldDef instanceof SpecialVarFieldDefinition)
        {
            SpecialVarFieldDefinition sp = (SpecialVarFieldDefinition)fieldDef;
            if (sp.isPrintTimeField())
            {
                this.printTimeValueMap.put(fieldDef,value);
            }
        }
    }
    
    


    /**
     * Finds the node at group level groupN relative to contextNode: it returns the node itself if
     * the levels match, walks up parents when groupN is smaller, and otherwise walks down the
     * child for the node's current print-time record. Returns null when no node at exactly that
     * level is reached. Example: from a level-3 node, groupN 1 climbs parents until a level at or
     * below 1 is reached.
     */
    private static ContextNode findContextNode(int groupN, ContextNode contextNode) throws DataEngineException
    {
        if (contextNode == null)
        {
            return null;
        }

        int nodeGroup = contextNode.getGroupPath().getGroupLevel();
        if (groupN == nodeGroup)
        {
            
            return contextNode;
        }

        if (groupN < nodeGroup)
        {
            
            ContextNode found = contextNode.getParentNode();
            // Stops at the first ancestor whose level is not above groupN, then accepts it only on
            // an exact match.
            while ((found != null) && (groupN < found.getGroupPath().getGroupLevel()))
            {
                found = found.getParentNode();
            }

            if ((found != null) && (groupN == found.getGroupPath().getGroupLevel()))
            {
                return found;
            }
        }
        else
        {
            
            ContextNode found;
            try
                {
                    int recNum = contextNode.getCurrentPrintTimeRecordN();
                    found = (ContextNode) contextNode.getChildNode(recNum);
                    // Descends through children along the same record number until the level is no
                    // longer below groupN.
                    while ((found != null)&& (groupN> found.getGroupPath().getGroupLevel()))
                    {
                        found = (ContextNode) found.getChildNode(recNum);
                    }
                }
                catch (DataEngineException e)
                {
                    throw new FieldFetchException(null, e);
                }
            if ((found != null) && (groupN == found.getGroupPath().getGroupLevel()))
                {
                    return found;
                }
        }

        return null;
    }


    private StringValue fetchGroupNameFieldValue(GroupNameFieldDefinition fDef, FormulaContext formulaContext, boolean ignoreProperties) throws FieldFetchException
    {
        CrystalAssert.ASSERT(fDef.getGroupType() == GroupType.groupSection);
        return fetchGroupNameFieldValue(fDef.getGroupN(), ignoreProperties ? null : fDef.getFieldProperties(), formulaContext);
    }


    /**
     * groupN counts from 0 while context node levels count groups from 1, so group 0 is looked up
     * at level 1. A group number at or beyond the number of group area pairs returns null.
     */
    private StringValue fetchGroupNameFieldValue(int groupN, FieldProperties fProperties, FormulaContext formulaContext) throws FieldFetchException
    {
        
        if (getReportDefinition().getNGroupAreaPairs() <= groupN)
        {
            
            assert false;
            return null;
        }

        
        int groupLevel = groupN + 1;
        
        ContextNode found = null;
        try
        {
            found = findContextNode(groupLevel, contextNode);
        }
        catch (DataEngineException e)
        {
            throw new FieldFetchException(null, e);
        }

        
        return found.fetchNodeName(fProperties);
    }


    
    
    
    /**
     * Pairs a cached value with its field so copyOnChange can read the field's group level when
     * pruning.
     */
    private static final class MapValue
    {
        private final IField field;
        private final CrystalValue value;


        private MapValue(IField field, CrystalValue value)
        {
            this.field = field;
            this.value = value;
        }
    }


    
    
    
    /**
     * Caches summary and group-name values for one group path, keyed by field key, and counts the
     * records pointing at it. Summaries are loaded in bulk per group level on first request, while
     * group names are stored one at a time by the owning record.
     */
    private class SummaryValueCache
    {
        private ContextNode cacheNode;
        private final Map<FieldKey, MapValue> summaryValueMap = new HashMap<FieldKey, MapValue>(0);
        private int nUses = 0;
        
        
        SummaryValueCache(ContextNode cacheNode)
        {
            this.cacheNode = cacheNode;
        }

        
        /**
         * Used for copy-on-write: duplicates the entries and node but starts with a use count of
         * 0, which setSummaryValueCache then raises to 1.
         */
        SummaryValueCache(SummaryValueCache oldCache)
        {
            summaryValueMap.putAll(oldCache.summaryValueMap);
            cacheNode=oldCache.cacheNode;
        }
        
        int getUseCount()
        {
            return nUses;
        }

        void using()
        {
           nUses++;
        }

        void notUsing()
        {
           nUses--;
        }

        GroupPath getGroupPath() {
            return this.cacheNode.getGroupPath();
        }
        /**
         * Pass in the node contextNode to get the latest cached data for all prior group levels of
         * its GroupPath, which is unchanged by the update.
         * 
         * @param argContextNode
         */
        void update( ContextNode argContextNode )
        {
           assert (argContextNode!=null) && (argContextNode.getGroupPath()!=null);
        
           // Prunes entries that the new path makes stale before switching the cache node.
           if (!argContextNode.getGroupPath().equals( getGroupPath() ))
           {
               copyOnChange( argContextNode.getGroupPath() );
               this.cacheNode = argContextNode;
           }
           
           
       }
       

       /**
       * Determines how much of this cache is the same as it would be for the provided group path,
       * and leaves that in place by deleting (in this cache) all cached values for fields whose
       * group level is at or below the first level where the two group paths differ.
       * 
       * @param path
       */
       private void copyOnChange(GroupPath path)
       {
           // Worked example: current path indices (2, 5, 1) at level 3 and new path (2, 7, 0): the
           // first mismatch is at level 2, so entries at levels 0 and 1 stay and those at level 2
           // or deeper are removed. If no index differs within the shorter path, diffAt stays 0
           // and nothing is removed.
           GroupPath currentGP = getGroupPath();
           if ( currentGP != null)
           {
              int minLength = Math.min( currentGP.getGroupLevel() , path.getGroupLevel() );

              int diffAt = 0;
              for (int j = 1; j <= minLength ; j++)
              {
                if (currentGP.getGroupIndex( j ) != path.getGroupIndex( j ))
                {   
                   diffAt = j;
                   break;
                }
              }   
            
              if (diffAt >0)
              {
              
                 Iterator<Map.Entry<FieldKey, MapValue>> iter = this.summaryValueMap.entrySet().iterator();
                 while (iter.hasNext())
                 {
                    Map.Entry<FieldKey, MapValue> o = iter.next();
                    MapValue mv = o.getValue();
                    
                    IField fld = mv.field;
               
                    // Group names and summaries above the first differing level belong to the part
                    // both paths share and are kept.
                    if (fld instanceof IGroupNameField )
                    {
                        if (((IGroupNameField)fld).getGroupLevel() < (diffAt ))
                        {
                            continue;
                        }
                    }
                    else if (fld instanceof ISummaryField)
                    {
                        if (((ISummaryField)fld).getGroupLevel() < (diffAt ))
                        {
                           continue;
                        }
                    }
                    else
                    { 
                        // Any field kind other than a group name or a summary raises
                        // IllegalStateException.
                        throw new IllegalStateException();
                    }
                    iter.remove();
                 }
              }
           }
       }

       
       
       
         /**
          * A summary miss loads every summary of the node at that field's group level; a
          * group-name miss returns null so the caller computes and stores the name.
          */
         CrystalValue fetchSummaryOrGroupNameValue( IField field, GroupPath path) throws FieldFetchException
          {
             
            if ( field instanceof ISummaryField)
             {
                ISummaryField sumField = (ISummaryField)field;
                if ( !this.summaryValueMap.containsKey( sumField.getFieldKey() ) )
                {
                    fillCacheForGroupLevel( sumField.getGroupLevel() );
                }
             }
             else if (field instanceof IGroupNameField)
             {
                IGroupNameField groupNameField = (IGroupNameField)field;
                if ( !this.summaryValueMap.containsKey( groupNameField.getFieldKey() ) )
                {
                   return null; 
                }
             }
             
                 

             MapValue mapValue = this.summaryValueMap.get( field.getFieldKey() );
             return (mapValue != null ? mapValue.value : null);
          }


         /**
          * Replaces any existing entry that has the same field key.
          */
         private void fillCache( Map<IField, CrystalValue> map )
          {
            Iterator<Map.Entry<IField, CrystalValue>> iter = map.entrySet().iterator();
            while (iter.hasNext())
            {
               Map.Entry<IField, CrystalValue> entry = iter.next();
               this.summaryValueMap.put( entry.getKey().getFieldKey(), new MapValue( entry.getKey(), entry.getValue()) );
            }
          }
         
         
         /**
          * If no node exists at that level the cache stays unfilled, and the following lookup
          * returns null.
          */
         private void fillCacheForGroupLevel( int groupLevel ) throws FieldFetchException
          {
             try {
                 ContextNode node = findContextNode( groupLevel, this.cacheNode );
                 if ( node != null )
                 {
                    Map<IField,CrystalValue> map = node.getSummaries();
                    fillCache(map);
                 }
             } catch (DataEngineException e) {
               throw new FieldFetchException(null, e);
             }
          }
         
         
         
         /**
          * Overwrites any earlier value for the same field key; null values are stored as well.
          */
         void storeSummaryOrGroupNameValue( IField field, CrystalValue value)
         {
            this.summaryValueMap.put(field.getFieldKey(), new MapValue( field, value) );
         }
    }

    
    
    /**
     * Update one hierarchical level.
     * 
     * @param level indicates which level should be updated.
     * @param range value indicates the newer level of recursion.
     */
    public void updateHierarchyLevel(int level, int range) 
    {
        hierarchyLevels = hierarchyLevels.updateHierarchyLevel(level, range);
    }

    
    /**
     * Return an int value indicating which level of hierarchical recursion is being displayed.
     * Typical usage is the index order of record being displayed when using hierarchies. 
     * e.g. Employee 1, Employee 2, etc.
     * @param level which hierarchy level
     * @return current value for level.
     */
    int getHierarchyLevel(int level)
    {
        return hierarchyLevels.getHierarchyLevel(level);
    }

    
    
    /**
     * @return the HierarchyLevels object representing the current positions. 
     */
    HierarchyLevels getHierarchyLevels()
    {
        return this.hierarchyLevels;
    }


    /**
     * Set the HierarchyLevels object to a previous/new processing state.
     * @param hierarchyLevels a HierarchyLevels object.
     */
    void setHierarchyLevels(HierarchyLevels hierarchyLevels)
    {
        this.hierarchyLevels = hierarchyLevels;
    }

    IReportContextNode getContextNode()
    {
        return contextNode;
    }

    /**
     *  Return the physical record number value of the current context node.
     */
    CrystalValue getPhysicalRecordNumber()
    {
        // Reads the special physical-record-number field from the context node, so a node must be
        // bound.
        return this.contextNode.getValue( SpecialDatabaseField.PHYSICAL_RECORD_NUMBER );
    }
}
