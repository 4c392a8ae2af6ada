package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.Variable;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DependencyCollector;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.jalrolor.reports.reportdefinition.SortField;
import com.jalrolor.reports.reportdefinition.Area;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache of formula evaluators to use when iterating objects on a single pass
 * 
 */
class FormulaEvaluatorCache
{
	/**
	 * Holds GridDataProcessor entries in least-recently-used order: index 0 is the oldest and the
	 * end is the most recently returned. The list never grows past MAX_CACHE_SIZE.
	 */
	private List m_entries;
	private static final int MAX_CACHE_SIZE = 10;

	/**
	 * Create cache
	 */
	FormulaEvaluatorCache()
	{
		m_entries = new ArrayList(MAX_CACHE_SIZE);
	}

	/**
	 * Return formula evaluator for the given object
	 */
	GridDataProcessor getOrCreateEntry(ViewState viewFilter, GlobalFormulaState.Snapshot globalState, boolean showHiddenLayoutElements, LayoutElement layoutElement, DataProcessor.PageBreakSnapshot pbSnapshot, Map sectionStates, DataProcessor.ProcessorState processorState, DataProcessor dataProcessor)
			throws DataEngineException
	{

		GridDataProcessor entry = null;
		for (int cacheIndex = 0; cacheIndex < m_entries.size(); ++cacheIndex)
		{
			GridDataProcessor cacheEntry = (GridDataProcessor) m_entries.get(cacheIndex);
			// Entries are matched by equals on their report section. A linear scan is enough
			// because at most MAX_CACHE_SIZE entries are kept.
			if (cacheEntry.getReportSection().equals(layoutElement))
			{
				// move this entry to the end of the LRU list
				if (m_entries.size() > 1 && cacheIndex != m_entries.size() - 1)
				{
					// Removing by index and re-appending moves the hit to the tail. This keeps the
					// eviction at index 0 aimed at the least recently used entry.
					m_entries.remove(cacheIndex);
					m_entries.add(cacheEntry);
				}
				entry = cacheEntry;
				break;
			}
		}

		if (entry == null)
		{
			// object wasn't in the cache... create a new one
			entry = createEntry(viewFilter, globalState, showHiddenLayoutElements, layoutElement, pbSnapshot, sectionStates, processorState, dataProcessor);

			// put the new entry into the cache, making room for it if needed.
			if (m_entries.size() >= MAX_CACHE_SIZE)
			{
				// Evicts the oldest entry, so the cache stays at MAX_CACHE_SIZE after the add.
				m_entries.remove(0);
			}
			m_entries.add(entry);
		}
		else
		{
			// A reused entry still holds the snapshot from an earlier call, so it must take the
			// current page-break snapshot. A new entry receives it in its constructor.
			entry.updateSnapshot(pbSnapshot);
		}
		return entry;
	}

	/**
	 * With no dependency chains, NextSectionEngine skips record checking. Chains whose groups line
	 * up with the report's groups get a CrossTabRowGrid. Any other chains get an
	 * AlternatingSectionEngine.
	 */
	private static GridDataProcessor createEntry(ViewState viewFilter, GlobalFormulaState.Snapshot globalState, boolean showHiddenLayoutElements, LayoutElement layoutElement, DataProcessor.PageBreakSnapshot pbSnapshot, Map sectionStates, DataProcessor.ProcessorState processorState, DataProcessor dataProcessor)
			throws DataEngineException
	{
		// get the filterData's for all of the formulas
		List chains = collectDependencyChains(layoutElement);

		if (chains.size() > 0)
		{
			if (canShareChain(dataProcessor.getDataSource().getReportDefinition(), layoutElement, chains, sectionStates))
			{
				// if all of the formulas can be filtered, do so.
				return new CrossTabRowGrid(viewFilter, globalState, showHiddenLayoutElements, layoutElement, chains, pbSnapshot, processorState, dataProcessor);
			}
			else
			{

				return new AlternatingSectionEngine(viewFilter, globalState, showHiddenLayoutElements, layoutElement, chains, pbSnapshot, processorState, dataProcessor);
			}

		}
		else
		{
			// no formulas to filter on: skip all of the record checking.
			return new NextSectionEngine(viewFilter, globalState, layoutElement, processorState, dataProcessor);
		}
	}

	/**
	 * Returns true if we can traverse the field collection on a single-pass on
	 * only the object's specified by the filterData
	 */
	private static boolean canShareChain(FieldCollection fc, LayoutElement filterData, List filters, Map sectionStates)
			throws DataEngineException
	{
		// The first attempt matches on rows (matchColumn true). Only a CrossTabObject gets a
		// second attempt on columns.
		boolean canShare = matchesChainAt(fc, filterData, filters, sectionStates, true);
		if (!canShare && filterData instanceof CrossTabObject)
		{
			canShare = matchesChainAt(fc, filterData, filters, sectionStates, false);
		}
		return canShare;
	}

