package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.Area;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IGridDataProcessorKey;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.List;

/** 
 One of the possible types of complex grid processing.
 Besides the formulas of the current section, it also collects the formulas of pending group levels.
 **/
public class AllFormulasComplexGridDataProcessor extends FieldListGridDataProcessor
{
  /** Section info built in initFields for the section of the last top area.
   refreshAfterMove swaps it with the parent's entry for that section.
   **/
  private DataProcessor2.SectionInfo savedSectionInfo;


  AllFormulasComplexGridDataProcessor(DataEngineContext context,
    GlobalFormulaState.Snapshot formulaState, boolean hasPageLevelLayoutSummaries, IGridDataProcessorKey key, 
    List list, DataProcessor2.TotalPageCountCacheInfo totalPageCountCacheInfo, DataProcessor2.DataProcessorInitialInfo initialInfo, DataProcessor2 dependencySource)
  throws DataEngineException
  {
    super(context, formulaState, hasPageLevelLayoutSummaries, key, list, totalPageCountCacheInfo, initialInfo, dependencySource);
  }


  @Override
  protected void initFields(List formulas)
  throws DataEngineException
  {
    List groupLevelTopFormulas = null;

    if (this.hasPendingGroupLevels())
    {
      //Collect the formulas of both the top and the bottom area of the group area pair
      //that follows the pending levels.
      int firstPendingLevel = key.getGroupLevel() + 1;
      // The area pair at firstPendingLevel + pendingCount is read below; this check covers only
      // the first pending level's index.
      CrystalAssert.assertTrue(firstPendingLevel < reportDefinition.getAreaPairs().size());
      int totalLevelCount = firstPendingLevel + key.getGridDepth();
      AreaPair.GroupAreaPair pair = (AreaPair.GroupAreaPair) reportDefinition.getAreaPair(totalLevelCount);
      
      // Both calls share one accumulator, so the bottom area's merge builds on what the top area
      // left and drops formulas already on either area's sections.
      groupLevelTopFormulas = mergeGroupFormulaLists(pair.getTopArea(), formulas, groupLevelTopFormulas);
      groupLevelTopFormulas = mergeGroupFormulaLists(pair.getBottomArea(), formulas, groupLevelTopFormulas);
    }

    //Deal with the normal section's formulas and put them together with any for group levels done above.
    Area topArea = reportDefinition.getAreaPair(reportDefinition.getAreaPairs().size() - 1).getTopArea();
    CrystalAssert.assertTrue(topArea.isDetail());
    List resultList = flattenFieldLists(mergeGroupFormulaLists(topArea, formulas, groupLevelTopFormulas));
 
    // When nothing remains after merging, savedSectionInfo is not assigned here, and
    // refreshAfterMove acts only on a non-null value.
    if (!resultList.isEmpty())
    {
      //We need to add in any formulas that already belonged to the top section as well.
      SectionCode topSectionCode = topArea.getLastSection().getSectionCode();
      DataProcessor2.SectionInfo sectionInfo = (DataProcessor2.SectionInfo) sectionInfos.get(topSectionCode);
      // Prepending keeps the section's existing formulas ahead of the group-level ones, so they
      // are evaluated first; the shared list in sectionInfos is left untouched because a new
      // SectionInfo is built from resultList.
      resultList.addAll(0, sectionInfo.formulas);
      
      //Now complete building up the section info to put back later. 
      savedSectionInfo = new DataProcessor2.SectionInfo(topArea.getLastSection(), resultList);
    }
  }
  
  
  /** Determine if we still have to do pending group levels or not. **/
  private boolean hasPendingGroupLevels()
  {
    // Example: with 5 group levels and a level index of 2, at most 3 levels may be pending, so a
    // pending count from 1 to 3 qualifies.
    int innermostGroupLevel = groupDepth - key.getGroupLevel();
    int pendingGroupLevelCount = key.getGridDepth();
    return (pendingGroupLevelCount <= innermostGroupLevel && pendingGroupLevelCount > 0);
  }

  
  private List mergeGroupFormulaLists(Area area, List formulas, List previousGroupLevelFormulas)
  {
    List groupLevelFormulas = previousGroupLevelFormulas;
    if (groupLevelFormulas == null)
      groupLevelFormulas = new ArrayList(formulas.size());
    
    for (int fr = 0, size = formulas.size(); fr < size; ++fr)
    {
      List list = null;
      // An index past the end of the previous result means no list has been collected for that
      // position yet, so it is treated like a null entry.
      if (previousGroupLevelFormulas != null && fr < previousGroupLevelFormulas.size())
        list = (List)previousGroupLevelFormulas.get(fr);

      // An empty list means every formula at this position was already found on a normal section;
      // it stays empty and is skipped from then on.
      if (list != null && list.isEmpty())
        continue;

      //get the list of formulas from this group level grid.  If available, merge with formulas
      //already collected for the current pass.
      List formulasInFormulaExpressionOrder = (List) formulas.get(fr);
      
      //Prepare list of its formulas.
      //If None exist yet, simply add a copy.
      if (list == null)
      {
        list = new ArrayList(formulasInFormulaExpressionOrder);
        groupLevelFormulas.add(list);
      }
      else if (list.containsAll(formulasInFormulaExpressionOrder)) 
      {
        //combination already tracked in the current list.  nothing more to do.
      }
      else
      {
        //1 or more are missing.  add them in.
        list.clear();
        list.addAll(formulasInFormulaExpressionOrder);
      }
      
      //Now remove any that are also on the associated normal section for this area.
      removeSectionFormulas(area, list);
    }
    return groupLevelFormulas;
  }


