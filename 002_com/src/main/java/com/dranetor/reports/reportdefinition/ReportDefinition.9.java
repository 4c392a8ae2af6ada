package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datamodel.InUseFieldProvider;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.value.ValueType;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Report-level definition holding the sort fields, area pairs, sections, cross-tab and flash
 * objects. It listens for changes from the sort fields it registers with and reports which fields
 * are in use.
 */
final class ReportDefinition extends CDObjectWithDependencies implements IReportDefinition, IDependeeChangedListener, InUseFieldProvider 
{

    ReportDocument document = null;
    private FieldManager fieldManager = null;
    private List<SortField> recordSortFields = new ArrayList(1);
    private List<SortField> groupSortFields = new ArrayList(1);
    private List<AreaPair> areaPairs = new ArrayList();
    private List<Section> sections = new ArrayList();
    private List<CrossTabObject> crossTabObjects = new ArrayList(0);
    private List<FlashObject> flashObjects = new ArrayList(0);
    private Map<String, String> RUIDToCUIDMap = null;
    private FontRenderContext fontRenderContext;

    /**
     * Returns the page-header text object attached to the guideline whose only paragraph starts
     * with a text element equal to the database field's name. Only database fields can match, and
     * it returns null if no connected object qualifies.
     */
    private TextObject findHeadingByGuideline(Guideline pln, FieldObject fld)
    {

        int nConnected = pln.getNConnectedObjects();
        for(int i = 0; i < nConnected; i++)
        {
            ReportObject ro = pln.getNthConnectedObject(i).getConnectedObject();
            Section section = ro.getSection();
            assert section != null;
            // With asserts off, a connected object without a section ends the search with null
            // instead of moving on to the next object.
            if(section == null)
                return null;
            if(!section.isPageHeaderSection())
                continue;
            if(!(ro instanceof TextObject))
                continue;
            TextObject to = (TextObject)ro;
            TextDefinition td = to.getTextDefinition();
            FieldDefinition fd = fld.getFieldDefinition();
            if(!fd.isDatabaseField() || td.getParagraphCount() != 1)
                continue;
            DatabaseFieldDefinition dfd = (DatabaseFieldDefinition)fd;
            IDatabaseField field = dfd.getDatabaseField();
            // Assumes the single paragraph has at least one element; an empty paragraph makes
            // get(0) throw.
            ParagraphElement pe = (ParagraphElement)td.getNthParagraph(0).getElements().get(0);
            if(pe instanceof TextElement && ((TextElement)pe).getText().equals(field.getName()))
                return to;
        }

        return null;
    }

