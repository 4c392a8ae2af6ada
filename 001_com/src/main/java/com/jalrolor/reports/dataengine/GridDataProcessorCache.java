/*
 * Keeps at most ten grid data processors in least-recently-used order and builds new ones on a
 * miss. The list runs from oldest to newest: a hit moves the entry to the end and refreshes its
 * page count info, while a miss creates a processor and drops the entry at index 0 once ten are
 * held. The processor type is chosen from the formulas the key depends on. With no formula groups
 * a simple processor is built. Otherwise the key's group levels and sorts are compared with the
 * report's group area pairs and record sort fields to choose between the all-formulas processor
 * and the two-pass processor.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.reportdefinition.Area;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.SortField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache of reusable {@link GridDataProcessor}s.
 */
class GridDataProcessorCache
{

    /**
     * Index 0 is the least recently used entry and the last index the most recently used; the
     * initial capacity equals maxCacheSize.
     */
    private List cache = new ArrayList(10);
    private static final int maxCacheSize = 10;

    GridDataProcessorCache()
    {
    }


    GridDataProcessor getOrCreateProcessor(
        DataEngineContext context,
        GlobalFormulaState.Snapshot globalFormulaSnapshot,
        boolean isSummaryReport,
        IGridDataProcessorKey key,
        DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
        Map sectionInfos,
        DataProcessor2.DataProcessorInitialInfo initialInfo,
        DataProcessor2 parent)
        throws DataEngineException
    {
        // reuse a GridDataProcessor if possible
        GridDataProcessor gridDataProcessor = null;
        for (int i = 0; i < cache.size(); ++i)
        {
            GridDataProcessor dataProcessor = (GridDataProcessor)cache.get(i);
            // Linear scan using the key's equals; the first equal entry wins.
            if (dataProcessor.getKey().equals(key))
            {
                // re-insert this entry at the end of the cache
                if (cache.size() > 1 && i != cache.size() - 1)
                {
                    cache.remove(i);
                    cache.add(dataProcessor);
                }
                gridDataProcessor = dataProcessor;
                break;
            }
        }

        // if there was a cache miss, create and insert a new GridDataProcessor
        if (gridDataProcessor == null)
        {
            // If creation throws, the cache is left unchanged.
            gridDataProcessor = createProcessor(context, globalFormulaSnapshot, isSummaryReport, key, totalPageCountCacheInfo, sectionInfos, initialInfo, parent);

            // check cache's size
            if (cache.size() >= maxCacheSize)
            {
                // With ten entries, index 0 is the entry least recently hit or inserted, so it is
                // evicted before the new one is appended.
                cache.remove(0); // remove the oldest entry
            }

            // enter at the end of the cache
            cache.add(gridDataProcessor);
        }
        else
        {
            // reusing an existing instance so we need to update it
            gridDataProcessor.applyPageCountInfo(totalPageCountCacheInfo);
        }

        return gridDataProcessor;
    }


    private static GridDataProcessor createProcessor(
        DataEngineContext context,
        GlobalFormulaState.Snapshot globalFormulaSnapshot,
        boolean isSummaryReport,
        IGridDataProcessorKey key,
        DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
        Map sectionInfos,
        DataProcessor2.DataProcessorInitialInfo initialInfo,
        DataProcessor2 parent)
        throws DataEngineException
    {
        // Each element is a list of formula fields; an empty result means no formula groups, so
        // the simple processor is used.
        final List formulaGroups = collectFormulaGroups(key);
        if (formulaGroups.size() > 0)
        {
            // check if we need two pass processing
            if (canUseAllFormulasProcessor(parent.getDataSource().getReportDefinition(), key, formulaGroups, sectionInfos))
            {
                return new AllFormulasComplexGridDataProcessor(context,
                                                               globalFormulaSnapshot,
                                                               isSummaryReport,
                                                               key,
                                                               formulaGroups,
                                                               totalPageCountCacheInfo,
                                                               initialInfo,
                                                               parent);
            }
            else
            {
                return new TwoPassDataProcessor(context,
                                                globalFormulaSnapshot,
                                                isSummaryReport,
                                                key,
                                                formulaGroups,
                                                totalPageCountCacheInfo,
                                                initialInfo,
                                                parent);
            }
        }
        else
        {
            // The simple processor receives neither the formula groups nor the summary flag nor
            // the page count info.
            return new SimpleGridDataProcessor(context, globalFormulaSnapshot, key, initialInfo, parent);
        }
    }

