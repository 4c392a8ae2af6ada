package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages individual data processor nodes for the all-formula-fields case.
 */
public class AllFormulasComplexGridDataProcessor
extends AbstractDataProcessor
{

    // we only process formula field updates when we reach the next
    // inner record, so they are kept here until then
    private DataProcessor2.SectionInfo pendingSectionInfo;
    
    /**
     * All state is set up by the base class; this subclass adds only pendingSectionInfo.
     */
    AllFormulasComplexGridDataProcessor(ReportDataSource dataSource,
                                        GlobalFormulaState.Snapshot globalFormulaValues,
                                        boolean computeTotalPageCount,
                                        IGridDataProcessorKey key,
                                        List fieldLists,
                                        DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo,
                                        DataProcessor2.DataProcessorInitialInfo initialInfo,
                                        DataProcessor2 mainProcessor)
                                              throws CrystalException
    {
        super(dataSource,
              globalFormulaValues,
              computeTotalPageCount,
              key,
              fieldLists,
              totalPageCountCacheInfo,
              initialInfo,
              mainProcessor
              );

    }

    
    /**
     * Builds the extended section info for the innermost detail section and parks it in
     * pendingSectionInfo until refreshFormulaFields swaps it in.
     */
    @Override
    protected void setFormulaFieldLists(List<List<FormulaFieldDefinition>> formulaFieldLists)
    {
        // we need new info ( = formulalists) about all groups inside of this node.
        // overwrite the default formula field process from the baseclass

        // this will contain formulas from group header/footers
        List outerGroups = null;
        
        List areaPairs = reportDefinition.getAreaPairs();
        
        // gather the formula list from this node's child (+1)
        if (hasRemainingGroupRows())
        {
            // The inner node is the processor directly below this one.
            int innerNodeId = key.getProcessorId() + 1;
            
            assert areaPairs.size() > innerNodeId;
            
            // The area pair index is offset by the dependency field count on top of the inner node
            // id.
            AreaPair.GroupAreaPair currentInnerGroup = (AreaPair.GroupAreaPair)areaPairs.get(innerNodeId + key.getDependencyFieldCount());
            
            outerGroups = collectFormulaLists(currentInnerGroup.getPrimaryArea(), formulaFieldLists, outerGroups);
            outerGroups = collectFormulaLists(currentInnerGroup.getSecondaryArea(), formulaFieldLists, outerGroups);
        }
        
        
        // The last area pair is taken as the innermost one, and its header area must be the detail
        // area.
        AreaPair currentInnerMostGroup = (AreaPair)areaPairs.get(areaPairs.size() - 1);
        Area currentDetailArea = currentInnerMostGroup.getPrimaryArea();

        assert currentDetailArea.isDetail();
        
        // When there are no remaining group rows, outerGroups is null and fresh lists are built
        // from formulaFieldLists.
        List detailFields = collectFormulaLists(currentDetailArea, formulaFieldLists, outerGroups);
        detailFields = collectDistinctFields(detailFields);
        
        // When nothing remains, pendingSectionInfo stays null and refreshFormulaFields does
        // nothing.
        if (!detailFields.isEmpty())
        {
            // The detail section's existing formulas go first, followed by the extra fields.
            detailFields.addAll(0, sectionInfoMap.get(currentDetailArea.getLastSection().getSectionCode()).formulasToEvaluateInSection);
            pendingSectionInfo = new DataProcessor2.SectionInfo(currentDetailArea.getLastSection(), detailFields);
        }

    }




    /**
     * True only when the dependency count is between 1 and the number of group levels below this
     * processor. For example, with 3 levels and processor id 1, counts 1 and 2 give true, while 0
     * and 3 give false.
     */
    private boolean hasRemainingGroupRows()
    {
        int innerNodes = nGroupsInReport - key.getProcessorId();
        int currentLevels = key.getDependencyFieldCount();
        return currentLevels <= innerNodes && currentLevels > 0;
    }

    
    /**
     * Collect all distinct formula fields from an Area
     */
    private List collectFormulaLists(Area area, List fieldLists, List formulaLists)
    {
        if (formulaLists == null)
        {
            formulaLists = new ArrayList(fieldLists.size());
        }
        
        for(int i = 0, size = fieldLists.size(); i < size; i++)
        {
            List targetList = null;
            if (formulaLists != null && i < formulaLists.size())
            {
                targetList = (List)formulaLists.get(i);
            }
            
            // if an empty list is already present, we already collected all items for this
            // id, we dont need to collect anymore
            if (targetList == null || !targetList.isEmpty())
            {

                List list = (List)fieldLists.get(i);
                
                if (targetList == null)
                {
                    targetList = new ArrayList(list);
                    // Lists are appended in index order, so formulaLists.get(i) lines up with
                    // fieldLists.get(i).
                    formulaLists.add(targetList);
                }
                else
                {
                    // A list missing some of the source formulas is refilled from the source
                    // before this area's formulas are removed.
                    if (!targetList.containsAll(list))
                    {
                        targetList.clear();
                        targetList.addAll(list);
                    }
                }
                removeSectionFormulas(area, targetList);
            }
        }
        return formulaLists;
    }




    /**
     * Removes from the supplied list the formulas that are already
     * used by the sections of the area.
     */
    private void removeSectionFormulas(Area area, List fields)
    {
        for (Section section : area.getSections())
        {
            List sectionFields = sectionInfoMap.get(section.getSectionCode()).formulasToEvaluateInSection;
            // The loop runs backwards so that removing by index does not shift elements not yet
            // visited.
            for(int i = fields.size() - 1; i >= 0; i--)
            {
                FormulaFieldDefinition formula = (FormulaFieldDefinition)fields.get(i);
                if (sectionFields.contains(formula))
                {
                    fields.remove(i);
                }
            }
            
            // Once the list is empty, the remaining sections need not be scanned.
            if (fields.isEmpty())
            {
                return;
            }
        }
    }




    /**
     * When reaching the next detail record, update the new formulas
     * in the detail section.
     */
    @Override
    protected void refreshFormulaFields()
    {
        if (pendingSectionInfo != null)
        {
            List areaPairs = reportDefinition.getAreaPairs();
            AreaPair lastPair = (AreaPair)areaPairs.get(areaPairs.size() - 1);
            SectionCode lastDetailSection = lastPair.getPrimaryArea().getLastSection().getSectionCode();
            
            DataProcessor2.SectionInfo oldSectionInfo = sectionInfoMap.get(lastDetailSection);
            
            // This is a swap: the pending info becomes active and the old info is kept as pending,
            // so two calls restore the original.
            sectionInfoMap.put(lastDetailSection, pendingSectionInfo);
            
            pendingSectionInfo = oldSectionInfo;
        }
    }

    
    /**
     * If the outer group is involved and at last inner record and not at end
     * of own dataset, we can stop reading.
     */
    @Override
    protected boolean isAfterPosition(DataPosition position) throws DataEngineException
    {
        if (!super.isAfterPosition(position))
        {
            return false;
        }
        
        // are we at the last section of the current area
        Area area = getCurrentSection().getArea();
        // Only the last section of the current area can stop reading.
        if (dataPosition.getSectionCode().getSectionNumber() != area.getSections().size() - 1)
        {
            return false;
        }
        
        if (hasRemainingGroupRows() && dataContext.isGroupChanged())
        {
            // no records left
            if (dataPosition.isAtEnd())
            {
                return false;
            }
            
            int index = dataPosition.getSectionCode().getGroupLevel();
            // not the last record now? continue
            if (dataContext.getCurrentCharCount() - 1 < index)
            {
                int groupDependencyFields = key.getDependencyFieldCount();
                return index == (key.getProcessorId() + groupDependencyFields) - 1;
            }
            
            return true;
            
        }
        
        // Without remaining group rows or a known count, stopping is expected only at the end of
        // the cursor.
        CrystalAssert.ASSERT(dataPosition.isAtEnd());
        // we are done
        return true;
    }

}