  private void removeSectionFormulas(Area area, List groupLevelFormulas)
  {
    //Remove any that are also on the associated normal section for this area.
    for (int sectionInArea = 0, areaSectionCount = area.getSectionCount(); sectionInArea < areaSectionCount; ++sectionInArea)
    {
      Section section = area.getSection(sectionInArea);
      DataProcessor2.SectionInfo sectionInfo = (DataProcessor2.SectionInfo) sectionInfos.get(section.getSectionCode());

      // Iterating backwards lets entries be removed by index without skipping the element that
      // shifts into the freed slot.
      for (int fc = groupLevelFormulas.size() - 1; fc >= 0; --fc)
      {
        if (sectionInfo.formulas.contains((FormulaFieldDefinition) groupLevelFormulas.get(fc)))
          groupLevelFormulas.remove(fc);
      }
      if (groupLevelFormulas.isEmpty())  //nothing more to do.
        break;
    }
  }


  /** 
  Swap the section info we saved in our initFields call with the one currently saved
  for the section of the last top area.
  **/
  @Override
  protected void refreshAfterMove()
  {
    if (savedSectionInfo != null)
    {
      // The section is looked up the same way as in initFields, so the swap touches
      // the entry that savedSectionInfo was built for.
      SectionCode topSectionCode = reportDefinition.getAreaPair(reportDefinition.getAreaPairs().size() - 1).getTopArea().getLastSection().getSectionCode();
      DataProcessor2.SectionInfo sectionInfo = (DataProcessor2.SectionInfo) sectionInfos.get(topSectionCode);
      sectionInfos.put(topSectionCode, savedSectionInfo);
      // Keeping the displaced entry means a second call restores the original section info.
      savedSectionInfo = sectionInfo;
    }
  }
  

  /** Override our parent's version of this.
   While pending group levels are still tracked, only the row of the innermost pending group level counts
   as the last row.
   **/
  @Override
  protected boolean isBeyondPosition(DataPosition positionToBeat) 
  throws DataEngineException 
  {
    if (!super.isBeyondPosition(positionToBeat))
      return false;

    //see if we're supposed to be on the last row of the section.
    Area area = getSection().getArea();
    // Only the final section row of the current area can be the last row; earlier rows return
    // false before the group checks.
    if (dataPosition.getSectionCode().getSectionNumber() != area.getSectionCount() - 1)
      return false;

    //Now see if we have no more pending levels to process.
    if (hasPendingGroupLevels() && dataContext.isNewGroup())
    {
      if (dataPosition.isAtEnd())
        return false;
      
      int rowNumber = dataPosition.getSectionCode().getGroupNumber();
      
      // Rows numbered past the tracked row-group count belong to pending levels; only the one
      // matching the innermost pending level ends the area.
      if (dataContext.getRecordIndex() - 1 < rowNumber)
      {
        int outermostPendingLevel = key.getGridDepth();

        // Example: level index 1 with 3 pending levels accepts only row number 3.
        if (rowNumber != key.getGroupLevel() + outermostPendingLevel - 1)  //if this isn't the innermost group level . . . 
        {
          return false;
        } 
      }
    }
    else
    {
      //Not tracking any more started-but-not-completed groups, so we'd better be at the end of data.
      CrystalAssert.assertTrue(dataPosition.isAtEnd());
    }
    return true;
  }

}