    /**
     * Determines whether the group options of the key match the layout closely enough
     * for an {@link AllFormulasComplexGridDataProcessor} to be used instead of a
     * {@link TwoPassDataProcessor}.
     */
    private static boolean canUseAllFormulasProcessor(
        IReportDefinition reportDefinition,
        IGridDataProcessorKey key,
        List formulaGroups,
        Map dataProcessorSectionInfos)
        throws DataEngineException
    {
        // The key's group options are first read with topN settings on; only a crosstab key gets a
        // second try with them off.
        boolean foundMatch = checkGroupOptionsMatch(reportDefinition,
                                                    key,
                                                    formulaGroups,
                                                    dataProcessorSectionInfos,
                                                    true);

        if (!foundMatch && (key instanceof CrossTabObject))
        {
            // for a crosstab, retry with the other set of group options
            foundMatch = checkGroupOptionsMatch(reportDefinition,
                                                key,
                                                formulaGroups,
                                                dataProcessorSectionInfos,
                                                false);
        }
        return foundMatch;

    }

    /**
     * @param topNsettings passed to the key when retrieving its group options.
     */
    private static boolean checkGroupOptionsMatch(
        IReportDefinition reportDefinition,
        IGridDataProcessorKey key,
        List formulaGroups,
        Map dataProcessorSectionInfoMap,
        boolean topNsettings)
        throws DataEngineException
    {
        boolean foundMatch = true;

        // m is the first area pair below the key's own group level, and key level i is compared
        // with area pair m+1+i. Example: group level 0 gives m=1, so key level 0 is matched
        // against area pair 2.
        final int m = key.getGroupLevel() + 1;

        CrystalAssert.assertTrue(m < reportDefinition.getAreaPairs().size());
        // s is the index of the last area pair; key levels that would map to s or beyond are not
        // compared in the loop below.
        int s = reportDefinition.getAreaPairs().size() - 1;
        int n = key.getGridDepth();

        for (int i = 0; i < n; i++)
        {
            // match the i'th level group field and order
            final IGroupOptions ao_i = key.getGroupOptions(i, topNsettings);

            if (m + 1 + i < s)
            {
                // The pair at that index is cast to a group area pair, so every index below s is
                // expected to hold one.
                final IGroupOptions go_i_plus_m = ((AreaPair.GroupAreaPair)reportDefinition.getAreaPair( m + 1 + i )).getGroupOptions();

                // is not a match if the group order or group field in this level doesn't equal
                if (!go_i_plus_m.getGroupField().equals(ao_i.getGroupField())
                    || !go_i_plus_m.getSortDirection().equals(ao_i.getSortDirection()))
                {
                    foundMatch = false;
                    break;
                }
            }
        }
        if (!foundMatch)
        {
            return false;
        }

        // check the sorts beneath the matched levels
        s-- ;
        CrystalAssert.assertTrue(s > 0);

        // db is how many report group levels lie between m and s. Example: 6 area pairs, group
        // level 0: m=1, s becomes 4, db=3. Key depth 5 makes db<n, so the 2 extra key levels must
        // equal the 2 record sort fields. Key depth 2 makes db>n, so sections are tested for side
        // effects. When depth equals db, neither branch runs and the match stands.
        int db = s - m;

        if (db < n)
        {
            // The key levels beyond the report's group levels must be exactly as many as the
            // record sort fields.
            if ((n - db) != reportDefinition.getSortFieldCount())
            {
                foundMatch = false;
            }
            else
            {
                // make sure the remaining levels exactly match the record sort order

                int rsl = reportDefinition.getSortFieldCount();
                for (int ir = 0; ir < rsl; ir++)
                {
                    final SortField sf = reportDefinition.getSortField(ir);
                    // Sort field ir pairs with key level db+ir, the first level not covered by a
                    // report group.
                    final IGroupOptions go = key.getGroupOptions(db + ir, topNsettings);
                    if (!sf.getField().equals(go.getGroupField()) || !sf.getDirection().equals(go.getSortDirection()))
                    {
                        return false;
                    }
                }
            }
        }
        else if (db > n)
        {
            // check the two pass key formulas for side effects
            final Set formulaVars = collectFormulaVariables(formulaGroups);
            // Each variable used by the key's formulas is tested against every area pair from
            // m+n+1 through s. Any top or bottom section formula there with side effects on it
            // rejects the match.
            for (final Iterator it = formulaVars.iterator(); it.hasNext(); )
            {
                final FormulaVariable var = (FormulaVariable)it.next();

                final int lastSectionIndexToTest = s + 1; // exclusive upper bound

                 for( int i = (m + n + 1 ); i < lastSectionIndexToTest; i++ )
                 {
                     AreaPair apc = reportDefinition.getAreaPair( i );
                     if( hasSideEffects(apc.getTopArea(), var, dataProcessorSectionInfoMap) ||
                         hasSideEffects(apc.getBottomArea(), var, dataProcessorSectionInfoMap) )
                     {
                         foundMatch = false;
                         // The break leaves only the inner loop; later variables are still
                         // scanned, but foundMatch stays false.
                         break;
                     }
                 }
             }
        }

        return foundMatch;
     }

    /**
     * Collects the union of variables across all formula groups; the set removes duplicates shared
     * by several formulas.
     */
    private static Set collectFormulaVariables(List formulaGroups)
    {
        final Set result = new HashSet();
        final Iterator itg = formulaGroups.iterator();
        while (itg.hasNext())
        {
            final List fgs = (List)itg.next();
            Iterator itf = fgs.iterator();
            while (itf.hasNext())
            {
                final FormulaFieldDefinition ff = (FormulaFieldDefinition)itf.next();
                result.addAll(ff.getFormulaInfo().getVariables());
            }
        }
        return result;
    }