	/**
	 * Filter group i is compared with section offset + i + 1, and the last section is never
	 * compared. Example: height 0 gives offset 1, so filter group 0 is checked against section 2
	 * and group 1 against section 3.
	 */
	private static boolean matchesChainAt(FieldCollection fc, LayoutElement filterData, List filters, Map sectionStates, boolean matchColumn) throws DataEngineException
	{
		// check if the group sections are compatible with the filterData

		// all fields in the report should be filtered out at this point
		// so just walk the sections skipping offset for group sections
		// and report header.
		int sectionIndex;
		int offset = filterData.getHeight() + 1;
		CrystalAssert.check(offset < fc.getSectionCount());

		// last section ignored
		int lastSection = fc.getSectionCount() - 1;

		// compare each filter group with the report's group at the matching section
		int filterGroupCount = filterData.getIndex();

		boolean rc = true;
		for (int filterGroupIndex = 0; filterGroupIndex < filterGroupCount; filterGroupIndex++)
		{
			GroupSettings filterGroupInfo = filterData.getObjectAt(filterGroupIndex, matchColumn);
			sectionIndex = offset + filterGroupIndex + 1;

			// section 0 is the report header
			if (sectionIndex < lastSection)
			{
				AreaPair.GroupAreaPair pair = (AreaPair.GroupAreaPair) fc.getSectionAt(sectionIndex);
				GroupSettings gi = pair.getGroupDefinition();
				if (!(gi.getKeyValue().equals(filterGroupInfo.getKeyValue()) && gi.getKeyName().equals(filterGroupInfo.getKeyName())))
				{
					rc = false;
					break;
				}
			}

		}
		if (!rc)
		{
			return false;
		}

		// there will always be a detail section, regardless.
		sectionIndex = lastSection - 1;
		CrystalAssert.check(sectionIndex > 0);

		// detailIndex counts the report's group sections between offset and the detail section. If
		// it is smaller than the filter's group count, the extra filter levels must match the
		// fields one for one. If it is larger, the deeper sections must not affect filtered
		// variables. If they are equal, the group match above decides.
		int detailIndex = sectionIndex - offset;
		if (detailIndex < filterGroupCount)
		{
			// Example: filterGroupCount 3 and detailIndex 1 require exactly 2 fields, compared
			// with filter levels 1 and 2.
			if (filterGroupCount - detailIndex != fc.getFieldCount())
			{
				return false;
			}

			// check every field with every detail data
			int fieldCount = fc.getFieldCount();
			for (int i = 0; i < fieldCount; i++)
			{
				SortField fi = fc.getFieldAt(i);
				GroupSettings filterGroupInfo = filterData.getObjectAt(detailIndex + i, matchColumn);
				if (!(fi.getLinkedObject().equals(filterGroupInfo.getKeyValue()) && fi.getKind().equals(filterGroupInfo.getKeyName())))
					return false;
			}
		}
		else if (detailIndex > filterGroupCount)
		{
			// check that if there are some sections that are too detailed,
			// nothing in those sections will downward-affect any
			// variables which are filtered on.
			Set variables = collectVariables(filters);
			Iterator variableIterator = variables.iterator();
			while (variableIterator.hasNext())
			{
				Variable variable = (Variable) variableIterator.next();
				// Scans from the section after the filter's deepest group up to, but not
				// including, the last section. The break leaves only this inner loop, and rc stays
				// false.
				for (int xIndex = offset + filterGroupCount + 1; xIndex < lastSection; ++xIndex)
				{
					AreaPair pair = fc.getSectionAt(xIndex);
					if (hasSideEffectsOn(pair.getPrimarySections(), variable, sectionStates) || hasSideEffectsOn(pair.getSecondarySections(), variable, sectionStates))
					{
						rc = false;
						break;
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Takes the union of the variables used by every formula in every chain. The Set drops
	 * variables shared between formulas.
	 */
	private static Set collectVariables(List chains)
	{
		// we collect the list, because there may be dups
		Set variables = new HashSet();
		Iterator chainIterator = chains.iterator();
		while (chainIterator.hasNext())
		{
			List chain = (List) chainIterator.next();
			for (Iterator i = chain.iterator(); i.hasNext();)
			{
				FormulaFieldDefinition bp = (FormulaFieldDefinition) i.next();
				variables.addAll(bp.getFormulaInfo().getVariables());
			}
		}
		return variables;
	}

	private static boolean hasSideEffectsOn(Area aei, Variable variable, Map sectionStates)
	{
		for (int i = aei.getSectionCount() - 1; i >= 0; --i)
		{
			// Every section key must have an entry in sectionStates. A missing key gives null and
			// a NullPointerException on the next line.
			DataProcessor.SectionState secState = (DataProcessor.SectionState) sectionStates.get(aei.getSection(i).getKey());
			for (Iterator it = secState.formulas.iterator(); it.hasNext();)
			{
				FormulaFieldDefinition pFI = (FormulaFieldDefinition) it.next();
				if (pFI.getFormulaInfo().doesHaveSideEffectsOn(variable))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collect all formulas for summarylinks (sorted for no forward references)
	 * and associated standard formulas etc.
	 */
	private static List collectDependencyChains(LayoutElement filterData)
	{
		Set topLevelFormulas = new HashSet();
		DependencyCollector dc = new DependencyCollector();
		// The first pass collects only the top-level summary elements without formulas. Formulas
		// are switched on afterwards to follow each element's dependencies.
		dc.showHidden = true;
		dc.includeBorders = true;
		dc.includeSections = false;
		dc.includeFormat = false;
		dc.includeFormulas = false;

		// collect all of the summarylinks
		filterData.applyTo(topLevelFormulas, dc);

		dc.includeFormulas = true;
		List chains = new ArrayList(topLevelFormulas.size());
		Set filterToSet = new HashSet();
		Iterator formulaIterator = topLevelFormulas.iterator();
		while (formulaIterator.hasNext())
		{
			FormulaFieldDefinition formulaInfo = (FormulaFieldDefinition) formulaIterator.next();
			// The set is reused for each formula and cleared so chains do not mix. Chains that end
			// up empty are dropped.
			filterToSet.clear();
			formulaInfo.collect(filterToSet, dc);
			List filterTo = orderDependencies(filterData, filterToSet);
			if (!filterTo.isEmpty())
			{
				chains.add(filterTo);
			}
		}
		return chains;
	}

	/**
	 * Reorder the formulas in filterToSet such that formulas with dependencies
	 * come after their operands
	 */
	private static List orderDependencies(LayoutElement filterData, Set filterToSet)
	{
		// Iterates over a copy because collectDependents removes entries from filterToSet.
		// Iterating the HashSet itself while removing from it would throw
		// ConcurrentModificationException.
		List independencyList = new ArrayList(filterToSet);
		ArrayList independencyOrder = new ArrayList();

		// A group order formula is only added when one of the filtered groups
		// is enabled and uses it as its source field.
		for (Iterator formulaIterator = independencyList.iterator(); formulaIterator.hasNext();)
		{

			FormulaFieldDefinition formula = (FormulaFieldDefinition) formulaIterator.next();
			boolean orderDependency = true;

			// A group-order formula is kept only if an enabled filtered group uses this exact
			// object (identity comparison) as its source field.
			if (formula.isGroupOrder())
			{

				orderDependency = false;

				int groupIndex = filterData.getIndex();
				for (int i = 0; i < groupIndex; i++)
				{
					GroupSettings g_inf = filterData.getObjectAt(i, true);
					if (formula == g_inf.getSourceField())
					{
						if (g_inf.isEnabled())
						{
							orderDependency = true;
							break;
						}
					}
				}
			}

			if (orderDependency)
			{
				collectDependents(formula, filterToSet, independencyOrder);
			}
		}
		return independencyOrder;
	}

	/**
	 * Depth-first: operands are added before the formula that uses them, which rules out forward
	 * references. The remove call also marks a formula as visited, so each one is added at most
	 * once and cycles end. Only summary operands with the same alignment kind are followed, and
	 * pure formulas are visited but never added.
	 */
	private static void collectDependents(FormulaFieldDefinition formula, Collection filterToSet, Collection independencyOrder)
	{
		// this will return true for the first check, then false to avoid
		// recursion
		if (filterToSet.remove(formula))
		{
			Set dependencies = formula.getFormulaInfo().getOperandFields();
			Iterator dependencyIterator = dependencies.iterator();
			while (dependencyIterator.hasNext())
			{
				FieldDefinition2 field = (FieldDefinition2) dependencyIterator.next();
				if (field.isSummary())
				{
					// make sure same kind of summary (normal vs. group)
					if (field.getAlignmentKind() == formula.getAlignmentKind())
					{
						collectDependents((FormulaFieldDefinition) field, filterToSet, independencyOrder);
					}
				}
			}
			if (!formula.isPure())
			{
				independencyOrder.add(formula);
			}
		}
	}

}
