package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DependencyFieldSetOptions;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SortField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages a pool of reusable grid data processors.
 *
 */
public class GridDataProcessorFactory
{
    /**
     * List of GridDataProcessorBase objects to be re-used. The oldest entries are first.
     */
    private List<GridDataProcessorBase> processors = new ArrayList(10);

    // Upper bound on the number of cached processors.
    private static final int MAX_CACHE_SIZE = 10;



    /**
     * Obtain an appropriate GridDataProcessorBase object for the grid,
     * reusing a cached one with the same key if there is one.
     */
    GridDataProcessorBase findOrCreateProcessor(
        ReportDataSource reportDataSource,
        GlobalFormulaState.Snapshot globalFormulaStateSnapshot,
        boolean enableFastGrids2,
        IGridDataProcessorKey key,
        DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
        Map /* <SectionCode, SectionInfo> */ sectionInfos,
        DataProcessor2.DataProcessorInitialInfo initialInfo,
        DataProcessor2 dataProcessor
    ) throws CrystalException
    {
        // Search for the specified processor.
        GridDataProcessorBase dataProcessorBase = null;
        // The list runs from least recently used at index 0 to most recently used at the end.
        for(int i = 0; i < processors.size(); i++)
        {
            GridDataProcessorBase candidate = processors.get(i);
            // Reuse depends only on key equality, so keys must implement equals for this cache to
            // hit.
            if(candidate.getKey().equals(key))
            {
                dataProcessorBase = candidate;

                // If we're accessing the last (most recently used) entry, then we're done;
                // otherwise move the entry to the end so it will be retrieved first next time.
                if(processors.size() > 1 && i != processors.size()-1)
                {
                    // Moving the hit to the end keeps index 0 as the least recently used entry,
                    // which is the one evicted below.
                    processors.remove(i);
                    processors.add(candidate);
                }
                break;
            }
        }

        if(dataProcessorBase==null)
        {
            // If we did not find the named data processor in our set, then create a new one.
            dataProcessorBase = createProcessor(
                reportDataSource,
                globalFormulaStateSnapshot,
                enableFastGrids2,
                key,
                totalPageCountCacheInfo,
                sectionInfos,
                initialInfo,
                dataProcessor);

            // Remember this for next time.
            if(processors.size() >= MAX_CACHE_SIZE)
            {
                // Dropping the oldest entry keeps the list at no more than MAX_CACHE_SIZE
                // processors.
                processors.remove(0);
            }
            processors.add(dataProcessorBase);
        }
        else
        {
            // On a hit only the page count cache info is refreshed. The other arguments of this
            // call are not applied to the reused processor.
            dataProcessorBase.initilizePageInfo(totalPageCountCacheInfo);
        }
        return dataProcessorBase;
    }



    /**
     * Factory method: Create a new group processor as needed.
     */
    private static GridDataProcessorBase createProcessor(
        ReportDataSource reportDataSource,
        GlobalFormulaState.Snapshot globalFormulaStateSnapshot,
        boolean enableFastGrids2,
        IGridDataProcessorKey key,
        DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
        Map /* <SectionCode, SectionInfo> */ sectionInfos,
        DataProcessor2.DataProcessorInitialInfo initialInfo,
        DataProcessor2 dataProcessor
    ) throws CrystalException
    {
        // Generate list of formula lists that we're dependent on
        List formulaDependencies = getFormulaDependencies(key);

        // Without formula dependencies the simple processor is used, and it never receives
        // enableFastGrids2 or totalPageCountCacheInfo.
        if (formulaDependencies.size() > 0)
        {
            if ( matchesGroupLayout(dataProcessor.getDataSource().getReportDefinition(),
                key, formulaDependencies, sectionInfos))
            {
                return new AllFormulasComplexGridDataProcessor(
                    reportDataSource,
                    globalFormulaStateSnapshot,
                    enableFastGrids2,
                    key,
                    formulaDependencies,
                    totalPageCountCacheInfo,
                    initialInfo,
                    dataProcessor);
            }
            else
            {
                return new SectionSwitchingProcessor(
                    reportDataSource,
                    globalFormulaStateSnapshot,
                    enableFastGrids2,
                    key,
                    formulaDependencies,
                    totalPageCountCacheInfo,
                    initialInfo,
                    dataProcessor);
            }
        }
        else
        {
            return new SimpleGridDataProcessor(
                reportDataSource,
                globalFormulaStateSnapshot,
                key,
                initialInfo,
                dataProcessor);
        }
    }