    private static boolean hasSideEffects(Area area, FormulaVariable var, Map dataProcessorSectionInfoMap)
    {
        // Sections are scanned from last to first, and each section's formulas are looked up by
        // section code. The first formula with side effects on the variable ends the search.
        for (int i = area.getSectionCount()-1; i >= 0; --i)
        {
            Iterator it = ((DataProcessor2.SectionInfo)dataProcessorSectionInfoMap.get((area.getSection(i)).getSectionCode())).formulas.iterator();
            while (it.hasNext())
            {
                final FormulaFieldDefinition ff = (FormulaFieldDefinition)it.next();
                if( ff.getFormulaInfo().doesHaveSideEffectsOn( var ))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First the key's direct formula and summary dependencies are collected, without recursion.
     * Then each formula's recursive dependency set is turned into a group, and empty groups are
     * dropped.
     */
    private static List collectFormulaGroups(IGridDataProcessorKey key)
    {
        // get the set of formulas
        final Set formulaSet = new HashSet();

        final DependencyFieldSetOptions options = new DependencyFieldSetOptions();
        options.includeFormulas = true;
        options.includeSummaryFields = true;
        options.includeDatabaseFields = false;
        options.includeParameters = false;
        options.recursive = false;

        key.collectDependencies(formulaSet, options);

        // now build the dependencies of each formula
        options.recursive = true;

        // note: making this a local to avoid creating dependencies Sets for each formula during the build process
        final List result = new ArrayList( formulaSet.size() );
        // One set is reused for every formula and cleared before each build, so no set is
        // allocated per formula.
        final Set dependencies = new HashSet();
        Iterator itf = formulaSet.iterator();
        while (itf.hasNext())
        {
            final FormulaFieldDefinition ff = (FormulaFieldDefinition)itf.next();

            // the set is reused, so clear what was left from the previous formula
            dependencies.clear();
            // This build runs with recursive set true, so the set holds the full transitive
            // dependencies of this formula.
            FieldDefinition.buildDependencyFieldSet(ff, dependencies, options);

            final List group = collectFormulaFields(key, dependencies);

            if (group.isEmpty() == false)
            {
                result.add(group);
            }
        }
        return result;
    }

    private static List collectFormulaFields(IGridDataProcessorKey key, Set dependencies)
    {
        // The formulas are iterated from a list copy because collectDependencies removes entries
        // from the set. A formula already removed by an earlier recursive call is skipped there.
        final List result = new ArrayList( dependencies );
        final Iterator it = result.iterator() ;
        final ArrayList group = new ArrayList() ;
        while ( it.hasNext() )
        {
            final FormulaFieldDefinition formula = (FormulaFieldDefinition) it.next();
            boolean keepFormula = true;

            // A group order formula is kept only if some level of the key, read with topN
            // settings, uses it as its group order formula and needs it.
            if( formula.isGroupOrder() )
            {
                // keep it only if it is the hierarchy formula of a top n group
                keepFormula = false;
                final int groupCount = key.getGridDepth();
                for( int gn = 0; gn < groupCount; ++ gn )
                {
                    final IGroupOptions options = key.getGroupOptions( gn, true );

                    if( (formula == options.getGroupOrderFormula() ) && options.needsGroupOrderFormula() )
                    {
                        keepFormula = true;
                        break;
                    }
                }
            }
            if( keepFormula )
            {
                collectDependencies( formula, dependencies, group );
            }
        }
        return group;
    }

    /**
     * Walks depth-first. Removing a formula from the set marks it visited, which stops repeats and
     * cycles and skips operands outside the set. Operands are added before the formula, so A
     * depends on B depends on C (same evaluation type) gives [C,B,A]. Pure formulas are walked
     * through but never added.
     */
    private static void collectDependencies( FormulaFieldDefinition formula, Collection dependentFormulas, Collection collectedGroup )
    {
        // only formulas that have not been collected yet are still in the set
        if( dependentFormulas.remove( formula ) )
        {
            // recurse to collect transitive dependencies
            final Set visitedFormulas = formula.getFormulaInfo().getOperandFields();
            final Iterator it = visitedFormulas.iterator();
            while( it.hasNext() )
            {
                // Only formula operands with the same evaluation type as the current formula are
                // followed.
                final FieldDefinition fd = (FieldDefinition) it.next();
                // Only formula operands with the same evaluation type are followed.
                if( fd.isFormulaField() && ( fd.getEvaluationType() == formula.getEvaluationType() ) )
                {
                    collectDependencies( (FormulaFieldDefinition) fd, dependentFormulas, collectedGroup );
                }
            }
            if( !formula.isPureFormula() )
            {
                collectedGroup.add(formula);
            }
        }
    }
}
