/*
 * Keeps up to ten grid data processors in least-recently-used order, and builds a new one when no
 * cached processor has an equal key. getProcessor moves a hit to the end of the list. On a miss it
 * calls createProcessor and drops the head entry when the list is full. createProcessor builds a
 * SimpleGridDataProcessor when the key's formulas form no chains; otherwise
 * isFormulaGroupingApplicable, through checkGroupLayout, chooses between
 * AllFormulasComplexGridDataProcessor and GlobalSubset.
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

class GridProcessorCache
{
	
	/**
	 * Index 0 holds the processor used longest ago, because hits and new entries are both appended
	 * at the end.
	 */
	private List processors = new ArrayList(MAX_CACHED_PROCESSORS);
	
	private static final int MAX_CACHED_PROCESSORS = 10;

	




	/**
	 * On a miss all arguments go to createProcessor; on a hit only the page-count info reaches the
	 * cached processor. Example: with ten processors cached, a miss removes index 0 and the new
	 * processor ends up at index 9.
	 */
	AbstractGridDataProcessor getProcessor(
			DataEngineContext session,
			GlobalFormulaState.Snapshot completeState, boolean dateOnly,
			IGridDataProcessorKey key,
			DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo, Map sectionCodeToSectionMap,
			DataProcessor2.DataProcessorInitialInfo initialInfo, DataProcessor2 owner) throws DataEngineException 
	{
		// Check the cache for a matching processor.
		AbstractGridDataProcessor processor = null;

		for (int i = 0; i < this.processors.size(); ++i) 
		{
			AbstractGridDataProcessor current = (AbstractGridDataProcessor) this.processors.get(i);
			// Keys are compared with equals, so distinct key objects that compare equal share one
			// processor.
			if (current.getProcessorKey().equals(key)) 
			{
				// Hit - move it to the end of the list (by removing and re-adding)
				if ((this.processors.size() > 1) &&  (i != (this.processors.size() - 1))) 
				{
					// Skipped when the hit is already last: with three entries a hit at index 2
					// stays put, while a hit at index 0 moves to index 2.
					this.processors.remove(i);
					this.processors.add(current);
				}
				processor = current;
				break;
			}
		}

		

		if (processor == null) 
		{
			
			processor =
				createProcessor(session, completeState, dateOnly,
					key, totalPageCountCacheInfo,
					sectionCodeToSectionMap, initialInfo, owner);

			// Evict the least recently used processor when the cache is full.

			if (this.processors.size() >= MAX_CACHED_PROCESSORS) 
			{
				this.processors.remove(0);
			}
			this.processors.add(processor);
		}
		else 
		{
			processor.setTotalPageCountCacheInfo(totalPageCountCacheInfo);
		}

		return processor;
	}

	




	private static AbstractGridDataProcessor createProcessor(
			DataEngineContext session,
			GlobalFormulaState.Snapshot completeState, boolean dateOnly,
			IGridDataProcessorKey key,
			DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
			Map sectionCodeToSectionMap,
			DataProcessor2.DataProcessorInitialInfo initialInfo, DataProcessor2 owner)
		throws DataEngineException 
	{
		AbstractGridDataProcessor processor = null;

		
		List formulaChains = collectFormulaChains(key);

		if (formulaChains.size() > 0) 
		{
			
			if (isFormulaGroupingApplicable(owner.getProcessingContext().getDefinition(),
				key, formulaChains,
				sectionCodeToSectionMap)) 
			{
				
				processor =
					new AllFormulasComplexGridDataProcessor(session, 
						completeState,
						dateOnly, key,
						formulaChains,
						totalPageCountCacheInfo,
						initialInfo, owner);
			}
			else 
			{
				

				processor =
					new GlobalSubset(session, completeState, dateOnly,
						key, formulaChains,
						totalPageCountCacheInfo, initialInfo,
						owner);
			}
		}
		else 
		{
			

			processor =
				new SimpleGridDataProcessor(session, completeState, key,
					initialInfo, owner);
		}

		return processor;
	}

	




	/**
	 * Rows are checked first; only a CrossTabObject key whose rows fail is checked again on its
	 * columns, so for a cross-tab either axis matching is enough and any other key is judged on
	 * rows alone.
	 */
	private static boolean isFormulaGroupingApplicable(
			IReportDefinition reportDefinition, IGridDataProcessorKey key,
			List formulaChains, Map sectionCodeToSectionMap) throws DataEngineException 
	{
		boolean groupingNeedsInitialization = checkGroupLayout(
			reportDefinition,
			key, formulaChains,
			sectionCodeToSectionMap,
			true);

		
		if ((groupingNeedsInitialization == false)
				&& (key instanceof CrossTabObject)) 
		{
			groupingNeedsInitialization = checkGroupLayout(reportDefinition,
					key, formulaChains,
					sectionCodeToSectionMap,
					false);
		}
		return groupingNeedsInitialization;
	}

	




	/**
	 * Level idx is compared with the group area pair at gridIndex + 2 + idx while that lies before
	 * the last area. The number of group area pairs after the grid is then weighed against the
	 * depth. Fewer pairs require the leftover levels to equal the report's sort fields. More pairs
	 * require the chains' variables to have no side effects in the deeper pairs. An equal count is
	 * accepted as it is.
	 */
	private static boolean checkGroupLayout(IReportDefinition reportDefinition, 
		IGridDataProcessorKey key, List formulaChains, Map sectionCodeToSectionMap,
		boolean applyToRows) 
		throws DataEngineException 
	{
		
		int nextAreaIndex = key.getGridIndex() + 1;
		CrystalAssert.assertTrue(
			nextAreaIndex < reportDefinition.getAreaCount());
		int reportAreaCount = reportDefinition.getAreaCount();
		int finalIndex = reportAreaCount - 1;

		
		boolean canUseFormulaGrouping = true;

		int gridDepth = key.getGridDepth();

		
		// Example: a grid at area 1 with depth 2 in a report of six areas gives nextAreaIndex 2
		// and finalIndex 5, so levels 0 and 1 are compared with areas 3 and 4.
		for (int idx = 0; idx < gridDepth; idx++) 
		{
			
			IGroupOptions gridGroupOptions = key.getGroupOptions(idx, applyToRows);

			
			
			
			
			
			int areaIndex = nextAreaIndex + 1 + idx;
			if (areaIndex < finalIndex) 
			{
				
				
				
				
				
				
				// The cast assumes each area from nextAreaIndex + 1 up to the one before the last
				// is a group area pair.
				AreaPair.GroupAreaPair currentGroup =
					(AreaPair.GroupAreaPair) reportDefinition
						.getAreaPair(areaIndex);

				
				
				IGroupOptions groupAreaPairOptions =
					currentGroup.getGroupOptions();
				// The condition field and the sort order must both be equal; one difference rules
				// grouping out.
				if ((groupAreaPairOptions.getConditionField().equals(
					gridGroupOptions.getConditionField()) == false)
						|| (groupAreaPairOptions.getSortOrder()
							.equals(gridGroupOptions.getSortOrder()) == 
							false)) 
				{
					canUseFormulaGrouping = false;
					break;
				}
			}
		}

		if (canUseFormulaGrouping == false) 
		{
			
			return false;
		}

		
		
		
		
		
		int lastGroupAreaPairIndex = finalIndex - 1;
		CrystalAssert.assertTrue(
			lastGroupAreaPairIndex > 0);

		
		
		
		
		
		
		// In the example above 4 - 2 = 2 equals the depth of 2, so neither branch below runs and
		// the result is true.
		int groupAreaPairsToGridDepth =
			lastGroupAreaPairIndex - nextAreaIndex;

		if (groupAreaPairsToGridDepth < gridDepth) 
		{
			
			
			
			
			
			
			
			int areaPairsVisibleToReportDefinition =
				gridDepth - groupAreaPairsToGridDepth;

			
			// Example: depth 3 with two group area pairs leaves one level, which is accepted only
			// if the report has exactly one sort field and it matches that level.
			if (areaPairsVisibleToReportDefinition == reportDefinition
					.getSortFieldCount()) 
			{
				
				
				
				
				
				int sortCount = reportDefinition.getSortFieldCount();
				for (int i = 0; i < sortCount; i++) 
				{
					
					SortField sortField = reportDefinition.getSortField(i);

					
					// The offset skips the levels already matched with group area pairs, so sort
					// field 0 is compared with the first leftover level.
					IGroupOptions options =
						key.getGroupOptions(i 
							+ groupAreaPairsToGridDepth,
							applyToRows);

					if ((sortField.getFieldDefinition().equals(options.getConditionField()) == 
							false)
							|| (sortField.getSortOrder().equals(
								options.getSortOrder()) == 
							false)) 
					{
						
						
						
						return false;
					}
				}
			}
			else 
			{
				
				
				
				
				
				
				
				return false;
			}
		}
		else if (groupAreaPairsToGridDepth > gridDepth) 
		{
			
			
			
			
			
			
			
			
			// Example: nextAreaIndex 2, depth 1 and finalIndex 6 make the scan cover areas 4 and
			// 5, since area 3 was already matched with level 0.
			Set variables = collectVariables(formulaChains);
			Iterator variablesIter = variables.iterator();

			
			while (variablesIter.hasNext()) 
			{
				FormulaVariable variable =
					(FormulaVariable) variablesIter.next();

				
				int loopEndIndex = finalIndex;

				
				for (int idx = nextAreaIndex + gridDepth + 1;
						idx < loopEndIndex; idx++) 
				{
					
					AreaPair pair = reportDefinition.getAreaPair(idx);

					if (hasSideEffectsInArea(pair.getHeaderArea(),
						variable, sectionCodeToSectionMap)
							|| hasSideEffectsInArea(pair.getFooterArea(), variable,
									sectionCodeToSectionMap)) 
					{
						
						
						canUseFormulaGrouping = false;
						// Only the area loop is left; the remaining variables are still visited,
						// but the result stays false.
						break;
					}
				}
			}
		}

		return canUseFormulaGrouping;
	}

	



	/**
	 * Union of the variables used by every formula in every chain; the set drops variables shared
	 * between chains.
	 */
	private static Set collectVariables(List formulaChains) 
	{
		
		Set variables = new HashSet();

		
		Iterator chainK = formulaChains.iterator();
		while (chainK.hasNext()) 
		{
			
			List chain = (List) chainK.next();
			Iterator formulaIt = chain.iterator();

			
			while (formulaIt.hasNext()) 
			{
				
				FormulaFieldDefinition formulaField =
					(FormulaFieldDefinition) formulaIt.next();

				variables.addAll(formulaField.getFormulaInfo().getVariables());
			}
		}

		return variables;
	}

	// Returns true if any formula in the area's sections has side effects on the variable.
	private static boolean hasSideEffectsInArea(Area area, FormulaVariable variable,
			Map sectionCodeToSectionMap)
	{
		// Every section code of the area must be a key in the map, or sectionInfo is null and the
		// next line throws NullPointerException. Sections are scanned from last to first, and the
		// first formula with side effects ends the search.
		for (int i = area.getSectionCount() - 1; i >= 0; i--) 
		{
			DataProcessor2.SectionInfo sectionInfo =
				(DataProcessor2.SectionInfo) sectionCodeToSectionMap.get(area.getSection(i).getSectionCode());
			Iterator formulaIt = ((List) sectionInfo.formulaFields).iterator();
			while (formulaIt.hasNext()) 
			{
				FormulaFieldDefinition formulaField =
					(FormulaFieldDefinition) formulaIt.next();

				if (formulaField.getFormulaInfo().doesHaveSideEffectsOn(variable)) 
				{
					return true;
				}
			}
		}

		return false;
	}

	




	/**
	 * Builds one chain per formula the key depends on directly. A non-recursive first pass finds
	 * these seeds and leaves out database and summary fields. Each seed's recursive dependency set
	 * is then ordered. Different chains may share formulas, and empty chains are dropped.
	 */
	private static List collectFormulaChains(IGridDataProcessorKey key) 
	{
		
		Set resultSet = new HashSet();

		
		DependencyFieldSetOptions options = new DependencyFieldSetOptions();
		options.includeFormulaFields = true;
		options.includeNestedFormulas = true;
		options.includeDatabaseFields = false;
		options.includeSummaryFields = false;
		options.recurse = false;

		
		key.collectDependencies(resultSet, options);

		
		// Recursion is switched on only after the seeds are found, so nested formulas do not start
		// chains of their own.
		options.recurse = true;

		
		List fieldsResults = new ArrayList(resultSet.size());
		Set tmpResults = new HashSet();

		Iterator initialFormulasIter = resultSet.iterator();
		while (initialFormulasIter.hasNext()) 
		{
			
			FormulaFieldDefinition field =
				(FormulaFieldDefinition) initialFormulasIter.next();

			
			
			// Cleared for each seed so that one chain never takes in another seed's dependencies.
			tmpResults.clear();
			FieldDefinition.buildDependencySet(field, tmpResults, options);

			
			
			List ordered = orderFormulaFields(key, tmpResults);
			if (!ordered.isEmpty()) 
			{
				fieldsResults.add(ordered);
			}
		}

		return fieldsResults;
	}

	



	/**
	 * The set is copied to a list because addFieldWithDependencies removes entries from the set
	 * during the walk. A group formula starts a chain only if some row level of the grid uses that
	 * same object, compared by identity, as its group formula. It can still enter the result as an
	 * operand of a kept field.
	 */
	private static List orderFormulaFields(IGridDataProcessorKey key, Set originalSet) 
	{
		
		List originalSetList = new ArrayList(originalSet);

		
		ArrayList orderedResults = new ArrayList();

		Iterator itOriginalList = originalSetList.iterator();
		while (itOriginalList.hasNext()) 
		{
			
			FormulaFieldDefinition field =
				(FormulaFieldDefinition) itOriginalList.next();

			
			boolean result = true;

			if (field.isGroupFormula() == true) 
			{
				
				result = false;

				
				int depth = key.getGridDepth();

				
				for (int gridDepth = 0; gridDepth < depth; gridDepth++) 
				{
					
					IGroupOptions groupOptions =
						key.getGroupOptions(gridDepth, true);

					
					if ((field == groupOptions.getGroupFormula())
							&& (groupOptions.usesGroupFormula() == true)) 
					{
						
						result = true;
						break;
					}
				}
			}

			if (result == true) 
			{
				

				// A field already added as an operand of an earlier field was removed from the set
				// at that point, so this call adds nothing for it.
				addFieldWithDependencies(field, originalSet, orderedResults);
			}
		}

		return orderedResults;
	}

	



	/**
	 * Works depth first: a field's formula operands of the same evaluation time are added before
	 * it, so inputs precede the formulas that use them. Removing the field from the set marks it
	 * visited, which keeps out duplicates and ends recursion on cycles; operands not in the set
	 * are ignored. A field excluded from the chain is left out, but its operands are still added.
	 */
	private static void addFieldWithDependencies(
			FormulaFieldDefinition field, Collection originalSet, Collection addTo)
	{
		if (originalSet.remove(field)) 
		{
			
			
			
			Iterator fields = field.getFormulaInfo().getOperandFields().iterator();
			while (fields.hasNext()) 
			{
				FieldDefinition nestedField = (FieldDefinition)fields.next();
				if (nestedField.isFormulaField() && nestedField.getEvaluationTime() == field.getEvaluationTime())
				{
					addFieldWithDependencies((FormulaFieldDefinition)nestedField, originalSet, addTo); 
				}
			}

			
			if (!field.isExcludedFromChain()) 
			{
				
				addTo.add(field);
			}
		}
	}
}