    /**
     * Do the grid definition and the current group layout match exactly?
     *
     * return true if there is a one-to-one correspondence, false if you
     * would have to skip group areas to get there.
     */
    private static boolean matchesGroupLayout(
        IReportDefinition reportDefinition,
        IGridDataProcessorKey key,
        List<List<FormulaFieldDefinition>> formulaDependencies,
        Map<SectionCode, DataProcessor2.SectionInfo> sectionInfos) throws DataEngineException {

        // Try to match at current location. We check both before and after cross-tab expansion.
        boolean match = matchesGroupLayoutAt(reportDefinition, key, formulaDependencies, sectionInfos,
            true /* before */ );
        // Only cross-tab keys get the second check at the position after the cross-tab object.
        if (!match && (key instanceof CrossTabObject))
        {
            // If necessary, check at location after cross-tab object.
            match = matchesGroupLayoutAt(reportDefinition, key, formulaDependencies, sectionInfos,
                false /* after */ );
        }
        return match;
    }

    /**
     * Does the formula dependency layout match exactly the area pair layout, starting at
     * a particular area? The flag tells whether the position to check is before or after
     * any cross-tab expansion.
     */
    private static boolean matchesGroupLayoutAt(
        IReportDefinition reportDefinition,
        IGridDataProcessorKey key,
        List<List<FormulaFieldDefinition>> formulaDependencies,
        Map<SectionCode, DataProcessor2.SectionInfo> sectionInfos,
        boolean before) throws DataEngineException {

        boolean match = true;

        // Check group areas.
        final List areaPairs = reportDefinition.getAreaPairs();
        // Example: processor id 2 gives firstGroupArea 3, and the first area compared below is 4.
        int firstGroupArea = key.getProcessorId()+1;
        assert firstGroupArea < areaPairs.size();

        /* The last area pair is not checked.
         */
        final int lastArea = areaPairs.size()-1;

        /* Check all conditional group areas that we have dependencies on
         */
        final int groupDependencyCount = key.getDependencyFieldCount();
        for (int i = 0; i < groupDependencyCount; ++i)
        {
            final IGroupOptions groupOptions = key.getGroupOptionsFor(i, before);
            // Dependency i maps to area firstGroupArea+1+i. Dependencies that land at or beyond
            // lastArea are not compared here; they are left to the sort field check. The cast
            // requires every area pair before the last to be a group area pair.
            final int area = firstGroupArea + 1 /*skip current group*/ + i;
            if (area < lastArea)
            {
                // There is a group area at this area
                final AreaPair.GroupAreaPair areaPair =
                    (AreaPair.GroupAreaPair)areaPairs.get(area);
                final IGroupOptions otherOptions = areaPair.getGroupOptions();
                final FieldDefinition groupField =
                    otherOptions.getConditionField();
                // Both the condition field and the sort direction must match.
                if (!groupField.equals(groupOptions.getConditionField()) ||
                    !otherOptions.getSortDirection().equals(groupOptions.getSortDirection()))
                {
                    match = false;
                    break;
                }
            }
        }
        if (!match)
        {
            return false;
        }

        /* If we didn't find enough group areas, then check the sort fields list
         * against the remaining grouping dependencies.
         */
        final int penultimatedArea = lastArea-1;
        assert penultimatedArea > 0;
        // Example: 8 area pairs give lastArea 7 and penultimatedArea 6. With firstGroupArea 3,
        // numGroupAreas is 3.
        final int numGroupAreas = penultimatedArea - firstGroupArea;
        if (numGroupAreas < groupDependencyCount)
        {
            final List sortFields = reportDefinition.getSortFields();
            // The leftover dependencies must equal the sort field count exactly, or there is no
            // match. Example: 5 dependencies and 3 group areas need exactly 2 sort fields,
            // compared with dependencies 3 and 4.
            if (groupDependencyCount-numGroupAreas == sortFields.size())
            {
                /* Only compare sortFields if they make for an exact match with the grouping
                 * dependency fields that we didn't find.
                 */
                final int numSortFields = sortFields.size();
                for (int i = 0; i < numSortFields; ++i)
                {
                    final SortField sortField = (SortField)sortFields.get(i);
                    final IGroupOptions groupOptions = key.getGroupOptionsFor(numGroupAreas+i, before);
                    if (!sortField.getField().equals(groupOptions.getConditionField()) ||
                        !sortField.getSortDirection().equals(groupOptions.getSortDirection()))
                    {
                        match = false;
                        break;
                    }
                }
            }
            else
            {
                match = false;
            }
        }
        // With additional group areas, make sure none of their sections
        // has side effects on the variables of the dependent formulas.
        else if (numGroupAreas > groupDependencyCount)
        {
            /* Find the formula variables used by the formulas we're dependent on.
             */
            final List<List<FormulaFieldDefinition>> formulaLists = formulaDependencies;
            // Every variable used by a dependent formula counts, whether or not that formula
            // assigns it.
            final Set<FormulaVariable> modifiedVariables = collectVariables(formulaLists);

            // For each modified variable
            for (FormulaVariable var : modifiedVariables)
            {
                /* See if variable is modified in any area after the ones we depend on.
                 */
                final int firstExternalArea = firstGroupArea+groupDependencyCount+1;
                final int endExternalArea = lastArea;
                // Example: firstGroupArea 3, 2 dependencies and lastArea 7 check areas 6 only. The
                // last area pair is never checked.
                for (int areaIndex = firstExternalArea; areaIndex < endExternalArea; ++areaIndex)
                {
                    final AreaPair areaPair = (AreaPair)areaPairs.get(areaIndex);

                    // Check modifications in sections of header and footer
                    if (hasSideEffects(areaPair.getPrimaryArea(), var, sectionInfos)
                        || hasSideEffects(areaPair.getSecondaryArea(), var, sectionInfos))
                    {
                        match = false;
                        // This leaves only the area loop. The variable loop continues, but match
                        // stays false.
                        break;
                    }
                }
            }
        }

        return match;
    }