    /**
     * Returns true when there are no subreports. It returns false as soon as one subreport has no
     * link object or an invalid one.
     */
    boolean isValidSubreportLinks()
    {
        String paramName = null;
        List<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator iterator = subreportObjects.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            SubreportObject sro = (SubreportObject)iterator.next();
            SubreportParameterLinkObject plo = sro.getParameterLinkObject();
            if(plo == null)
                return false;
            if(!plo.isValid())
                return false;
        } while(true);
        return true;
    }

    /**
     * Subreports without a link object are skipped, so isValidSubreportLinks can still return
     * false after this runs.
     */
    void makeValidSubreportLinks()
    {
        String paramName = null;
        List<SubreportObject> subreportObjects = ReportHelper.getSubreportObjects(this);
        Iterator iterator = subreportObjects.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            SubreportObject sro = (SubreportObject)iterator.next();
            SubreportParameterLinkObject plo = sro.getParameterLinkObject();
            if(plo != null)
                plo.makeValid();
        } while(true);
    }

    /**
     * A drawing object starts in or before the section where it ends, so only sections up to and
     * including the given one are scanned. The list is empty if the section is not in the section
     * list. Sections are compared by identity.
     */
    List<ReportObject> getEndingLineBoxObjectList(Section section)
    {
        List<ReportObject> list = new ArrayList(0);
        int indx = getSectionIndex(section);
        if(indx < 0 || indx >= sections.size())
            return list;
        for(int i = 0; i <= indx; i++)
        {
            for(ReportObject ro : ((Section)sections.get(i)).getReportObjects())
            {
                if(ro instanceof DrawingObject)
                {
                    DrawingObject dro = (DrawingObject)ro;
                    Section endSection = dro.getBottomRightSection();
                    if(endSection == section)
                        list.add(ro);
                }
            }

        }

        return list;
    }

    public List<SortField> getGroupSortFields()
    {
        // Shallow copy: callers can reorder or resize it freely, but the SortField elements are
        // the live ones.
        return new ArrayList(groupSortFields);
    }

    public List<SortField> getRecordSortFields()
    {
        return new ArrayList(recordSortFields);
    }

    /**
     * Deep copy through the SortField copy constructor, used as an undo snapshot that stays intact
     * when the originals are disposed.
     */
    private List<SortField> copy(List<SortField> original)
    {
        List<SortField> copy = new ArrayList(original.size());
        for(SortField sf: original)
            copy.add(new SortField(sf));

        return copy;
    }

    public void setGroupSortFields(List<SortField> sorts)
    {
        // The snapshot must be taken before the loop below disposes the current fields.
        List undo = copy(groupSortFields);
        for(SortField field: groupSortFields)
        {
            field.removeDependent(this);
            field.dispose();
        }

        groupSortFields.clear();
        // The stored entries are copies, never the caller's objects. A later entry whose field is
        // identical (==) to one already kept is dropped, so the first occurrence wins.
        for(SortField sf: sorts)
        {
            boolean alreadyThere = false;
            for (SortField field: groupSortFields )
            {
                if(sf.getField() == field.getField())
                {
                    alreadyThere = true;
                    break;
                }
            }

            if(alreadyThere)
                continue;
            SortField copy = new SortField(sf);
            // Registering as a dependent lets changes to the copy reach this listener. The old
            // fields were deregistered before being disposed.
            copy.addDependent(this);
            groupSortFields.add(copy);
        }

        // The in-use field set depends on the sorts, so it is invalidated before listeners receive
        // the change.
        invalidateFieldsInUse();
        getDocument().setModifiedFlag(true);
        changed(ChangeType.changeGroupSorts, undo);
    }

    void setRecordSortFields(List<SortField> sorts)
    {
        List undo = copy(recordSortFields);
        for(SortField sortField: recordSortFields)
        {
            sortField.removeDependent(this);
            sortField.dispose();
        }

        recordSortFields.clear();
        // Unlike group sorts, record sorts keep duplicate fields.
        for(SortField sf:sorts)
        {
            SortField copy = new SortField(sf);
            copy.addDependent(this);
            recordSortFields.add(copy);
        }

        invalidateFieldsInUse();
        getDocument().setModifiedFlag(true);
        changed(ChangeType.changeRecordSorts, undo);
    }

    /**
     * Stops and returns false on a null section or when the provider returns false. It returns
     * true when every call succeeds or there are no sections.
     */
    public boolean forEachObject(ForEachReportObjectMethodProvider mp, Object state)
    {
        for(Section sec:sections )
        {
            if (sec == null)
                return false;
            for(ReportObject obj: sec.getReportObjects())
                if(!mp.forEachObject(obj, state))
                    return false;
        }

        return true;
    }

    public boolean forEachSection(ForEachSectionMethodProvider mp, Object state)
    {
        for(Section sec:sections)
        {
            if(sec == null)
                return false;
            if(!mp.forEachSection(sec, state))
                return false;
        }

        return true;
    }

    /**
     * Visits header then footer for each pair. A null pair or area aborts the walk with false.
     */
    public boolean forEachArea(ForEachAreaMethodProvider mp, Object state)
    {
        for(AreaPair ap:areaPairs)
        {
            if(ap == null)
                return false;
            Area area = ap.getHeader();
            if(area == null)
                return false;
            if(!mp.forEachArea(area, state))
                return false;
            area = ap.getFooter();
            if(area == null)
                return false;
            if(!mp.forEachArea(area, state))
                return false;
        }

        return true;
    }

    /**
     * Renumbers the group pairs to their current positions. undo holds each position's previous
     * group number, except -1 at position deleted. Each pair whose number changed is notified with
     * its old number.
     */
    private void updateGroupIndexes(int deleted)
    {
        updateSectionList();
        List groupPairs = ReportHelper.getGroupAreaPairs(this);
        int nGroups = groupPairs.size();
        int undo[] = new int[nGroups];
        Arrays.fill(undo, -1);
        for(int i = 0; i < nGroups; i++)
        {
            AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)groupPairs.get(i);
            int nthGroup = gap.getGroupN();
            if(i == deleted)
                undo[i] = -1;
            else
                undo[i] = nthGroup;
            if(nthGroup != i)
            {
                gap.setGroupN(i);
                gap.changed(ChangeType.changeAreaGroupN, new Integer(nthGroup));
            }
        }

        changed(ChangeType.changeGroups, undo);
        document.setModifiedFlag(true);
    }

    /**
     * Rebuilds areaPairs in the order page, report, the given groups in array order, then detail.
     * Any other pairs previously held are dropped. Each group is numbered by its array index.
     * undo[i] is the previous number of the group now at i.
     */
    void adjustGroupAreaPair(AreaPair groupPairs[])
    {
        AreaPair.PageAreaPair oldPage = getPagePair();
        AreaPair.ReportAreaPair oldReport = getReportPair();
        AreaPair.DetailAreaPair oldDetail = getDetailPair();
        areaPairs.clear();
        if(oldPage != null)
            areaPairs.add(oldPage);
        if(oldReport != null)
            areaPairs.add(oldReport);
        int undo[] = new int[groupPairs.length];
        for(int i = 0; i < groupPairs.length; i++)
        {
            AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair)groupPairs[i];
            int nthGroup = gap.getGroupN();
            gap.setGroupN(i);
            undo[i] = nthGroup;
            areaPairs.add(gap);
        }

        areaPairs.add(oldDetail);
        updateSectionList();
        // Notifications go out only after the section list has been rebuilt, and only for groups
        // whose number actually changed.
        for(int i = 0; i < groupPairs.length; i++)
        {
            AreaPair gap = groupPairs[i];
            if(undo[i] != i)
                gap.changed(ChangeType.changeAreaGroupN, Integer.valueOf(undo[i]));
        }

        changed(ChangeType.changeGroups, undo);
        document.setModifiedFlag(true);
    }

    /**
     * Case-insensitive and returns the first match. Within a pair the header is checked before the
     * footer.
     */
    public Area findAreaByName(String name)
    {
        for(AreaPair areaPair: areaPairs)
        {
            Area headerAreaDef = areaPair.getHeader();
            if(headerAreaDef.getName().equalsIgnoreCase(name))
                return headerAreaDef;
            Area footerAreaDef = areaPair.getFooter();
            if(footerAreaDef.getName().equalsIgnoreCase(name))
                return footerAreaDef;
        }

        return null;
    }

    public Section findSectionByName(String name)
    {
        for(Section section : sections)
            if(section.getName().equalsIgnoreCase(name))
                return section;

        return null;
    }

    public ReportObject findReportObjectByName(String strName)
    {
        // Returns null when the name is unknown or names something other than a report object.
        Object obj = getDocument().lookupNamedObject(strName);
        return obj instanceof ReportObject ? (ReportObject)obj : null;
    }

    /**
     * Returns the first visualization object whose grid equals the given one.
     */
    ReportObject findReportObjectByGrid(DetailValueGridDefinition grid)
    {
        ReportObject ro = null;
        for(Section sec : sections)
        {
            for(ReportObject s: sec.getReportObjects())
            {
                if(s instanceof VisualizationObject)
                {
                    VisualizationObject chart = (VisualizationObject)s;
                    if(grid.equals(chart.getGridDefinition()))
                    {
                        ro = chart;
                        return ro;
                    }
                }
            }

        }

        return null;
    }

    /**
     * Returns the first group sort at that level. Every group sort field is expected to be a
     * summary field, otherwise the cast throws.
     */
    public SortField findGroupSortField(int groupN)
    {
        List<SortField> gsf = getGroupSortFields();
        for(SortField sortField: gsf)
        {
            FieldDefinition summarizedField = sortField.getField();
            assert summarizedField.isSummaryField();
            if(groupN == ((SummaryFieldDefinitionBase)summarizedField).getGroupLevel())
                return sortField;
        }

        return null;
    }

    public List<SortField> findGroupsSortFields(int groupN)
    {
        List<SortField> sortFieldList = new ArrayList();
        List<SortField> sortFields = getGroupSortFields();
        for(SortField sortField: sortFields)
        {
            FieldDefinition summarizedField = sortField.getField();
            assert summarizedField.isSummaryField();
            if(groupN == ((SummaryFieldDefinitionBase)summarizedField).getGroupLevel())
                sortFieldList.add(sortField);
        }

        return sortFieldList;
    }

    /**
     * The index refers to the live list, not a copy. It is -1 if no sort is at that level.
     */
    public int getFirstGroupSortFieldIndex(int groupN)
    {
        int nGroupSortFields = groupSortFields.size();
        for(int i = 0; i < nGroupSortFields; i++)
        {
            SortField sf = (SortField)groupSortFields.get(i);
            FieldDefinition summarizedField = sf.getField();
            assert summarizedField.isSummaryField();
            if(groupN == ((SummaryFieldDefinitionBase)summarizedField).getGroupLevel())
                return i;
        }

        return -1;
    }

    /**
     * Condition fields are matched by identity. For date, time and dateTime database fields the
     * grouping condition must also match. Other fields match on the field alone.
     */
    public AreaPair.GroupAreaPair findGroupByConditionField(FieldDefinition fd, int condition)
    {
        for(AreaPair.GroupAreaPair gap: ReportHelper.getGroupAreaPairs(this))
        {
            if(gap.getGroupOptions().getConditionField() == fd)
                if(fd.isDatabaseField())
                {
                    ValueType vt = fd.getBaseValueType();
                    boolean isDate = vt == ValueType.time ||
                            vt == ValueType.date || vt == ValueType.dateTime;
                    // date and time groups must also match the grouping condition
                    if(!isDate)
                        return gap;
                    if(condition == gap.getGroupOptions().getCondition())
                        return gap;
                } else
                {
                    return gap;
                }
        }

        return null;
    }

    /**
     * Throws on the first rule broken, checked in the order below.
     */
    public void checkForConsistency(boolean suppressPageSizeCheck)
            throws ReportModificationException
    {
        AreaPair.PageAreaPair pageAreaPair = getPagePair();
        if(pageAreaPair != null && !suppressPageSizeCheck)
        {
            Area pageHeader = pageAreaPair.getHeader();
            assert pageHeader != null;
            int space = pageHeader.getUnconditionalSpaceToReserve();
            Area pageFooter = pageAreaPair.getFooter();
            assert pageFooter != null;
            space += pageFooter.getUnconditionalSpaceToReserve();
            int yPageSize = getPageSize().getHeight();
            Margins pageMargins = getMargins();
            int spaceLeft = yPageSize - (pageMargins.getTop() + pageMargins.getBottom());
            // Reserved space must be strictly below the printable height. For example, a height of
            // 15840 with top and bottom margins of 720 leaves 14400, so a reserve of 14400 already
            // throws.
            if(space >= spaceLeft)
                throw new ReportModificationException("JRC00001396", "", ReportDefinitionResources.getFactory(), "PageSizeOverflow");
        }
        int nSummaryFields = fieldManager.getNSummaryFields();
        int i = 0;
        while(i < nSummaryFields)
        {
            SummaryFieldDefinition sfd = fieldManager.getNthSummaryField(i);
            assert sfd != null;
            if(sfd.getSummaryKind() == SummaryFieldDefinition.SummaryKind.areaPair &&
                    fieldIsInUse(sfd))
            {
                AreaPair areaPair = sfd.getAreaPair();
                assert areaPair != null;
                if((areaPair instanceof AreaPair.GroupAreaPair) || areaPair.isReportArea())
                {
                    FieldDefinition summarizedField = sfd.getSummarizedField();
                    assert summarizedField != null;
                    // Formula fields without valid code are skipped here. The first summarized
                    // field may be constant, but the second must be recurring.
                    if(summarizedField.isFormulaField() && ((FormulaFieldDefinition)summarizedField).hasValidCode() || !summarizedField.isFormulaField())
                        if(!summarizedField.isRecurringField() && !summarizedField.isConstantField())
                            throw new ReportModificationException("JRC00001398", "", ReportDefinitionResources.getFactory(), "SummaryOnNonRecurringField", sfd.getFormulaForm());
                    FieldDefinition summarizedField2 = sfd.getSecondSummarizedField();
                    if(summarizedField2 != null && (summarizedField2.isFormulaField() && ((FormulaFieldDefinition)summarizedField2).hasValidCode() || !summarizedField2.isFormulaField()))
                        if(!summarizedField2.isRecurringField())
                            throw new ReportModificationException("JRC00001399", "", ReportDefinitionResources.getFactory(), "SummaryOnNonRecurringField", sfd.getFormulaForm());
                } else
                {
                    // Summaries on pairs that are neither group nor report areas are rejected.
                    throw new ReportModificationException("JRC00001397", "", ReportDefinitionResources.getFactory(), "SummaryInDetailOrPageSection", sfd.getFormulaForm());
                }
            }
            i++;
        }
        for(RunningTotalFieldDefinition fd: fieldManager.getRunningTotals())
        {
            if(!fieldIsInUse(fd))
                continue;
            Set<FieldDefinition> dependencyFields = new HashSet();
            DependencyFieldSetOptions options = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
            options.includeGridObjectContents = false;
            FieldDefinition.BuildDependencyFieldSet(fd, dependencyFields, options);
            RunningTotalCondition rc = fd.getResetCondition();
            assert rc != null;
            RunningTotalConditionFormula ffdReset = rc.getConditionFormula();
            RunningTotalCondition ec = fd.getEvaluateCondition();
            assert ec != null;
            RunningTotalConditionFormula ffdEvaluate = ec.getConditionFormula();
            for(FieldDefinition df: dependencyFields)
            {
                assert df != null;
                // Allowed dependencies are the running total itself, its reset and evaluate
                // formulas, formulas without valid code, and recurring, summary and custom
                // function fields. With a count operation every dependency is allowed.
                if(df == fd || df == ffdReset || df == ffdEvaluate || df.isFormulaField() && !((FormulaFieldDefinition)df).hasValidCode() || df.isRecurringField() || df.isSummaryField() || df.isCustomFunctionField() || fd.getSummaryOperation().equals(SummaryOperation.count))
                    continue;
                throw new ReportModificationException("JRC00001400", "", ReportDefinitionResources.getFactory(), "RunningTotalOnInvalidField", fd.getShortForm());
            }

        }

        for(AreaPair.GroupAreaPair gap: ReportHelper.getGroupAreaPairs(this))
        {
            GroupOptions go = (GroupOptions)gap.getGroupOptions();
            assert go != null;
            if(!go.isValidSortOrder())
            {
                GroupNameFieldDefinition gnfd = go.getGroupNameField();
                assert gnfd != null;
                throw new ReportModificationException("JRC00001401", "", ReportDefinitionResources.getFactory(), "GroupOnInvalidSpecifiedCustomOrder", gnfd.getShortForm());
            }
            FieldDefinition conditionField = go.getConditionField();
            // A condition field must be recurring or constant unless it is a formula without valid
            // code.
            if(conditionField != null && (!conditionField.isFormulaField() || ((FormulaFieldDefinition)conditionField).hasValidCode()) && !conditionField.isRecurringField() && !conditionField.isConstantField())
                throw new ReportModificationException("JRC00001402", "", ReportDefinitionResources.getFactory(), "GroupOnNonRecurringField", conditionField.getShortForm());
        }

        for(SortField recordSortField : getRecordSortFields())
        {
            FieldDefinition sortField = recordSortField.getField();
            // Record sorting happens before print time, so a print-time field cannot be a sort
            // key.
            if(sortField.isPrintTimeField())
                throw new ReportModificationException("JRC00003272", "", ReportDefinitionResources.getFactory(), "RecordSortOnPrintTimeField", sortField.getShortForm());
        }

        for(CrossTabObject cto: crossTabObjects)
        {
            Set<FieldDefinition> innerDependencyFieldSet = new HashSet();
            DependencyFieldSetOptions options = new DependencyFieldSetOptions();
            options.printTimeFormulasOnly = true;
            options.includeSummaryDependencies = true;
            options.includeFormattingFormulas = false;
            // Only print-time formulas are gathered, including summary dependencies but not
            // formatting formulas. Any formula with variable side effects, running-total
            // dependence or alert dependence is rejected, whether or not its code is valid.
            cto.buildDependencyFieldSet(innerDependencyFieldSet, options);
            for(FieldDefinition fd: innerDependencyFieldSet)
                if(fd instanceof FormulaFieldDefinition)
                {
                    FormulaFieldDefinition ffd = (FormulaFieldDefinition)fd;
                    if(ffd.hasSideEffectsOnFormulaVariables() || ffd.isDependentOnRunningTotalField() || ffd.isDependentOnReportAlert())
                        throw new ReportModificationException.FormulaNotValidInCrossTab("JRC00001403", "", ffd.getShortForm());
                }

        }

        for(VisualizationObject vo : ReportHelper.getStandardChartObjects(this, false))
        {
            ValueGridDefinition grid = vo.getGridDefinition();
            assert grid instanceof StandardValueGridDefinition;
            if(!vo.canHaveNonNumericData())
            {
                StandardValueGridDefinition sgv = (StandardValueGridDefinition)grid;
                int ns = sgv.getNSummaryFields();
                for(int snum = 0; snum < ns; snum++)
                {
                    SummaryFieldDefinition sfd = sgv.getNthSummaryField(snum);
                    assert sfd != null;
                    if(!sfd.isNumericField())
                        throw new ReportModificationException("JRC00001404", "", ReportDefinitionResources.getFactory(), "ChartOnNonNumericSummary", sfd.getFormulaForm());
                }

            }
            Set dependencyFields = new HashSet(3);
            DependencyFieldSetOptions optionView = DependencyFieldSetOptions.GetOptionsForReportObjectDependencyCheck();
            optionView.printTimeFormulasOnly = true;
            vo.buildDependencyFieldSet(dependencyFields, optionView);
            // The cast assumes printTimeFormulasOnly yields only formula fields. Unlike the
            // cross-tab check, formulas without valid code pass.
            Iterator<FormulaFieldDefinition> it = dependencyFields.iterator();
            do
            {
                if(!it.hasNext())
                    break;
                FormulaFieldDefinition fd = it.next();
                assert fd != null;
                if(fd.hasValidCode() && (fd.hasSideEffectsOnFormulaVariables() || fd.isDependentOnRunningTotalField() || fd.isDependentOnReportAlert()))
                    throw new ReportModificationException("JRC00001405", "", ReportDefinitionResources.getFactory(), "ChartOnInvalidPrintTimeFormula", fd.getShortForm());
            } while(true);
        }

    }

    public void setRUIDToCUIDPair(String ruid, String cuid)
    {
        // The map is created on first use, so isNeededToConvertRUIDToCUID turns true once any pair
        // is stored.
        if(RUIDToCUIDMap == null)
            RUIDToCUIDMap = new HashMap();
        RUIDToCUIDMap.put(ruid, cuid);
    }

    public String getCUIDFromRUID(String ruid)
    {
        String cuid = null;
        if(RUIDToCUIDMap != null)
            cuid = (String)RUIDToCUIDMap.get(ruid);
        return cuid;
    }

    public boolean isNeededToConvertRUIDToCUID()
    {
        return RUIDToCUIDMap != null;
    }

    public FontRenderContext getFontRenderContext()
    {
        // Built on first use with an identity transform, anti-aliasing on and fractional metrics
        // on.
        if(fontRenderContext == null)
            initFontRenderContext();
        return fontRenderContext;
    }

    private void initFontRenderContext()
    {
        AffineTransform tran = new AffineTransform();
        fontRenderContext = new FontRenderContext(tran, true, true);
    }

    public void setupFlashObjectAfterConverting()
    {
        for(FlashObject flashObject: flashObjects)
            flashObject.setupAfterLoading();

    }

    public void beginChangingDataModel()
    {
        // Invalidates the data source manager's runtime. endChangingDataModel does nothing in
        // return.
        document.getDataSourceManager().invalidateRuntime();
    }

    public void endChangingDataModel()
    {
    }

    public void _image(Map<String, Object> changes, boolean allowQclementsOverlap)
    {
        // Applies each entry through _setProperty in the map's iteration order, passing
        // allowQclementsOverlap through unchanged.
        for(Map.Entry<String, Object> changeElement : changes.entrySet())
            _setProperty(changeElement.getKey(), changeElement.getValue(), allowQclementsOverlap);

    }

}
