/*
 * Tracks the interactive sort controls of one report definition: each control is a named text
 * object bound to a record sort field, a group summary sort field or a group's condition sort,
 * held as a type plus an index. As a dependent of the definition, of its control objects and of
 * condition-sorted groups, it re-indexes or drops entries when sorts, groups or names change. A
 * lazily taken snapshot of the original sort lists picks the primary control per record list or
 * group, and promoteISort reorders from that snapshot. Saved controls are read and written as
 * three typed groups, and entries that fail the checks are dropped at load.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.ThreadGuard;
import com.dranetor.reports.common.enums.SortDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Every change notification from the definition, a control's report object or a watched group
 * arrives through dependeeChanged, which routes it by the dependee's runtime type.
 */
public final class InteractiveSortManager implements IInteractiveSortManager, IDependeeChangedListener
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.InteractiveSortManager");
    /**
     * The live registry of controls. Every add and remove goes through it, and OriginalSortFields
     * reads it to decide which control is primary.
     */
    private final InteractiveSortObjects iSorts = new InteractiveSortObjects();
    private final ReportDefinition rptDef;
    /**
     * Read once in the constructor. When false, canBeInteractiveSortControl rejects every name, so
     * every add path fails in verifyReportObjectAsNewInteractiveSortControl and no control can be
     * registered.
     */
    private final boolean isMainDocument;
    /**
     * Used only by getSortControls and getSortControl, which pair in() with out() in a finally
     * block so the guard is released even when building a control throws.
     */
    private final ThreadGuard threadGuard;
    /**
     * Snapshot of the sort lists as they were before any promotion. It is kept across promotions
     * and only discarded by reset when a change arrives from outside a promotion.
     */
    private final OriginalSortFields originalSortFields = new OriginalSortFields();
    /**
     * True only while promoteISort runs. Change handlers check it so that the definition edits a
     * promotion makes are not treated as user changes that re-index controls or retake the
     * snapshot.
     */
    private boolean inSortPromotion = false;
    private static final int recordSortGroupN = -1;

    InteractiveSortManager(ReportDefinition rptDef)
    {
        // Registration happens before load reads anything, so changes to the definition reach
        // dependeeChanged from construction on.
        this.rptDef=rptDef;
        this.rptDef.addDependent(this);
        this.isMainDocument = this.rptDef.getDocument().isMainDocument();
        this.threadGuard=this.rptDef.getDocument().getThreadGuard();
    }

    static InteractiveSortManager Load(L nx, ReportDefinition rptDef) throws SaveLoadException
    {
        InteractiveSortManager mgr=new InteractiveSortManager(rptDef);
        mgr.load(nx);
        return mgr;
    }

    private void load(L nx) throws SaveLoadException
    {
        // The calls on nx here and below mirror, in the same sequence, the calls store makes on
        // nw, with the groups in record, summary, condition order; changing one side without the
        // other breaks reading saved reports.
        nx.A(8943,3072,8003);
        nx.A();
        // Nothing is registered while reading; each group only stages its entries, so the stream
        // is consumed fully even if entries are later rejected.
        InteractiveSortGroup recordSortGroup=InteractiveSortGroup.Load(nx,this,SortType.recordSort);
        InteractiveSortGroup summarySortGroup=InteractiveSortGroup.Load(nx,this,SortType.groupSummarySort);
        InteractiveSortGroup conditionSortGroup=InteractiveSortGroup.Load(nx,this,SortType.groupConditionSort);
        nx.A(8944,3072,8003);
        nx.A();

        // Entries go through the same checks as a new control, so each one is verified against the
        // current definition; on a non-main document every entry is rejected here and logged.
        this.addISortObjects(recordSortGroup);
        this.addISortObjects(conditionSortGroup);
        this.addISortObjects(summarySortGroup);
        // Loaded entries that no longer fit the definition are skipped when added, or dropped here,
        // rather than failing the load. This covers a control whose object is gone or is not a
        // text object, and a sort index that is out of range.
        this.removeUnsupportedISortObjects();
        // Recomputes the primary positions from the final registry once all entries have been
        // added and the unsupported ones removed.
        originalSortFields.updatePrimaryISortPosition();
    }

    /**
     * A rejected entry is logged at info level and skipped, so one stale entry does not stop the
     * rest of the group from loading.
     */
    private void addISortObjects(InteractiveSortGroup group)
    {
        for(InteractiveSortObject iSortObj : group.getAll())
        {
            try
            {
                // Condition entries whose group index is at or past the number of group area pairs
                // are skipped before addISortObject, because canGroupBeInteractive throws
                // CrystalIndexOutOfBoundsException for such an index instead of returning false.
                if(iSortObj.getSortType()==SortType.groupConditionSort && iSortObj.getIndex()>=this.rptDef.getNGroupAreaPairs())
                {
                    continue;
                }
                // Passing true also registers the manager as a dependent of the control's report
                // object and, for condition sorts, of the group.
                addISortObject(iSortObj,true);
            }
            catch(GeneralException e)
            {
                if(logger.isInfoEnabled())
                {
                    logger.info("Dropping saved iSort that is no longer valid: "+iSortObj);
                }
            }
        }
    }

    void store(V nw) throws SaveLoadException
    {
        // The groups are rebuilt from the registry on each store, so the written entries follow
        // registration order within each type.
        InteractiveSortGroup recordSortGroup=new InteractiveSortGroup(SortType.recordSort);
        InteractiveSortGroup conditionSortGroup=new InteractiveSortGroup(SortType.groupConditionSort);
        InteractiveSortGroup summarySortGroup=new InteractiveSortGroup(SortType.groupSummarySort);
        // fillGroups takes its arguments in record, condition, summary order, which differs from
        // the write order below.
        this.iSorts.fillGroups(recordSortGroup,conditionSortGroup,summarySortGroup);

        // Groups are written record, summary, condition, matching the order load reads them.
        nw.A(8943,3072,1);
        nw.A();
        recordSortGroup.store(nw,this);
        summarySortGroup.store(nw,this);
        conditionSortGroup.store(nw,this);
        nw.A(8944,3072,1);
        nw.A();
    }

    public boolean hasISorting()
    {
        return !this.iSorts.isEmpty();
    }

    /**
     * getAllSortObjects returns a separate list, so removing registry entries inside the loop does
     * not disturb the iteration. Each entry failing canBeInteractive is removed together with its
     * dependency registrations.
     */
    public void removeUnsupportedISortObjects()
    {
        Collection<InteractiveSortObject> allSorts=this.iSorts.getAllSortObjects();
        for(InteractiveSortObject iSortObj : allSorts)
        {
            if(!this.canBeInteractive(iSortObj))
            {
                this.removeISortObject(iSortObj.getReportObjectName());
            }
        }
        this.originalSortFields.updatePrimaryISortPosition();
    }

    private boolean canBeInteractive(InteractiveSortObject iSortObj)
    {
        return this.canBeInteractive(iSortObj.getReportObjectName(),iSortObj.getIndex(),iSortObj.getSortType());
    }

    /**
     * Checks the document, then the control name, then the field for the given type value: 0 tests
     * the record sort index range, 2 the group summary field's top-N settings, 1 the group's
     * options. A value matching no case throws IllegalStateException.
     */
    boolean canBeInteractive(String reportObjName,int sortFieldIdx,SortType sortType)
    {
        if (!this.isMainDocument)
        {
            return false;
        }

        if (!this.canBeInteractiveSortControl(reportObjName))
        {
            return false;
        }

        switch(sortType.value)
        {
            case 0:
                // An index outside the record sort list makes the record check return false rather
                // than throw.
                return this.canRecordSortFieldBeInteractive(sortFieldIdx);
            case 2:
                return this.canGroupSummarySortFieldBeInteractive(sortFieldIdx);
            case 1:
                // Unlike the other two checks, this one throws CrystalIndexOutOfBoundsException
                // for a group index at or past the number of group area pairs.
                return this.canGroupBeInteractive(sortFieldIdx);
        }
        throw new IllegalStateException();
    }

    /**
     * Immutable description of one interactive sort built by the manager. The direction is
     * captured when the object is made and does not follow later changes to the definition.
     */
    public static final class InteractiveSortInfo
    {
        private final SortType sortType;
        private final SortDirection sortDir;
        private final SortFieldKey key;

        private InteractiveSortInfo(InteractiveSortField iSortObj,SortFieldKey key,SortDirection sortDir)
        {
            this.sortType=iSortObj.getSortType();
            this.sortDir=sortDir;
            this.key=key;
        }

        public SortFieldKey getSortFieldKey()
        {
            return key;
        }

        public SortType getSortType()
        {
            return this.sortType;
        }

        public String getSortFieldFormulaForm()
        {
            return this.key.getSortFieldFormulaForm();
        }

        public int getGroupN()
        {
            return this.key.getGroupN();
        }

        public SortDirection getDirection()
        {
            return this.sortDir;
        }
    }

    /**
     * Returns the position in the original record sort list of the first field that has a control.
     * It reads the snapshot without initializing it, so before the first update it yields -1.
     */
    public int getPrimaryIRecordSortPosition()
    {
        int index=this.originalSortFields.getPrimaryIRecordSortPosition();
        if(index==OriginalSortFields.undefinedPosition)
        {
            return -1;
        }
        return index;
    }

    /**
     * The result compares equal to a registered field with the same type and index, which is how
     * isPrimaryIRecordSort matches it.
     */
    private InteractiveSortField getPrimaryIRecordSort()
    {
        int index=this.originalSortFields.getPrimaryIRecordSortPosition();
        if(index==OriginalSortFields.undefinedPosition)
        {
            return null;
        }

        return new InteractiveSortField(SortType.recordSort,index);
    }

    public int getPrimaryIGroupSummarySortPosition(int groupN)
    {
        int index=this.originalSortFields.getPrimaryIGroupSummarySortPosition(groupN);
        if(index==OriginalSortFields.undefinedPosition)
        {
            return -1;
        }

        return index;
    }

    /**
     * Summary sorts take precedence: a condition sort on the group counts as primary only when no
     * summary field of that group has a control and the condition sort itself is registered. With
     * neither, the result is null.
     */
    private InteractiveSortField getPrimaryIGroupSort(int groupN)
    {
        int index=this.originalSortFields.getPrimaryIGroupSummarySortPosition(groupN);
        if(index==OriginalSortFields.undefinedPosition)
        {
            InteractiveSortField iSortField=new InteractiveSortField(SortType.groupConditionSort,groupN);
            if(this.iSorts.isISort(iSortField))
            {
                return iSortField;
            }
            return null;
        }
        else
        {
            assert index>=0 : "Group summary sort index: " + index;
            return new InteractiveSortField(SortType.groupSummarySort,index);
        }
    }

    /**
     * Collects the primary record sort plus at most one primary per group index from 0 to the
     * group count minus one. InteractiveSortInfo does not override equals, so the set keeps every
     * entry and its iteration order is unspecified.
     */
    public Collection<InteractiveSortInfo> getPrimaryISortsInfo()
    {
        Collection<InteractiveSortInfo> iSorts=new HashSet<InteractiveSortInfo>();
        InteractiveSortField primaryIRecordSort=this.getPrimaryIRecordSort();
        if(primaryIRecordSort!=null)
        {
            SortDirection sortDir=this.getSortFieldDirection(primaryIRecordSort);
            SortFieldKey key=this.getSortFieldKey(primaryIRecordSort);
            iSorts.add(new InteractiveSortInfo(primaryIRecordSort,key,sortDir));
        }

        int nGroups=this.rptDef.getNGroupAreaPairs();
        for(int groupN=0;groupN<nGroups;groupN++)
        {
            InteractiveSortField primaryIGroupSort=this.getPrimaryIGroupSort(groupN);
            if(primaryIGroupSort!=null)
            {
                SortDirection sortDir=this.getSortFieldDirection(primaryIGroupSort);
                SortFieldKey key=this.getSortFieldKey(primaryIGroupSort);
                iSorts.add(new InteractiveSortInfo(primaryIGroupSort,key,sortDir));
            }
        }
        return Collections.unmodifiableCollection(iSorts);
    }

    InteractiveSortInfo getPrimaryISortInfo(int groupN)
    {
        // A groupN of -1 selects the record sort; any other value is treated as a group index.
        InteractiveSortField iSort=groupN==-1 ?this.getPrimaryIRecordSort() :this.getPrimaryIGroupSort(groupN);
        if(iSort==null)
        {
            return null;
        }

        SortDirection sortDir=this.getSortFieldDirection(iSort);
        SortFieldKey key=this.getSortFieldKey(iSort);
        return new InteractiveSortInfo(iSort,key,sortDir);
    }

    public InteractiveSortInfo getISortInfo(String rptObjName)
    {
        // Throws GeneralException when the name is not a registered control.
        InteractiveSortField iSort=this.getISort(rptObjName);
        return this.getISortInfo(iSort);
    }

    private InteractiveSortInfo getISortInfo(InteractiveSortField iSort)
    {
        SortDirection sortDir=this.getSortFieldDirection(iSort);
        SortFieldKey key=this.getSortFieldKey(iSort);
        return new InteractiveSortInfo(iSort,key,sortDir);
    }

    InteractiveSortInfo getISortInfo(SortFieldKey key)
    {
        // Throws GeneralException when the key resolves to a field with no registered control.
        InteractiveSortField info=this.getISort(key);
        return this.getISortInfo(info);
    }

    private boolean isPrimaryIRecordSort(InteractiveSortField iSortField)
    {
        assert iSortField.getSortType()==SortType.recordSort;
        // Matches only when type and index both equal those of the primary record sort.
        return EqualsUtil.areEqual(iSortField,this.getPrimaryIRecordSort());
    }

    private boolean isPrimaryIGroupSort(InteractiveSortField iSortField)
    {
        assert iSortField.getSortType()== SortType.groupSummarySort || iSortField.getSortType()==SortType.groupConditionSort;
        // For a condition sort the group number is the index itself; for a summary sort it comes
        // from the group level of the field at that index in the current group sort list.
        int groupN=this.getGroupN(iSortField);
        return EqualsUtil.areEqual(iSortField,this.getPrimaryIGroupSort(groupN));
    }

    private boolean isPrimaryISort(InteractiveSortField iSortField)
    {
        switch(iSortField.getSortType())
        {
            case recordSort:
                return this.isPrimaryIRecordSort(iSortField);
            case groupSummarySort:
            case groupConditionSort:
                return this.isPrimaryIGroupSort(iSortField);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Names that are not controls give false instead of an exception.
     */
    public boolean isPrimaryISortControl(String rptObjName)
    {
        InteractiveSortField iSortField=this.iSorts.getISort(rptObjName);
        if(iSortField==null)
        {
            return false;
        }
        return this.isPrimaryISort(iSortField);
    }

    /**
     * Maps a type and index to a zero-based group number: record sorts give -1, summary sorts the
     * group of their summary field, condition sorts the index itself.
     */
    private int getSortFieldGroupN(SortType sortType,int sortFieldIdx)
    {
        switch(sortType)
        {
            case recordSort:
                return -1;
            case groupSummarySort:
                // The field is read from the current group sort list, so the index must be valid
                // there; a field that is not a SummaryFieldDefinition fails the cast.
                SortField sortField=(SortField)this.rptDef.getGroupSortFields().get(sortFieldIdx);
                return this.getGroupSummarySortFieldGroupN(sortField);
            case groupConditionSort:
                return sortFieldIdx;
            default:
                throw new IllegalStateException("Unrecognized sort type: " + sortType);
        }
    }

    /**
     * Group levels are one-based and group numbers zero-based: level 1 gives groupN 0, level 3
     * gives 2.
     */
    private int getGroupN(SummaryFieldDefinition summaryFieldDef)
    {
        return summaryFieldDef.getGroupLevel()-1;
    }

    private int getGroupSummarySortFieldGroupN(SortField sortField)
    {
        SummaryFieldDefinition summaryFieldDef=(SummaryFieldDefinition)sortField.getField();
        return this.getGroupN(summaryFieldDef);
    }

    private int getGroupN(InteractiveSortField iSortField)
    {
        return this.getSortFieldGroupN(iSortField.getSortType(),iSortField.getIndex());
    }

    private int getRecordSortFieldIndex(String formulaForm)
    {
        List<SortField> recordSortFields=this.rptDef.getRecordSortFields();
        return this.getSortFieldIndex(formulaForm,recordSortFields);
    }

    /**
     * Returns the first position whose field's formula form equals the given one, or -1 when none
     * does; with duplicated formula forms the first match wins.
     */
    private int getSortFieldIndex(String formulaForm,List<SortField> sortFields)
    {
        int len=sortFields.size();
        for(int i=0;i<len;i++)
        {
            SortField sortField=(SortField)sortFields.get(i);
            if(EqualsUtil.areEqual(sortField.getField().getFormulaForm(),formulaForm))
            {
                return i;
            }
        }
        return -1;
    }

    private int getGroupSummarySortFieldIndex(String formulaForm)
    {
        List<SortField> groupingSortFields=this.rptDef.getGroupSortFields();
        return this.getSortFieldIndex(formulaForm,groupingSortFields);
    }

    /**
     * Record and summary directions come from the current sort lists at the field's index; a
     * condition sort's direction comes from the group's options.
     */
    private SortDirection getSortFieldDirection(InteractiveSortField iSortField)
    {
        switch(iSortField.getSortType())
        {
            case recordSort:
                return ((SortField)this.rptDef.getRecordSortFields().get(iSortField.getIndex())).getSortDirection();
            case groupSummarySort:
                return ((SortField)this.rptDef.getGroupSortFields().get(iSortField.getIndex())).getSortDirection();
            case groupConditionSort:
                return this.rptDef.getNthGroupAreaPair(iSortField.getIndex()).getGroupOptions().getDirection();
        }
        throw new IllegalStateException();
    }

    /**
     * Example: a key with groupN -1 is a record sort; a key with groupN 0 whose formula form
     * equals the formula form of group 0's condition field is a condition sort; any other key with
     * groupN 0 is a summary sort.
     */
    private SortType getSortType(SortFieldKey key)
    {
        assert key.getSortFieldFormulaForm().length()>0;
        if(key.getGroupN()==-1)
        {
            return SortType.recordSort;
        }

        AreaPair.GroupAreaPair areaPair=this.rptDef.getNthGroupAreaPair(key.getGroupN());
        String groupConditionField=this.getSortFieldFormulaForm(areaPair);
        if(EqualsUtil.areEqual(groupConditionField,key.getSortFieldFormulaForm()))
        {
            return SortType.groupConditionSort;
        }

        return SortType.groupSummarySort;
    }

    /**
     * The index is looked up by formula form in the current definition. A formula form not found
     * in the list yields index -1, which matches no registered field in isISort.
     */
    private InteractiveSortField createISort(SortFieldKey key)
    {
        SortType sortType=this.getSortType(key);
        int idx;
        switch(sortType)
        {
            case recordSort:
                idx=this.getRecordSortFieldIndex(key.getSortFieldFormulaForm());
                break;
            case groupSummarySort:
                idx=this.getGroupSummarySortFieldIndex(key.getSortFieldFormulaForm());
                break;
            case groupConditionSort:
                idx=key.getGroupN();
                break;
            default:
                throw new CrystalIllegalArgumentException("JRC00004413","Unrecognized iSort type: "+sortType);
        }
        assert idx>=0 : "Failed to locate " + sortType + " for key=" + key;
        return new InteractiveSortField(sortType,idx);
    }

    public boolean isISort(SortFieldKey key)
    {
        // True when at least one control is registered for the field the key resolves to.
        InteractiveSortField iSortField=createISort(key);
        return iSorts.isISort(iSortField);
    }

    private InteractiveSortField getISort(SortFieldKey key)
    {
        InteractiveSortField info=this.createISort(key);
        if(!this.iSorts.isISort(info))
        {
            throw new GeneralException("JRC00003901",null,ReportDefinitionResources.getFactory(),
                                        "NoInteractiveSortDefined", new Object[]{key.getSortFieldFormulaForm(), Integer.valueOf(key.getGroupN())});
        }
        return info;
    }

    private InteractiveSortField getISort(String rptObjName)
    {
        InteractiveSortField info=this.iSorts.getISort(rptObjName);
        if(info==null)
        {
            throw new GeneralException("JRC00003902",null,ReportDefinitionResources.getFactory(),
                                        "ReportObjectIsNotSortControl",rptObjName);
        }
        return info;
    }

    /**
     * Converts the internal direction by its value: 0 becomes ascending and 1 descending; any
     * other value throws IllegalStateException.
     */
    private static com.priterio.sdk.enums.SortDirection getSDKSortDirection(SortDirection direction)
    {
        switch(direction.value())
        {
            case 0:
                return com.priterio.sdk.enums.SortDirection.ascending;
            case 1:
                return com.priterio.sdk.enums.SortDirection.descending;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Builds a fresh control object for each registered name, in registration order, computing
     * direction, primary flag and key from the current definition. The returned list is new on
     * every call.
     */
    public Collection<IInteractiveSortManager.ISortControl> getSortControls()
    {
        threadGuard.in();
        try
        {
            Collection<InteractiveSortObject> iSortObjects=this.iSorts.getAllSortObjects();
            int size=iSortObjects.size();
            Collection<IInteractiveSortManager.ISortControl> sortControls=new ArrayList<IInteractiveSortManager.ISortControl>(size);
            for(InteractiveSortObject iSortObject : iSortObjects)
            {
                SortDirection curSortDir=this.getSortFieldDirection(iSortObject.getSortField());
                com.priterio.sdk.enums.SortDirection sdkSortDir=getSDKSortDirection(curSortDir);
                boolean isPrimarySort=this.isPrimaryISort(iSortObject.getSortField());
                SortFieldKey key=this.getSortFieldKey(iSortObject.getSortField());
                sortControls.add(new InteractiveSortControl(iSortObject,sdkSortDir,isPrimarySort,key));
            }
            return sortControls;
        }
        finally
        {
            threadGuard.out();
        }
    }

    /**
     * Searches a freshly built getSortControls list by name and returns null when no control has
     * that name.
     */
    public IInteractiveSortManager.ISortControl getSortControl(String reportObjectName)
    {
        threadGuard.in();
        try
        {
            for(ISortControl sortControl : this.getSortControls())
            {
                if(EqualsUtil.areEqual(reportObjectName,sortControl.getReportObjectName()))
                {
                    return sortControl;
                }
            }
            return null;
        }
        finally
        {
            threadGuard.out();
        }
    }

    /**
     * Removes every control together with its dependency registrations, iterating a separate list
     * so the registry can shrink during the loop.
     */
    void removeISortObjects()
    {
        Collection<InteractiveSortObject> allISorts=this.iSorts.getAllSortObjects();
        for(InteractiveSortObject iSort : allISorts)
        {
            this.removeISortObject(iSort.getReportObjectName());
        }
    }

    void dispose()
    {
        // Controls are removed first so their report object and group dependency registrations are
        // dropped before the manager unregisters from the definition.
        this.removeISortObjects();
        this.rptDef.removeDependent(this);
    }

    /**
     * Resolves the field to a key, finds its sort, and copies the names of all its controls into a
     * new list. Any GeneralException, such as for a field with no interactive sort, yields an
     * empty list.
     */
    public List<String> getISortControlObjects(FieldDefinition fieldToSort,boolean isSummary,int iSummaryNumber)
    {
        List<String> reportObjects=new ArrayList<String>();
        try
        {
            SortFieldKey key=this.getSortFieldKey(fieldToSort,isSummary,iSummaryNumber);
            InteractiveSortField iSort=this.getISort(key);
            Collection<String> sortControls=iSorts.getSortControls(iSort);
            if(sortControls != null)
            {
                reportObjects.addAll(sortControls);
            }
        }
        catch(GeneralException ex)
        {
            return reportObjects;
        }
        return reportObjects;
    }

    public Collection<InteractiveSortObject> getISortObjects()
    {
        return this.iSorts.getAllSortObjects();
    }

    /**
     * Returns a separate, unmodifiable list, so later registry changes are not reflected in it.
     */
    public Collection<InteractiveSortObject> getISortObjects(SortType sortType)
    {
        return this.iSorts.getSortObjects(sortType);
    }

    public Collection<InteractiveSortObject> getIGroupConditionSortObjects(int groupN)
    {
        return this.iSorts.getGroupConditionSortObjects(groupN);
    }

    /**
     * Only the group's direction changes; group order is untouched. The options are written back
     * with setGroupOptions after the direction is set.
     */
    private void promoteIGroupConditionSort(InteractiveSortField iSort,SortDirection dir)
    {
        assert this.inSortPromotion;
        assert iSort.getSortType()==SortType.groupConditionSort;
        int groupN=this.getGroupN(iSort);
        AreaPair.GroupAreaPair groupPair=this.rptDef.getNthGroupAreaPair(groupN);
        GroupOptions options=groupPair.getGroupOptions();
        options.setDirection(dir);
        groupPair.setGroupOptions(options);
    }

    /**
     * Copies the list, moves the promoted field to primaryISortIndex and gives it the new
     * direction. Example: list [A,B,C], primary index 1, promoting C descending yields
     * [A,C(desc),B].
     */
    private List<SortField> promoteIRecordOrGroupSummarySort(InteractiveSortField iSort,SortDirection dir,int primaryISortIndex,List<SortField> sortFields)
    {
        List<SortField> clonedSortFields=new ArrayList<SortField>(sortFields.size());
        for(SortField sortField : sortFields)
        {
            clonedSortFields.add(new SortField(sortField));
        }
        SortFieldKey key=this.getSortFieldKey(iSort);
        // The key is resolved against the definition's current lists, then located by formula form
        // in the copy; List.remove(int) returns the removed element.
        SortField iSortField= clonedSortFields.remove(this.getSortFieldIndex(key.getSortFieldFormulaForm(), clonedSortFields));
        clonedSortFields.add(primaryISortIndex,iSortField);
        // Direction is set on the copied field, so neither the passed list nor the definition's
        // list changes until the caller sets the result.
        iSortField.setSortDirection(dir);
        return clonedSortFields;
    }

    /**
     * Builds a list where the promoted group's fields revert to their original fields at the same
     * positions while other groups keep their current fields. Example: current [P,Q,R] with P and
     * R in group 0, originals [P0,Q0,R0], promoting group 0 gives [P0,Q,R0].
     */
    private List<SortField> getGroupSummarySortFieldsToPromote(int promotedGroupN)
    {
        List<SortField> currentSortFields=this.rptDef.getGroupSortFields();
        List<SortField>originalSortFields=this.originalSortFields.getGroupSummarySorts();
        // The positional swap assumes the snapshot and the definition have the same number of
        // group summary sorts.
        assert currentSortFields.size()==originalSortFields.size() : "The number of original group summary sort fields does not match with the report definition.";
        List<SortField> clonedSortFields=new ArrayList<SortField>(currentSortFields.size());

        int len=currentSortFields.size();
        for(int i=0;i<len;i++)
        {
            SortField sortField=(SortField)currentSortFields.get(i);
            if(promotedGroupN==this.getGroupSummarySortFieldGroupN(sortField))
            {
                sortField=(SortField)originalSortFields.get(i);
            }
            clonedSortFields.add(sortField);
        }
        return clonedSortFields;
    }

    private void promoteIGroupSummarySort(InteractiveSortField iSort,SortDirection dir)
    {
        assert this.inSortPromotion;
        assert iSort.getSortType()==SortType.groupSummarySort;
        int groupN=this.getGroupN(iSort);
        int primaryGroupSummaryISortIndex=this.originalSortFields.getPrimaryIGroupSummarySortPosition(groupN);
        assert primaryGroupSummaryISortIndex!=OriginalSortFields.undefinedPosition : "Missing primary group summary iSort at groupN=" + groupN;
        // Positions are re-indexed against the current list before the promoted list is set on the
        // definition, so the add checks made while re-indexing see the definition's existing
        // lists.
        List<SortField> promotedSortFields=this.promoteIRecordOrGroupSummarySort(iSort,dir,primaryGroupSummaryISortIndex,this.getGroupSummarySortFieldsToPromote(groupN));
        this.updateISortPositions(promotedSortFields,this.rptDef.getGroupSortFields(),SortType.groupSummarySort);
        this.rptDef.setGroupSortFields(promotedSortFields);
    }

    /**
     * Starts from the original record list rather than the current one, so promotions do not
     * accumulate. Example: original [A,B,C] with controls on B and C, primary 1: promoting C gives
     * [A,C,B]; promoting B next starts again from [A,B,C] and gives [A,B,C].
     */
    private void promoteIRecordSort(InteractiveSortField iSort,SortDirection dir)
    {
        assert this.inSortPromotion;
        assert iSort.getSortType()==SortType.recordSort;
        List<SortField> promotedSortFields=promoteIRecordOrGroupSummarySort(iSort,dir,this.originalSortFields.getPrimaryIRecordSortPosition(),this.originalSortFields.getRecordSorts());
        this.updateISortPositions(promotedSortFields,this.rptDef.getRecordSortFields(),SortType.recordSort);
        this.rptDef.setRecordSortFields(promotedSortFields);
    }

    /**
     * Removes every control of one field. getSortControls returns a copy, so removing inside the
     * loop is fine. Returns false when the field has no control.
     */
    private boolean removeISortObjects(InteractiveSortField iSort,boolean removeTempDependencies)
    {
        Collection<String> reportObjects=this.iSorts.getSortControls(iSort);
        if(reportObjects.isEmpty())
        {
            return false;
        }
        for(String reportObject : reportObjects)
        {
            this.removeISortObject(reportObject,removeTempDependencies);
        }
        return true;
    }

    void promoteISort(SortFieldKey key,SortDirection dir)
    {
        // Nothing happens when the field is already primary with the requested direction.
        InteractiveSortField iSort=this.createISort(key);
        if(this.isPrimaryISort(iSort) && this.getSortFieldDirection(iSort)==dir)
        {
            return;
        }
        if(logger.isInfoEnabled())
        {
            logger.info("Promoting interactive sort (key=" + key + "). Direction=" + dir);
        }

        // The flag stays set across the definition edits below and is cleared in finally, so an
        // exception during promotion cannot leave change handling suppressed.
        this.inSortPromotion=true;
        try
        {
            switch(iSort.getSortType())
            {
                case recordSort:
                    this.promoteIRecordSort(iSort,dir);
                    return;
                case groupSummarySort:
                    this.promoteIGroupSummarySort(iSort,dir);
                    return;
                case groupConditionSort:
                    this.promoteIGroupConditionSort(iSort,dir);
                    return;
                default:
                    throw new IllegalStateException();
            }
        }
        finally
        {
            this.inSortPromotion=false;
        }
    }

    /**
     * Throws GeneralException when the name is not a registered control.
     */
    public boolean isISortDirectionAscending(String rptObjName)
    {
        SortDirection direction=this.getISortDirection(rptObjName);
        assert direction==SortDirection.ascendingOrder || direction==SortDirection.descendingOrder;
        return direction==SortDirection.ascendingOrder;
    }

    private SortDirection getISortDirection(String rptObjName)
    {
        InteractiveSortField iSort=this.getISort(rptObjName);
        SortDirection sortDir=this.getSortFieldDirection(iSort);
        assert sortDir==SortDirection.ascendingOrder || sortDir==SortDirection.descendingOrder;
        return sortDir;
    }

    public boolean isISortControl(String rptObjName)
    {
        return iSorts.isSortControl(rptObjName);
    }

    /**
     * Only an existing text object qualifies; an unknown name or any other object type gives
     * false.
     */
    public boolean canBeInteractiveSortControl(String rptObjName)
    {
        if (!this.isMainDocument) return false;
        ReportObject rptObj=this.rptDef.findReportObjectByName(rptObjName);
        if(rptObj==null)
        {
            return false;
        }
        if(rptObj instanceof TextObject)
        {
            return true;
        }
        return false;
    }

    /**
     * A name already registered is reported first, before eligibility is checked, so a duplicate
     * gets the already-a-control error.
     */
    private void verifyReportObjectAsNewInteractiveSortControl(String rptObjName)
    {
        if(this.isISortControl(rptObjName))
        {
            throw new GeneralException("JRC00003903",null,ReportDefinitionResources.getFactory(),"ReportObjectIsAlreadySortControl",rptObjName);
        }

        if(!this.canBeInteractiveSortControl(rptObjName))
        {
            throw new GeneralException("JRC00003904",null,ReportDefinitionResources.getFactory(),"ReportObjectCannotBeSortControl",rptObjName);
        }
    }

    /**
     * Routes the change by dependee type; any other dependee throws
     * CrystalIllegalArgumentException. Each handler returns whether the registry changed.
     */
    public void dependeeChanged(Object dependee,ChangeType changeType,Object newVal)
    {
        boolean mustUpdate=false;

        if(dependee instanceof ReportObject)
        {
            ReportObject rptObj=(ReportObject)dependee;
            mustUpdate=this.onReportObjectChanged(rptObj,changeType,newVal);
        }
        else if(dependee instanceof ReportDefinition)
        {
            assert dependee==this.rptDef: "ISort manager notified by unexpected report definition.";
            mustUpdate=this.onReportDefinitionChanged(changeType,newVal);
        }
        else if (dependee instanceof AreaPair.GroupAreaPair)
        {
            AreaPair.GroupAreaPair changedGroup=(AreaPair.GroupAreaPair)dependee;
            mustUpdate=this.onGroupChanged(changedGroup,changeType,newVal);
        }
        else
        {
            throw new CrystalIllegalArgumentException("JRC00004414","Unknown dependee changed. Dependee="+dependee+". Change Type="+changeType+". Data='"+newVal+"'.");
        }

        // After an outside change the snapshot is discarded and retaken from the definition's
        // current lists, making them the new originals. During promotion it is kept so later
        // promotions still reorder from the same base.
        if(mustUpdate && !this.inSortPromotion)
        {
            this.originalSortFields.reset();
            this.originalSortFields.updatePrimaryISortPosition();
        }
    }

    private String getSortFieldFormulaForm(AreaPair.GroupAreaPair groupPair)
    {
        return (groupPair.getGroupOptions().getConditionField()).getFormulaForm();
    }

    /**
     * A condition sort's key uses its index as the group number and the formula form of that
     * group's condition field.
     */
    private SortFieldKey getSortFieldKey(InteractiveSortField iSort)
    {
        SortType sortType=iSort.getSortType();
        switch(sortType)
        {
            case recordSort:
                return this.getSortFieldKey(iSort,this.rptDef.getRecordSortFields());
            case groupSummarySort:
                return this.getSortFieldKey(iSort,this.rptDef.getGroupSortFields());
            case groupConditionSort:
                AreaPair.GroupAreaPair groupPair=this.rptDef.getNthGroupAreaPair(iSort.getIndex());
                String formulaForm=this.getSortFieldFormulaForm(groupPair);
                return new SortFieldKey(iSort.getIndex(),formulaForm);
        }
        throw new IllegalStateException("Unknown sort type: " + iSort.getSortType());
    }

    /**
     * Resolves against the given list, which lets updateISortPositions read a field's formula form
     * from the old list before it is replaced. Condition sorts are not handled here and throw
     * IllegalStateException.
     */
    private SortFieldKey getSortFieldKey(InteractiveSortField iSort,List<SortField> sortFields)
    {
        SortField sortField=(SortField)sortFields.get(iSort.getIndex());
        if(sortField==null)
        {
            throw new IllegalStateException();
        }

        switch(iSort.getSortType())
        {
            case recordSort:
                return this.getSortFieldKey(sortField.getField(),false,-1);
            case groupSummarySort:
                FieldDefinition fieldDef=sortField.getField();
                assert fieldDef instanceof SummaryFieldDefinition;
                SummaryFieldDefinition summaryFieldDef=(SummaryFieldDefinition)fieldDef;
                int groupN=this.getGroupN(summaryFieldDef);
                return this.getSortFieldKey(sortField.getField(),true,groupN);
        }
        throw new IllegalStateException("Can't handle sort type: " + iSort.getSortType());
    }

    /**
     * Without hasGroupN the key's group is -1. A summary field takes its group from its own level,
     * ignoring the passed groupN; any other field takes the group number from that group's
     * options.
     */
    private SortFieldKey getSortFieldKey(FieldDefinition fieldDef,boolean hasGroupN,int groupN)
    {
        int groupNToUse=-1;
        if(hasGroupN)
        {
            if(fieldDef instanceof SummaryFieldDefinition)
            {
                SummaryFieldDefinition summaryFieldDef=(SummaryFieldDefinition)fieldDef;
                groupNToUse=this.getGroupN(summaryFieldDef);
            }
            else
            {
                IGroupOptions options=this.rptDef.getGroupRegion(groupN).getGroupOptions();
                groupNToUse=options.getGroupN();
                assert groupNToUse==groupN && options.getConditionField()==fieldDef;
            }
        }

        return new SortFieldKey(groupNToUse,fieldDef.getFormulaForm());
    }

    /**
     * Maps each formula form to its new index, then moves or drops controls. Example: old [A,B,C],
     * new [C,A], controls on A at 0 and B at 1: A moves to 1, B is removed with its dependencies,
     * and A's controls are re-added at index 1.
     */
    private void updateISortPositions(List<SortField> sortFields,List<SortField> oldSortFields,SortType sortType)
    {
        Map<String,Integer> srcIndex = new HashMap<String,Integer>();
        int sortFieldsLen=sortFields.size();
        for(int i=0;i<sortFieldsLen;i++)
        {
            srcIndex.put(((SortField)sortFields.get(i)).getField().getFormulaForm(),Integer.valueOf(i));
        }

        Map<InteractiveSortField,Collection<String>> sortControlsNeedingUpdating=new HashMap<InteractiveSortField,Collection<String>>();
        Collection<InteractiveSortObject> interactiveSorts=this.iSorts.getSortObjects(sortType);
        for(InteractiveSortObject curInteractiveSort : interactiveSorts)
        {
            InteractiveSortField curInteractiveSortField=curInteractiveSort.getSortField();
            SortFieldKey key=getSortFieldKey(curInteractiveSortField,oldSortFields);
            Integer newSortFieldPos=(Integer)srcIndex.get(key.getSortFieldFormulaForm());
            // A formula form missing from the new list means the field was deleted, so all its
            // controls are dropped.
            if(newSortFieldPos==null)
            {
                assert !this.inSortPromotion : "Sort promotion should never delete existing iSorts.";
                this.removeISortObjects(curInteractiveSortField,true);
            }
            else if(newSortFieldPos.intValue()!=curInteractiveSortField.getIndex())
            {
                InteractiveSortField updatedInteractiveSort=new InteractiveSortField(curInteractiveSort.getSortType(),newSortFieldPos.intValue());
                // A field with several controls appears once per control; the first occurrence
                // collects and removes all of them, and later ones are skipped by this check.
                if(!sortControlsNeedingUpdating.containsKey(updatedInteractiveSort))
                {
                    sortControlsNeedingUpdating.put(updatedInteractiveSort,this.iSorts.getSortControls(curInteractiveSortField));
                    this.removeISortObjects(curInteractiveSortField,true);
                }
            }
        }
        // Re-adding only after every removal keeps a moved field from being confused with a field
        // that still sits at its new index.
        this.addISortObjectsThatMoved(sortControlsNeedingUpdating,true);
    }

    /**
     * Each re-add runs the full add checks; the flag decides whether dependency registrations are
     * made again.
     */
    private void addISortObjectsThatMoved(Map<InteractiveSortField,Collection<String>> iSortsThatMoved,boolean addTempDependencies)
    {
        for(Map.Entry<InteractiveSortField,Collection<String>> curEntry : iSortsThatMoved.entrySet())
        {
            InteractiveSortField newInteractiveSortField=(InteractiveSortField)curEntry.getKey();
            for(String curReportObjectName : (Collection<String>)curEntry.getValue())
            {
                this.addISortObject(new InteractiveSortObject(curReportObjectName,newInteractiveSortField),addTempDependencies);
            }
        }
    }

    /**
     * groups[i] holds the old position of the group now at position i, or -1 for a new group.
     * Example: two groups swapped gives [1,0], so controls of the condition sort at 1 move to 0
     * and those at 0 move to 1.
     */
    private boolean updateIGroupConditionSortPositions(int[] groups)
    {
        boolean mustUpdate=false;
        List<AreaPair.GroupAreaPair> groupAreaPairs=ReportHelper.getGroupAreaPairs(this.rptDef);
        Map<InteractiveSortField,Collection<String>> sortControlsNeedingUpdating=new HashMap<InteractiveSortField,Collection<String>>();
        for(int i=0,size=groupAreaPairs.size();i<size;i++)
        {
            AreaPair.GroupAreaPair curGroupAreaPair=(AreaPair.GroupAreaPair)groupAreaPairs.get(i);
            int iNewGroupPosition=curGroupAreaPair.getGroupN();
            int iOldGroupPosition=groups[i];
            // Adds are deferred until all old positions are removed, so in a swap the controls
            // collected for one position are not caught again when the other is processed.
            if(iOldGroupPosition!=-1 && iOldGroupPosition!=iNewGroupPosition)
            {
                InteractiveSortField oldGroupConditionSort=new InteractiveSortField(SortType.groupConditionSort,iOldGroupPosition);
                InteractiveSortField newGroupConditionSort=new InteractiveSortField(SortType.groupConditionSort,iNewGroupPosition);
                if(!sortControlsNeedingUpdating.containsKey(newGroupConditionSort))
                {
                    sortControlsNeedingUpdating.put(newGroupConditionSort,this.iSorts.getSortControls(oldGroupConditionSort));
                    // Dependency flags are false on both sides because the controls stay on the
                    // same report objects and group objects; only the index changes.
                    this.removeISortObjects(oldGroupConditionSort,false);
                    mustUpdate=true;
                }
            }
        }
        this.addISortObjectsThatMoved(sortControlsNeedingUpdating,false);

        return mustUpdate;
    }

    /**
     * newVal carries the previous state: the old record or group summary sort list, or an int
     * array of old group positions.
     */
    private boolean onReportDefinitionChanged(ChangeType changeType,Object newVal)
    {
        boolean mustUpdate=false;
        switch(changeType)
        {
            case changeRecordSorts:
                List<SortField> oldRecordSortFields=(List<SortField>)newVal;
                // Sort changes made by a promotion are skipped, since promotion re-indexes the
                // controls itself before setting the list.
                if(!this.inSortPromotion)
                {
                    if(logger.isInfoEnabled())
                    {
                        logger.info("Record sorts have changed from "+oldRecordSortFields+" to "+this.rptDef.getRecordSortFields()+". Updating iSorts.");
                    }
                    this.updateISortPositions(this.rptDef.getRecordSortFields(),oldRecordSortFields,SortType.recordSort);
                    mustUpdate=true;
                }
                break;

            case changeGroupSorts:
                List<SortField> oldGroupingSortFields=(List<SortField>)newVal;
                if(!this.inSortPromotion)
                {
                    if(logger.isInfoEnabled())
                    {
                        logger.info("Group summary sorts have changed from "+oldGroupingSortFields+
                                " to "+this.rptDef.getGroupSortFields()+". Updating iSorts.");
                    }
                    this.updateISortPositions(this.rptDef.getGroupSortFields(),oldGroupingSortFields,SortType.groupSummarySort);
                    mustUpdate=true;
                }
                break;

            case changeGroups:
                // Group changes are handled even during promotion; the assertion only states that
                // they are not expected there.
                assert !this.inSortPromotion : "Changing groups should never happen during sort promotion.";
                int[] oldGroups=(int[])newVal;
                if(logger.isInfoEnabled())
                {
                    logger.info("Groups have have changed from "+Arrays.toString(oldGroups)+". Updating iSorts.");
                }
                mustUpdate=this.updateIGroupConditionSortPositions(oldGroups);
                break;

            default:
                if(logger.isInfoEnabled())
                {
                    logger.info("Ignoring unrecognized change " + changeType + " to report definition.");
                };
            break;
        }

        return mustUpdate;
    }

    /**
     * Routes to the type-specific add, which verifies the name and field before registering; an
     * unknown type throws IllegalStateException.
     */
    private void addISortObject(InteractiveSortObject iSortObj,boolean addTempDependencies)
    {
        SortType sortType=iSortObj.getSortType();
        switch(sortType)
        {
            case recordSort:
                this.addIRecordSortObject(iSortObj.getReportObjectName(),iSortObj.getIndex(),addTempDependencies);
                return;

            case groupSummarySort:
                this.addIGroupSummarySortObject(iSortObj.getReportObjectName(),iSortObj.getIndex(),addTempDependencies);
                return;

            case groupConditionSort:
                this.addIGroupConditionSortObject(iSortObj.getReportObjectName(),iSortObj.getIndex(),addTempDependencies);
                return;
        }
        throw new IllegalStateException();
    }

    /**
     * The old name must be a registered control; the caller asserts this. Dependencies are left as
     * they are because the same report object remains the control.
     */
    private boolean updateISortControlName(String oldName,String newName)
    {
        InteractiveSortObject existingISortObject=this.removeISortObject(oldName,false);
        this.addISortObject(new InteractiveSortObject(newName,existingISortObject.getSortField()),false);
        return true;
    }

    private boolean onReportObjectChanged(ReportObject rptObj,ChangeType changeType,Object newVal)
    {
        boolean mustUpdate=false;
        switch(changeType)
        {
            case toBeDeleted:
                if(logger.isInfoEnabled())
                {
                    logger.info("Removing iSort for report object " + rptObj);
                }

                // Removing drops the manager's registration on the object, so it is not notified
                // again after deletion.
                assert this.isISortControl(rptObj.getName()) : "Report object " + rptObj + " is not used for an iSort but is a dependee.";
                mustUpdate=this.removeISortObject(rptObj.getName()) != null;
                break;

            case changeName:
                String oldRptObjName=(String)newVal;
                if(logger.isInfoEnabled())
                {
                    logger.info("Report object " + rptObj + " changed name from " + oldRptObjName + ". Updating iSort.");
                }
                assert this.isISortControl(oldRptObjName) : "Report object " + rptObj + " is not used for an iSort but is a dependee.";
                mustUpdate=this.updateISortControlName(oldRptObjName,rptObj.getName());
                break;

            default:
                if(logger.isInfoEnabled())
                {
                    logger.info("Ignoring unrecognized change " + changeType + " to "+ rptObj);
                }
                break;
        }

        return mustUpdate;
    }

    /**
     * Removes every control of the group's condition sort and their dependencies; false when there
     * were none.
     */
    private boolean removeISortsForGroup(int groupN)
    {
        InteractiveSortField iSort=new InteractiveSortField(SortType.groupConditionSort,groupN);
        return this.removeISortObjects(iSort,true);
    }

    private boolean onGroupChanged(AreaPair.GroupAreaPair group,ChangeType changeType,Object newVal)
    {
        boolean mustUpdate=false;
        switch(changeType)
        {
            case toBeDeleted:
                if(logger.isInfoEnabled())
                {
                    logger.info("Group deleted for groupN=" + group.getGroupN() + ". Removing ISorts for group.");
                }
                mustUpdate=this.removeISortsForGroup(group.getGroupN());
                break;

            case changeGroupOptions:
                // Promotion changes group options itself, so the check is skipped then. Otherwise
                // controls are dropped once the new options make the group ineligible.
                if(!this.inSortPromotion && !this.canGroupBeInteractive(group.getGroupN()))
                {
                    if(logger.isInfoEnabled())
                    {
                        logger.info("Group options changed for groupN=" + group.getGroupN()+ ". Existing ISorts are no longer valid.");
                    }
                    mustUpdate=this.removeISortsForGroup(group.getGroupN());
                }
                break;

            default:
                if(logger.isInfoEnabled())
                {
                    logger.info("Ignoring unrecognized change " + changeType + " to " + group);
                }
                break;
        }
        return mustUpdate;
    }

    void addIRecordSortObject(String rptObjName,int sortFieldIdx)
    {
        this.addIRecordSortObject(rptObjName,sortFieldIdx,true);
    }

    /**
     * Verifies the name, then the index, then registers, recomputes the primary, and finally adds
     * the dependency. A failed check throws before the registry changes.
     */
    private void addIRecordSortObject(String rptObjName,int sortFieldIdx,boolean addTempDependencies)
    {
        this.verifyReportObjectAsNewInteractiveSortControl(rptObjName);
        if(!this.canRecordSortFieldBeInteractive(sortFieldIdx))
        {
            throw new GeneralException("JRC00003905",null,ReportDefinitionResources.getFactory(),"RecordSortCannotBeInteractive");
        }
        InteractiveSortField iSort=new InteractiveSortField(SortType.recordSort,sortFieldIdx);
        InteractiveSortObject interactiveSort=new InteractiveSortObject(rptObjName,iSort);
        this.iSorts.addISortObject(interactiveSort);
        this.originalSortFields.updatePrimaryISortPosition();

        if(addTempDependencies)
        {
            addDependencyOnReportObject(rptObjName);
        }
    }

    private void addDependencyOnReportObject(String rptObjName)
    {
        // verifyReportObjectAsNewInteractiveSortControl already ensured an object with this name
        // exists.
        ReportObject rptObj=this.rptDef.findReportObjectByName(rptObjName);
        rptObj.addDependent(this);
    }

    /**
     * Called after registration, so the count includes the new control: one control means it is
     * the group's first and the manager registers; more than one means it already did.
     */
    private void addDependencyOnGroup(int groupN)
    {
        AreaPair.GroupAreaPair group=this.rptDef.getNthGroupAreaPair(groupN);
        InteractiveSortField iSort=new InteractiveSortField(SortType.groupConditionSort,groupN);
        Collection<String> sortControls=this.iSorts.getSortControls(iSort);
        assert !sortControls.isEmpty() : "At least one group condition iSort should exist.";
        if(sortControls.size()>1)
        {
            assert group.isDependent(this) : "ISort manager should already be dependent on group " + groupN;
        }
        else
        {
            group.addDependent(this);
        }
    }

    /**
     * Called after removal; only when no condition control of the group remains is the manager
     * unregistered from the group.
     */
    private void removeDependencyOnGroup(int groupN)
    {
        AreaPair.GroupAreaPair group=this.rptDef.getNthGroupAreaPair(groupN);
        InteractiveSortField iSort=new InteractiveSortField(SortType.groupConditionSort,groupN);
        Collection<String> sortControls=this.iSorts.getSortControls(iSort);
        if(sortControls.isEmpty())
        {
            group.removeDependent(this);
        }
    }

    void addIGroupConditionSortObject(String rptObjName,int groupN)
    {
        this.addIGroupConditionSortObject(rptObjName,groupN,true);
    }

    /**
     * Condition controls also make the manager a dependent of the group, so group deletion and
     * option changes reach onGroupChanged.
     */
    private void addIGroupConditionSortObject(String rptObjName,int groupN,boolean addTempDependencies)
    {
        this.verifyReportObjectAsNewInteractiveSortControl(rptObjName);
        if(!this.canGroupBeInteractive(groupN))
        {
            throw new GeneralException("JRC00003906",null,ReportDefinitionResources.getFactory(),"GroupConditionSortCannotBeInteractive");
        }
        InteractiveSortField iSort=new InteractiveSortField(SortType.groupConditionSort,groupN);
        InteractiveSortObject interactiveSortGroup=new InteractiveSortObject(rptObjName,iSort);
        iSorts.addISortObject(interactiveSortGroup);
        this.originalSortFields.updatePrimaryISortPosition();

        if(addTempDependencies)
        {
            this.addDependencyOnGroup(groupN);
            this.addDependencyOnReportObject(rptObjName);
        }
    }

    void addIGroupSummarySortObject(String rptObjName,int sortFieldIdx)
    {
        this.addIGroupSummarySortObject(rptObjName,sortFieldIdx,true);
    }

    private void addIGroupSummarySortObject(String rptObjName,int sortFieldIdx,boolean addTempDependencies)
    {
        this.verifyReportObjectAsNewInteractiveSortControl(rptObjName);
        if(!this.canGroupSummarySortFieldBeInteractive(sortFieldIdx))
        {
            throw new GeneralException("JRC00003907",null,ReportDefinitionResources.getFactory(),"GroupSummarySortCannotBeInteractive");
        }
        InteractiveSortField iSort=new InteractiveSortField(SortType.groupSummarySort,sortFieldIdx);
        InteractiveSortObject interactiveSortGroup=new InteractiveSortObject(rptObjName,iSort);
        iSorts.addISortObject(interactiveSortGroup);
        this.originalSortFields.updatePrimaryISortPosition();

        if(addTempDependencies)
        {
            addDependencyOnReportObject(rptObjName);
        }
    }

    public InteractiveSortObject removeISortObject(String rptObjName)
    {
        return this.removeISortObject(rptObjName,true);
    }

    /**
     * Returns null and changes nothing when the name is not a control. Otherwise the primary
     * positions are recomputed, and dependencies are released only when the flag is set.
     */
    private InteractiveSortObject removeISortObject(String rptObjName,boolean removeTempDependencies)
    {
        InteractiveSortObject iSortObj=this.iSorts.removeISortObject(rptObjName);
        if(iSortObj==null)
        {
            return null;
        }
        switch(iSortObj.getSortType())
        {
            case recordSort:
                this.originalSortFields.updatePrimaryISortPosition();
                break;
            case groupSummarySort:
            case groupConditionSort:
                this.originalSortFields.updatePrimaryISortPosition();
                break;
            default:
                throw new IllegalStateException();
        }
        if(removeTempDependencies)
        {
            this.removeDependenciesOnISortObject(iSortObj);
        }
        return iSortObj;
    }

    /**
     * The object may already be gone, for example when it is being deleted, so a missing name is
     * ignored.
     */
    private void removeDependencyOnReportObject(String name)
    {
        ReportObject rptObj=this.rptDef.findReportObjectByName(name);
        if(rptObj!=null)
        {
            rptObj.removeDependent(this);
        }
    }

    private void removeDependenciesOnISortObject(InteractiveSortObject iSortObj)
    {
        removeDependencyOnReportObject(iSortObj.getReportObjectName());

        if(iSortObj.getSortType()==SortType.groupConditionSort)
        {
            removeDependencyOnGroup(iSortObj.getIndex());
        }
    }

    /**
     * Throws CrystalIndexOutOfBoundsException for a group index at or past the number of group
     * area pairs.
     */
    public boolean canGroupBeInteractive(int groupN)
    {
        if(groupN>=this.rptDef.getNGroupAreaPairs())
        {
            throw new CrystalIndexOutOfBoundsException("JRC00004415");
        }
        IGroupOptions groupOptions=this.rptDef.getNthGroupAreaPair(groupN).getGroupOptions();
        return this.canGroupBeInteractive(groupOptions);
    }

    /**
     * A group qualifies only with an ascending or descending direction, no group sort order
     * formula, and no group summary sort field at its level. Example: a summary sort on a level 2
     * field blocks groupN 1.
     */
    public boolean canGroupBeInteractive(IGroupOptions groupOpts)
    {
        if (!this.isMainDocument) return false;
        SortDirection direction=groupOpts.getDirection();
        if(direction!=SortDirection.ascendingOrder && direction!=SortDirection.descendingOrder)
        {
            return false;
        }
        if(groupOpts.getGroupSortOrderFormula()!=null)
        {
            return false;
        }
        int groupN=groupOpts.getGroupN();
        List<SortField> groupSortFields=rptDef.getGroupSortFields();
        for(int i=0;i<groupSortFields.size();i++)
        {
            SortField sortField=groupSortFields.get(i);
            SummaryFieldDefinition summaryFieldDef=(SummaryFieldDefinition)sortField.getField();
            if(summaryFieldDef.getGroupLevel()-1==groupN)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Any index inside the current record sort list qualifies; anything else gives false.
     */
    public boolean canRecordSortFieldBeInteractive(int sortFieldIdx)
    {
        if (!this.isMainDocument) return false;
        if(sortFieldIdx>=0 && sortFieldIdx<this.rptDef.getRecordSortFields().size())
        {
            assert this.rptDef.getRecordSortFields().get(sortFieldIdx)!= null;
            return true;
        }
        return false;
    }

    public boolean canGroupSummarySortFieldBeInteractive(int sortFieldIdx)
    {
        if (!this.isMainDocument) return false;
        if(sortFieldIdx>=0 && sortFieldIdx<this.rptDef.getGroupSortFields().size())
        {
            SortField groupSortField=(SortField)this.rptDef.getGroupSortFields().get(sortFieldIdx);
            return this.canGroupSummarySortFieldBeInteractive(groupSortField);
        }
        return false;
    }

    /**
     * Unlike the index overload, this one does not check the document. A summary without a group
     * area pair gives false; otherwise top-N must use no group count, a zero percentage and a
     * formula that FormulaUtils.skipEvaluation reports as skippable.
     */
    public boolean canGroupSummarySortFieldBeInteractive(SortField groupSortField)
    {
        SummaryFieldDefinition summaryFieldDef=(SummaryFieldDefinition)groupSortField.getField();
        AreaPair.GroupAreaPair groupPair=(AreaPair.GroupAreaPair) summaryFieldDef.getAreaPair();
        if(groupPair==null)
        {
            assert summaryFieldDef.getCrossTabObject()!=null ||summaryFieldDef.getDetailValueGrid()!=null;
            return false;
        }
        ITopNGroupInfo topN=groupPair.getGroupOptions().getTopNInfo();
        int numberOfTopGroups=topN.getNIndividualGroups();
        double percentageOfTopGroups=topN.getTopPercentageValue();
        ConditionalGroupSortFormulaFieldDefinition formulaField=topN.getTopNValueFormula();

        if(numberOfTopGroups==0 && percentageOfTopGroups==0 && FormulaUtils.skipEvaluation(formulaField))
        {
            return true;
        }

        return false;
    }

    /**
     * The numeric value is what canBeInteractive switches on; toString gives the display name.
     */
    public enum SortType
    {
        recordSort(0,"Record Sort"),
        groupConditionSort(1,"Group Condition Sort"),
        groupSummarySort(2,"Group Summary Sort");

        private final int value;
        private final String name;

        SortType(int value,String name)
        {
            this.value=value;
            this.name=name;
        }

        public String toString()
        {
            return this.name;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Linear search over the constants; a value matching none throws
         * CrystalIndexOutOfBoundsException.
         */
        static SortType fromInt(int value)
        {
            SortType[] types=SortType.values();
            int i=0;
            int len=types.length;
            while(i<len)
            {
                if(types[i].value==value)
                {
                    return types[i];
                }
                i++;
            }
            throw new CrystalIndexOutOfBoundsException("JRC00004416");
        }
    }

    /**
     * Value key of a sort: group number (-1 for record sorts) and formula form. Equality and
     * hashing use both.
     */
    public static final class SortFieldKey
    {
        private final int groupN;
        private final String sortFieldFormulaForm;
        private int hashCode=0;

        public SortFieldKey(int groupN,String sortFieldFormulaForm)
        {
            this.groupN=groupN;
            this.sortFieldFormulaForm=sortFieldFormulaForm;
        }

        public int getGroupN()
        {
            return this.groupN;
        }

        public String getSortFieldFormulaForm()
        {
            return this.sortFieldFormulaForm;
        }

        public boolean equals(Object o)
        {
            if(this==o)
            {
                return true;
            }
            if(o==null || !(o instanceof SortFieldKey))
            {
                return false;
            }

            SortFieldKey key=(SortFieldKey)o;
            return EqualsUtil.areEqual(this.groupN,key.groupN) && EqualsUtil.areEqual(this.sortFieldFormulaForm,key.sortFieldFormulaForm);
        }

        /**
         * The hash is cached, with 0 meaning not computed. Example: groupN -1 gives 17*37-1 = 628,
         * then 628*37 plus the formula form's hash.
         */
        public int hashCode()
        {
            if(this.hashCode==0)
            {
                this.hashCode=17;
                this.hashCode=37*this.hashCode+ this.groupN;
                this.hashCode=37*this.hashCode+ EqualsUtil.getHashCode(this.sortFieldFormulaForm);
            }
            return this.hashCode;
        }

        public String toString()
        {
            StringBuilder buf=new StringBuilder("SortFieldKey <GroupN=");
            buf.append(this.groupN);
            buf.append("><SortFieldFormulaForm=");
            buf.append(this.sortFieldFormulaForm);
            buf.append(">");
            return buf.toString();
        }
    }

    /**
     * Keeps two maps in step: control name to field, and field to the set of its control names.
     * Every add and remove updates both.
     */
    private static final class InteractiveSortObjects
    {
        /**
         * Insertion order is kept, so listings and store follow the order controls were
         * registered.
         */
        private final Map<String,InteractiveSortField> iSorts= new LinkedHashMap<String,InteractiveSortField>();
        /**
         * A field appears here only while it has at least one control, so containsKey answers
         * whether the field is interactive.
         */
        private final Map<InteractiveSortField,Set<String>> sortControlsByKey = new HashMap<InteractiveSortField,Set<String>>();

        /**
         * Returns a copy, so callers can remove controls while iterating the result; an unknown
         * field gives an empty list.
         */
        private Collection<String> getSortControls(InteractiveSortField sortField)
        {
            Collection<String> sortControls=sortControlsByKey.get(sortField);
            if(sortControls==null)
            {
                return Collections.emptyList();
            }
            return Collections.unmodifiableCollection(new ArrayList<String>(sortControls));
        }

        private Collection<InteractiveSortObject> getSortObjects(SortType sortType)
        {
            Collection<InteractiveSortObject> list = new LinkedList<InteractiveSortObject>();
            for(Map.Entry<String,InteractiveSortField> curEntry : this.iSorts.entrySet())
            {
                if(curEntry.getValue().getSortType()==sortType)
                {
                    list.add(new InteractiveSortObject(curEntry.getKey(),curEntry.getValue()));
                }
            }
            return Collections.unmodifiableCollection(list);
        }

        private Collection<InteractiveSortObject> getAllSortObjects()
        {
            Collection<InteractiveSortObject> list= new LinkedList<InteractiveSortObject>();
            for(Map.Entry<String,InteractiveSortField> curEntry : this.iSorts.entrySet())
            {
                list.add(new InteractiveSortObject(curEntry.getKey(),curEntry.getValue()));
            }
            return Collections.unmodifiableCollection(list);
        }

        private Collection<InteractiveSortObject> getGroupConditionSortObjects(int groupN)
        {
            SortType type=SortType.groupConditionSort;
            Collection<InteractiveSortObject> list=new LinkedList<InteractiveSortObject>();
            for(Map.Entry<String,InteractiveSortField> curEntry : this.iSorts.entrySet())
            {
                InteractiveSortField iSort=curEntry.getValue();
                if(iSort.getSortType()==type && iSort.getIndex()==groupN)
                {
                    list.add(new InteractiveSortObject(curEntry.getKey(),iSort));
                }
            }
            return Collections.unmodifiableCollection(list);
        }

        /**
         * Since each field has a non-empty name set, there can never be more fields than names.
         */
        private boolean areCollectionsInSync()
        {
            if(iSorts.size()<sortControlsByKey.size())
            {
                return false;
            }
            return true;
        }

        /**
         * The name must be in the field's set, otherwise IllegalStateException. An emptied set is
         * dropped so isISort stops reporting the field.
         */
        private void updateAfterRemovingSortObject(InteractiveSortObject iSortObj)
        {
            InteractiveSortField iSortField=iSortObj.getSortField();
            Set<String> sortControls=this.sortControlsByKey.get(iSortField);
            assert sortControls!=null;
            if(!sortControls.remove(iSortObj.getReportObjectName()))
            {
                throw new IllegalStateException();
            }
            if(sortControls.isEmpty())
            {
                sortControlsByKey.remove(iSortField);
            }
            assert this.areCollectionsInSync();
        }

        private void fillGroups(InteractiveSortGroup recordGroup,InteractiveSortGroup groupConditionGroup,InteractiveSortGroup groupSummaryGroup)
        {
            for(Map.Entry<String,InteractiveSortField> curEntry : this.iSorts.entrySet())
            {
                InteractiveSortObject iSortObj=new InteractiveSortObject(curEntry.getKey(),curEntry.getValue());
                switch(iSortObj.getSortType())
                {
                    case recordSort:
                        recordGroup.add(iSortObj);
                        break;
                    case groupSummarySort:
                        groupSummaryGroup.add(iSortObj);
                        break;
                    case groupConditionSort:
                        groupConditionGroup.add(iSortObj);
                }
            }
        }

        private boolean isEmpty()
        {
            return this.iSorts.isEmpty();
        }

        private boolean isSortControl(String reportObjectName)
        {
            return this.iSorts.containsKey(reportObjectName);
        }

        private boolean isISort(InteractiveSortField info)
        {
            return this.sortControlsByKey.containsKey(info);
        }

        private InteractiveSortField getISort(String rptObjName)
        {
            return (InteractiveSortField)this.iSorts.get(rptObjName);
        }

        /**
         * The name must not already be registered; callers verify this first, since a re-used name
         * would stay in its previous field's set.
         */
        private void addISortObject(InteractiveSortObject iSortObj)
        {
            InteractiveSortField iSort=iSortObj.getSortField();
            this.iSorts.put(iSortObj.getReportObjectName(),iSort);
            Set<String> sortControls=this.sortControlsByKey.get(iSort);
            if(sortControls==null)
            {
                sortControls= new HashSet<String>();
                this.sortControlsByKey.put(iSort,sortControls);
            }
            sortControls.add(iSortObj.getReportObjectName());
            assert areCollectionsInSync();
        }

        /**
         * Returns null when the name is absent; otherwise removes it from both maps and returns
         * what was removed.
         */
        private InteractiveSortObject removeISortObject(String rptObjName)
        {
            InteractiveSortField iSort=this.iSorts.remove(rptObjName);
            if(iSort==null)
            {
                return null;
            }
            InteractiveSortObject iSortObject=new InteractiveSortObject(rptObjName,iSort);
            updateAfterRemovingSortObject(iSortObject);
            assert areCollectionsInSync();
            return iSortObject;
        }
    }

    /**
     * Staging list of entries of one type, used to read and write them as a block.
     */
    private static final class InteractiveSortGroup
    {
        private final SortType sortType;
        private final List<InteractiveSortObject> sortObjects = new ArrayList<InteractiveSortObject>();

        private InteractiveSortGroup(SortType type)
        {
            this.sortType=type;
        }

        static InteractiveSortGroup Load(L nx,InteractiveSortManager iSortMgr,SortType sortType) throws SaveLoadException
        {
            InteractiveSortGroup group=new InteractiveSortGroup(sortType);
            group.load(nx,iSortMgr);
            return group;
        }

        void store(V nw,InteractiveSortManager iSortMgr) throws SaveLoadException
        {
            // Writes the entry count, then each entry; load reads the count and then that many
            // entries.
            nw.A(8945,3072,1);
            nw.storeInt32(this.sortObjects.size());
            nw.A();

            for(InteractiveSortObject sortObj : this.sortObjects)
            {
                sortObj.store(nw,iSortMgr);
            }

            nw.A(8946,3072,0);
            nw.A();
        }

        private void load(L nx,InteractiveSortManager iSortMgr) throws SaveLoadException
        {
            nx.A(8945,3072,8003);
            int len=nx.loadInt32();
            nx.A();

            for(int i=0;i<len;i++)
            {
                InteractiveSortObject iSort=InteractiveSortObject.Load(nx,iSortMgr,this.sortType);
                this.add(iSort);
            }

            nx.A(8946,3072,8003);
            nx.A();
        }

        List<InteractiveSortObject> getAll()
        {
            return  Collections.unmodifiableList(this.sortObjects);
        }

        /**
         * Every entry must have the group's type.
         */
        void add(InteractiveSortObject iSort)
        {
            assert iSort.getSortType()==this.sortType;
            this.sortObjects.add(iSort);
        }
    }

    /**
     * Value key of a sort: type plus index, where the index is a list position for record and
     * summary sorts and the group number for condition sorts.
     */
    private static final class InteractiveSortField
    {
        private final SortType sortType;
        private final int index;

        private InteractiveSortField(SortType type,int idx)
        {
            this.sortType=type;
            this.index=idx;
        }

        public boolean equals(Object o)
        {
            if(this==o)
            {
                return true;
            }
            if(o==null)
            {
                return false;
            }
            if(o.getClass()!=this.getClass())
            {
                return false;
            }

            InteractiveSortField info=(InteractiveSortField)o;
            return this.sortType==info.sortType && this.index==info.index;
        }

        /**
         * Example: result is 17 + 37*typeHash + 37*index. Enum hash codes are identity based, so
         * values differ between runs but stay consistent within one.
         */
        public int hashCode()
        {
            int result=17;
            result+=37*this.sortType.hashCode();
            result+=37*this.index;
            return result;
        }

        public String toString()
        {
            return "iSort <Type=" + this.sortType + "><Index=" + this.index + ">";
        }

        public SortType getSortType()
        {
            return this.sortType;
        }

        public int getIndex()
        {
            return this.index;
        }
    }

    /**
     * Snapshot handed to callers; direction, primary flag and key are computed when
     * getSortControls builds it.
     */
    public static final class InteractiveSortControl implements IInteractiveSortManager.ISortControl
    {
        private final InteractiveSortObject sortObject;
        private final com.priterio.sdk.enums.SortDirection sortDirection;
        private final boolean isPrimary;
        private final SortFieldKey key;

        private InteractiveSortControl(InteractiveSortObject sortObject,com.priterio.sdk.enums.SortDirection sortDirection,boolean isPrimary,
                                       SortFieldKey key)
        {
            this.sortObject=sortObject;
            this.sortDirection=sortDirection;
            this.isPrimary=isPrimary;
            this.key=key;
        }

        public String getReportObjectName()
        {
            return this.sortObject.getReportObjectName();
        }

        public com.priterio.sdk.enums.SortDirection getSortFieldDirection()
        {
            return this.sortDirection;
        }

        public String getSortFieldFormulaForm()
        {
            return this.key.getSortFieldFormulaForm();
        }

        /**
         * Record sort keys carry groupN -1, so they report level 0; group 0 reports level 1.
         */
        public int getSortFieldGroupLevel()
        {
            return this.key.getGroupN()+1;
        }

        public boolean isPrimarySortControl()
        {
            return this.isPrimary;
        }
    }

    /**
     * Immutable pair of control name and field; only the manager creates instances.
     */
    public static final class InteractiveSortObject
    {
        private final String rptObjectName;
        private final InteractiveSortField sortField;

        private InteractiveSortObject(String rptObjName,InteractiveSortField iSortField)
        {
            this.rptObjectName=rptObjName;
            this.sortField=iSortField;
        }

        public String toString()
        {
            return "iSort Object <SortControl=" + this.rptObjectName + "><" + this.sortField + ">";
        }

        public String getReportObjectName()
        {
            return this.rptObjectName;
        }

        public SortType getSortType()
        {
            return this.sortField.getSortType();
        }

        public int getIndex()
        {
            return this.sortField.getIndex();
        }

        private InteractiveSortField getSortField()
        {
            return this.sortField;
        }

        /**
         * The type comes from the enclosing group, not the stream. The index is read with
         * loadInt16u and written with storeInt16u, so both sides use the same width.
         */
        private static InteractiveSortObject Load(L nx,InteractiveSortManager iSortMgr,SortType sortType) throws SaveLoadException
        {
            nx.A(8947,3072,8003);
            String name=nx.loadString();

            int groupingNOrSortFieldIndex= (int)nx.loadInt16u();
            nx.A();
            InteractiveSortField iSort=new InteractiveSortField(sortType,groupingNOrSortFieldIndex);
            return new InteractiveSortObject(name,iSort);
        }

        private void store(V nw,InteractiveSortManager iSortMgr) throws SaveLoadException
        {
            nw.A(8947,3072,1);
            nw.storeString(this.rptObjectName);
            nw.storeInt16u(this.sortField.getIndex());
            nw.A();
        }
    }

    /**
     * Inner class that reads the manager's definition and registry. The snapshot is taken at the
     * first update after creation or reset.
     */
    private final class OriginalSortFields
    {
        private static final int undefinedPosition=-1;
        private final List<SortField> originalRecordSorts=new ArrayList<SortField>(0);
        private int primaryIRecordSortPosition=undefinedPosition;
        private final Map<Integer, SortDirection> originalGroupConditionSorts=new HashMap<Integer, SortDirection>();
        private final List<SortField> originalGroupSummarySorts=new ArrayList<SortField>(0);
        /**
         * One slot per group, holding the original summary list position of that group's primary
         * control or -1; null until initialized.
         */
        private int[] primaryIGroupSortPosition=null;
        private boolean isInitialized=false;

        /**
         * Records each group's direction keyed by its group number, and stores new SortField
         * objects built from the current record and group summary sorts.
         */
        private void initializeIfNecessary()
        {
            if(this.isInitialized)
            {
                return;
            }
            List<AreaPair.GroupAreaPair> groupAreaPairs=ReportHelper.getGroupAreaPairs(rptDef);
            final int size=groupAreaPairs.size();
            this.primaryIGroupSortPosition=new int[size];

            for(AreaPair.GroupAreaPair groupAreaPair : groupAreaPairs)
            {
                SortDirection direction=groupAreaPair.getGroupOptions().getDirection();
                originalGroupConditionSorts.put(Integer.valueOf(groupAreaPair.getGroupN()),direction);
            }

            List<SortField> sortFields=rptDef.getRecordSortFields();
            for(SortField curSortField : sortFields)
            {
                originalRecordSorts.add(new SortField(curSortField));
            }
            sortFields=rptDef.getGroupSortFields();
            for(SortField curSortField : sortFields)
            {
                originalGroupSummarySorts.add(new SortField(curSortField));
            }
            this.isInitialized=true;
        }

        /**
         * Per group the first original summary position with a control wins; for records the first
         * record position. Example: originals [A(level 1), B(level 1), C(level 2)] with controls
         * on 1 and 2 give group slots [1,2].
         */
        void updatePrimaryISortPosition()
        {
            this.initializeIfNecessary();

            Arrays.fill(primaryIGroupSortPosition,-1);

            this.primaryIRecordSortPosition=-1;

            for(int i=0,size=originalGroupSummarySorts.size();i<size;i++)
            {
                SortField sortField=originalGroupSummarySorts.get(i);
                int groupN=InteractiveSortManager.this.getGroupSummarySortFieldGroupN(sortField);
                InteractiveSortField iSort=new InteractiveSortField(SortType.groupSummarySort,i);
                // The -1 check keeps the earliest position once a group has one.
                if(InteractiveSortManager.this.iSorts.isISort(iSort) && primaryIGroupSortPosition[groupN]==-1)
                {
                    primaryIGroupSortPosition[groupN]=i;
                }
            }
            for(int i=0,size=originalRecordSorts.size();i<size;i++)
            {
                InteractiveSortField iSort=new InteractiveSortField(SortType.recordSort,i);
                if(iSorts.isISort(iSort))
                {
                    this.primaryIRecordSortPosition=i;
                    break;
                }
            }
        }

        /**
         * After reset the next update, or a call to getPrimaryIGroupSummarySortPosition, retakes
         * the snapshot from the definition's current lists.
         */
        void reset()
        {
            this.isInitialized=false;
            this.originalGroupConditionSorts.clear();
            this.originalGroupSummarySorts.clear();
            this.primaryIGroupSortPosition=null;

            this.originalRecordSorts.clear();
            this.primaryIRecordSortPosition=-1;
        }

        List<SortField> getRecordSorts()
        {
            return Collections.unmodifiableList(this.originalRecordSorts);
        }

        List<SortField> getGroupSummarySorts()
        {
            return Collections.unmodifiableList(this.originalGroupSummarySorts);
        }

        int getPrimaryIRecordSortPosition()
        {
            return this.primaryIRecordSortPosition;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for an unknown groupN.
         */
        int getPrimaryIGroupSummarySortPosition(int groupN)
        {
            // The array stays null until initialized, so the snapshot is taken here first.
            if(!this.isInitialized)
            {
                this.updatePrimaryISortPosition();
            }
            return this.primaryIGroupSortPosition[groupN];
        }
    }
}