    /**
     * The union of variables across all formula lists. A variable shared by several formulas
     * appears once.
     */
    private static Set<FormulaVariable> collectVariables(List<List<FormulaFieldDefinition>> formulaLists) {
        Set<FormulaVariable> modifiedVariables = new HashSet<FormulaVariable>();
        for (List<FormulaFieldDefinition> formulaList : formulaLists) {
            for (FormulaFieldDefinition formula : formulaList) {
                modifiedVariables.addAll(formula.getFormulaInfo().getVariables());
            }
        }
        return modifiedVariables;
    }

    /**
     * Do the formulas in the area's sections have side-effects on the variable?
     *
     * All sections are searched, from the last to the first.
     */
    private static boolean hasSideEffects(Area area, FormulaVariable variable,
        Map<SectionCode, DataProcessor2.SectionInfo> sectionInfos) {
        List sections = area.getSections();
        // sectionInfos must hold an entry for every section code in the area. The search stops at
        // the first formula with a side effect.
        for (int i = sections.size()-1; i >= 0; --i)
        {
            final Section section = (Section)sections.get(i);
            final SectionCode code = section.getSectionCode();
            final DataProcessor2.SectionInfo si = sectionInfos.get(code);
            for (FormulaFieldDefinition cfvDefinition : si.formulasToEvaluateInSection)
            {
                if ( cfvDefinition.getFormulaInfo().doesHaveSideEffectsOn(variable) )
                    return true;
            }
        }
        return false;
    }

    /**
     * Compute list of all formula lists we depend on.
     */
    private static List<List<FormulaFieldDefinition>> getFormulaDependencies(IGridDataProcessorKey key) {
        final Set<FieldDefinition> fields = new HashSet<FieldDefinition>();
        DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        options.includeInternal = true;
        options.includeSubreportFields = true;
        options.includeTry = false;
        options.includePageCountFields = false;
        options.includeNew = false;
        // Summary, page count and running total fields are excluded from the key's own
        // dependencies. Only the formulas among the collected fields are followed below.
        key.addDependencyFields(fields, options);
        // The per-formula dependencies below are collected with this option enabled.
        options.includeNew = true;

        final List<List<FormulaFieldDefinition>> r = new ArrayList<List<FormulaFieldDefinition>>(fields.size());
        Set<FieldDefinition> s = new HashSet<FieldDefinition>();
        for (FieldDefinition fd : fields) {
            // create a list for each formula dependency, in the iteration order of the set;
            // empty lists are not kept (a field that is no formula has none)
            if (!(fd instanceof FormulaFieldDefinition))
                continue;
            FormulaFieldDefinition cffd = (FormulaFieldDefinition)fd;
            // The set is reused for each field, so it must be cleared before collecting.
            s.clear();
            FieldDefinition.buildDependencySet(cffd, s, options);
            List<FormulaFieldDefinition> formulaDependencies = collectFormulaFields(key, s);
            if (!formulaDependencies.isEmpty()) {
                r.add(formulaDependencies);
            }
        }
        return r;
    }

    /**
     * In the given set of field definitions, skip grouping formulas that are not a conditional
     * group of the key, and collect the formula dependencies of the rest.
     */
    private static List<FormulaFieldDefinition> collectFormulaFields(IGridDataProcessorKey key, Set<FieldDefinition> fields) {
        // addFormulaDependencies removes entries from fields, so iterating a copy avoids a
        // ConcurrentModificationException on the HashSet.
        List<FieldDefinition> fieldsList = new ArrayList<FieldDefinition>(fields);
        List<FormulaFieldDefinition> f = new ArrayList<FormulaFieldDefinition>();
        for (FieldDefinition fd1 : fieldsList) {
            // Only formulas have formula dependencies.
            if (!(fd1 instanceof FormulaFieldDefinition))
                continue;
            FormulaFieldDefinition ffd1 = (FormulaFieldDefinition)fd1;

            boolean include = true;
            // A formula with grouping dependencies is kept only if it is the very formula object
            // of a conditional group of the key. The options are taken at the before position
            // only.
            if (ffd1.isGroupConditionFormula()) { //has grouping dependencies
                include = false;
                for (int j = 0, n = key.getDependencyFieldCount(); j < n; ++j) {
                    final IGroupOptions options =
                        key.getGroupOptionsFor(j, true);
                    if (ffd1 == options.getFormulaField() && options.isConditionalGroup()) {
                        include = true; // the formula belongs to a conditional group of the key
                        break;
                    }
                }
            }

            if (include) {
                addFormulaDependencies(ffd1, fields, f);
            }
        }
        return f;
    }
    /**
     * Collect all formulas depended upon by formula;
     */
    private static void addFormulaDependencies(
        FormulaFieldDefinition formula,
        Collection fields,
        final Collection f)
    {
        // Removal doubles as the visited mark. Each formula is added at most once, a cycle among
        // operands stops recursing, and operands outside fields are never added.
        if (fields.remove(formula))
        {
            /* First add the formula operands at the same grouping level, so that they
             * come before the formula itself.
             */
            for (OperandField ff : formula.getFormulaInfo().getOperandFields())
            {
                final FieldDefinition fieldDef = (FieldDefinition)ff;
                // Only formula operands at the same grouping level are followed.
                if (fieldDef.isFormulaField()
                    && fieldDef.getEvaluationType() == formula.getEvaluationType())
                {
                    addFormulaDependencies((FormulaFieldDefinition)ff, fields, f);
                }
            }
            // Then add the formula itself unless it is constant
            if (!formula.isConstant())
            {
                // Operands are added before their formula. A constant formula is left out, but its
                // operands stay in the list.
                f.add(formula);
            }
        }
    }
}
