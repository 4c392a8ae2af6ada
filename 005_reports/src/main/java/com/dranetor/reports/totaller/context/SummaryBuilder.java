package com.dranetor.reports.totaller.context;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueCache;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ConditionalFormula;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.GroupSection;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.PositionKind2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportObjectFactory;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SectionFormat;
import com.dranetor.reports.reportdefinition.SummaryFieldDef;
import com.dranetor.reports.totaller.summaries.SummaryState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This abstraction represents a collection of summaries and their
 * corresponding summary cells.
 */
abstract public class SummaryBuilder
{
  // The source of information for this summary
  SummaryManager layout;

  // The list of summary cells
  private ArrayList cells = new ArrayList();

  // The positions of entries on various levels begin here.
  private ArrayList detailIndices = null;
  /**
   * One list per level, from 0 up to the maxLevel given to rebuildIndex. It stays null until
   * rebuildIndex runs, so hasEntries, getEntries and addEntry need that call first.
   */
  private ArrayList[] levelIndices = null;
  private int headerLevels = 0;

  // Cells that still contain unevaluated fields
  private ArrayList flaggedCells = new ArrayList();

  // If this grid is controlled by a cross-tab at the detail level,
  // this contains the running summary information
  private ReportContext runningSummary = null;
 // A list of running summary objects, outside of groups
 private List runningSummaries = new ArrayList();
//A list of Section fields determine null fields 


private List nullFields = new ArrayList();

  // Whether this summary's level lies below the layout's null depth
  private boolean partial = false;

  // The cache of values sorted in this summary
  private ValueCache cache = null;

  // Default allocation of objects for everything but running summaries
  private static final int DEFAULT_LIMIT = 4000;

  // Running summaries use a smaller limit
  private static final int RUNNING_LIMIT = 1000;
  
  // Null-field summaries use the smallest limit
  private static final int NULL_FIELD_LIMIT=50;
  protected SummaryBuilder() {
    //Do nothing
  }

  public SummaryManager getLayout() {
    return layout;
  }

  abstract public int getLevel();

  /**
   * Overrideable to allow specific builder types to exclude themselves
   * from working with expanded areas.
   */
  public boolean isExpandable() {
    return true;
  }

  public int getCellCount() {
    return cells.size();
  }

  public SummaryState getCell(int ix) {
    return (SummaryState)cells.get(ix);
  }

  public List getCells() {
    return cells;
  }

  public int indexOfCell(SummaryFieldDef def) {
    int count =cells.size();
    for (int ix = 0; ix < count; ix++) {
      SummaryState cell = getCell(ix);
      if (cell.getField() == def)
        return ix;
    }
    return -1;
  }

  public int getHeaderLevels() {
    return headerLevels;
  }

  public void setHeaderLevels(int level) {
    headerLevels = level;
  }

  /**
   * The level must lie between 0 and the maxLevel passed to rebuildIndex.
   */
  public boolean hasEntries(int level) {
    return levelIndices[level].size() > 0;
  }

  public ArrayList getEntries(int level) {
    return levelIndices[level];
  }

  void addEntry(int level, int cell) {
    levelIndices[level].add(new Integer(cell));
  }

  void addDetailIndex(int cell) {
    detailIndices.add(new Integer(cell));
  }

  public ArrayList getDetailIndices() {
    return detailIndices;
  }

  /**
   * A partial builder reports no details even when detail indices were recorded.
   */
  public boolean hasDetails() {
    if (isPartial())
      return false;
    return detailIndices.size() > 0;
  }

  public boolean isPartial() {
    return partial;
  }

  /**
   * Returns a list of all cells that still contain a field that needs evaluation.
   */
  public ArrayList getFlaggedCells() {
    return flaggedCells;
  }

  /**
   * Returns true if this kind of summary is hidden.
   */
  public boolean isHidden() {
    return false;
  }

  public ReportContext getRunningSummary() {
    return runningSummary;
  }

  /**
   * Return the number of running summary objects
   */
  public int getRunningSummaryCount() {
	  return this.runningSummaries.size();
  }
  /**
   * Entries are ReportContext objects in ascending order of their cross-tab's field id, as
   * inserted by addFromFieldGroup.
   */
  public ReportContext getRunningSummaryAt(int index) {
	  CrystalAssert.assertTrue(runningSummaries.get(index) instanceof ReportContext);
	  return (ReportContext)runningSummaries.get(index);
}
public int getNullFieldCount() {
	return nullFields.size();
}
public ReportSummaryManager getNullField(int index) {
	return (ReportSummaryManager)nullFields.get(index);
}

  public boolean isSpecial() {
    return false;
  }


  /**
   * A null-field layout sets NULL_FIELD_LIMIT in getBufferLimit and disables summary cells here.
   * Subclasses may also override this.
   */
  public boolean supportsSummaryCells() {
	  if(this.getLayout() instanceof ReportSummaryManager)
	  {
		    // null-field summaries don't report summary cells
		  return false;
	  }
    return true;
  }

  /**
   * Returns the number of entries we'll buffer before we create an
   * instance.
   */
  public int getBufferLimit() {
    // The running check comes first, so a running builder gets 1000 even when its layout is a
    // ReportSummaryManager.
    if (getRunningSummary() != null)
      return RUNNING_LIMIT;
    else if(getLayout() instanceof ReportSummaryManager)
    {
    	return NULL_FIELD_LIMIT;
    }
    else {
      return DEFAULT_LIMIT;
    }
  }

  /**
   * Created on first use with the layout's comparator, so layout must already be set. A later
   * layout change does not alter an existing cache.
   */
  public ValueCache getCache() {
    if (cache == null)
      cache = new ValueCache(getLayout().getComparator());
    return cache;
  }

  /**
   * A cell's index is its position in cells. The detail and level lists store these positions, so
   * cells must not be reordered or removed once rebuildIndex has run.
   */
  SummaryState addCell(ReportObject field, ReportDefinition reportDef) {
    SummaryState cell = SummaryState.create(field, reportDef.getComparator());
    cells.add(cell);
    return cell;
  }
  
  

  /**
   * Order matters. getLevel needs the subclass level set before this call. All cells must exist
   * before rebuildIndex, which may run only once. collectFlagged must come last.
   */
  protected void initFromLayout(ReportDefinition reportDef, SummaryManager layout) {
    this.layout = layout;

    int level = getLevel();
    int lastLevel = this.layout.getLevelCount();

    // We are partial if the layout specifically *excludes* us
    // from the list of available levels.
    partial = getLevel() < this.layout.getNullDepth();
    int nullDepth = layout.getNullDepth();
    boolean isPrintEmpty = layout.isPrintEmpty();
    boolean isNew = layout.isNew(); 
    // Add an individual summary cell for each summarizable field
    // of this level.
    ArrayList levelFields = layout.getSectionFields(level);
    int runningIndex = 0;
    Iterator fields = levelFields.iterator();
    while(fields.hasNext()) {
      ReportObject field = (ReportObject)fields.next();
      SummaryState cell = addCell(field, reportDef);

      // Depending on the kind of level this is...
      if (level < nullDepth) {
        // We're below the partial end so all fields are summarized
        cell.setPhase(SummaryState.Phase.SUMMARIZED);
      }
      else if (isPrintEmpty) {
        if (level != lastLevel) {
          // This is a blank level.  Look up the next valid
          // level and find an analogous summary field on that level
          boolean isLoaded = false;
          ArrayList matchingFields;

          // Levels level+1 through lastLevel-1 are scanned and the first match wins. For level 2
          // with lastLevel 5, levels 3 and 4 are scanned.
          for (int i = level + 1; i < lastLevel; i++) {            
            matchingFields = layout.getSectionFields(i);
            CrystalAssert.assertTrue(levelFields != null);

            // Find the matching field on that level
            int matchingIndex = SummaryManager.findMatchingField(field, matchingFields);
            if (matchingIndex == -1)
              continue;

            ReportObject sourceField =  (ReportObject)matchingFields.get(matchingIndex);
            CrystalAssert.assertTrue(sourceField != null);

            // Tag this field hierarchically
            cell.setSource(sourceField, i, matchingIndex);

            // Load the cell with a consistent view of the source value
            cell.setPhase(SummaryState.Phase.LOADED);

            isLoaded = true;
            break;
          }

          // Without a match, a new layout fails; otherwise the cell keeps its created phase.
          if (!isLoaded && isNew) {
            throw new IllegalArgumentException(
              "No summary found for useSummariesPushedToServer");
          }
        }
        else {
          // We're on the deepest summarizable level.
          if (isNew) {
            // Start evaluating fresh summary states
            cell.setPhase(SummaryState.Phase.EVALUATING);
          }
        }
      }

      // The index is the field's position among this level's fields. When the level is deeper than
      // the percentage base, it is instead the cell's position in the base level's builder.
      // runningIndex advances for every field, indexed or not.
      if (field.needsIndex()) {
        int indexNum = runningIndex;
        if (level > field.getPercentageBase()) {
          indexNum = addRunningCell(cell, reportDef, false, true);
        }
        cell.setIndex(indexNum);
      }
      runningIndex++;
    }

    // lastLevel is passed, so lists exist for levels 0 through lastLevel.
    rebuildIndex(lastLevel);

    // Collect the cross-tabs and null-field areas of this level's sections
addFromReportSection(reportDef.getAreaAt(level), reportDef);
   collectFlagged();
  }

  protected void initFromSection(GroupSection section, ReportDefinition reportDef, SummaryManager layout) {
    CrystalAssert.assertTrue(section.getPrimaryObject() == PositionKind2.LEFT_VALUE);
    this.layout = layout;

    int level = getLevel();
    // Only the builder whose level equals the section's sub-object count takes the section
    // objects. Level 1 takes the group sort fields. Any other level gets no cells but still gets
    // empty indices.
    if (level == section.getSubObjectCount()) {
      // Add an individual summary cell for each summarizable field
      // of this level.
      int runningIndex = 0;
      int fieldCount = section.getObjectCount();
      for (int ix = 0; ix < fieldCount; ix++) {
        ReportObject field = section.getObject(ix);
        SummaryState cell = addCell(field, reportDef);

        boolean flagged = false;
        // The sort-flag list may be shorter than the object list; a missing flag counts as false.
        if (ix < section.getSortFlagCount())
          flagged = section.getSortFlag(ix);

        // Flagged fields that are neither totalled nor grouped are done
        CellValue source = field.getCellValue();
        boolean canFilter = source.isTotalled() || source.isGrouped();
        if (flagged && !canFilter)
          cell.setPhase(SummaryState.Phase.DONE);

        if (field.needsIndex()) {
          int indexNum = runningIndex;
          if (level > field.getPercentageBase())
            indexNum = addRunningCell(cell, reportDef, flagged && !canFilter, false);
          cell.setIndex(indexNum);
        }
        runningIndex++;
      }
    }
    else if (level == 1) {
      // This summary is built from the section's group sort fields.
      int fieldCount = section.getGroupSortFieldCount();
      for (int ix = 0; ix < fieldCount; ix++) {
        ReportObject field = (ReportObject)section.getGroupSortField(ix).getField();
        SummaryState cell = addCell(field, reportDef);

        // Filter individual fields
        int fieldIndex = section.indexOfField(field);
        if (fieldIndex != -1) {
          boolean flagged = false;
          if (fieldIndex < section.getSortFlagCount())
            flagged = section.getSortFlag(fieldIndex);
          if (flagged)
            cell.setPhase(SummaryState.Phase.DONE);
        }
      }
    }

    rebuildIndex(section.getSubObjectCount());
    collectFlagged();
  }

  protected void initFromRunningSummary(ReportDefinition reportDef,
                               ReportContext running) {
    CrystalAssert.assertTrue(running != null);
    runningSummary = running;
    layout = runningSummary.getLayout();
    CrystalAssert.assertTrue(layout != null);
    getLevel();

    // Add only summary cells that belong to the running summary.
    cells = new ArrayList();
    ReportObjectFactory factory = reportDef.getDataSource();
    int fieldCount = factory.getObjectCount();
    for (int i = 0; i < fieldCount; i++) {
      ReportObject obj = factory.getObjectAt(i);
      CrystalAssert.assertTrue(obj != null);

      // Keep only objects owned by this running summary's cross-tab
      if (obj.getCrossTab() == runningSummary.getDefinition())
        addCell(obj, reportDef);
    }

    // Mark unflagged cells
    int count = getRunningSummary().getDefinition().getCellCount();
    // The cross-tab's cell count bounds the levels. It serves both for marking and as maxLevel for
    // the index.
    markRunningCells(count);
    rebuildIndex(count);
    collectFlagged();
  }

  /**
   * Applies the default state to running summaries.
   */
  protected void markRunningCells(int level) {
    if (getLevel() < level) {
      for (int i = 0; i < cells.size(); i++) {
        SummaryState state = (SummaryState)cells.get(i);
        // Each cell takes the child level as its source row, at its own position. Since level <
        // count, level+1 stays within the lists rebuildIndex allocates.
        state.setSource((ReportObject)state.getField(), getChildLevel(), i);
        state.setPhase(SummaryState.Phase.LOADED);
      }
      return;
    }
  }

  protected int getChildLevel() {
    return getLevel() + 1;
  }

  /**
   * Builds the detail and per-level indices of the cells.
   */
  void rebuildIndex(int maxLevel) {
    // Allocate lists for all detail and header levels.
    CrystalAssert.assertTrue(levelIndices == null);
    CrystalAssert.assertTrue(detailIndices == null);
    // maxLevel + 1 lists, for example lists 0 to 3 when maxLevel is 3.
    levelIndices = new ArrayList[maxLevel + 1];
    for (int i = 0; i < maxLevel + 1; i++)
      levelIndices[i] = new ArrayList();
    detailIndices = new ArrayList();

    // Work through each summary to bucketize it to the
    // appropriate list.
    for (int i = 0; i < cells.size(); i++) {
      SummaryState cell = (SummaryState)cells.get(i);
      // Codes 0, 1 and 4 go to the detail list. Code 2 is put on no list, and code 3 goes to the
      // level of its first row. Any other code trips the assert.
      switch (cell.getPhase().getCode()) {
      case 0:
      case 1:
      case 4:
        detailIndices.add(new Integer(i));
        continue;

      case 2:
        break;

      case 3:
        // Cells loaded from another level are indexed on that level
        addIndex(cell.getFirstRow(), i);
        break;

      default:
        CrystalAssert.assertTrue(false);
        break;
      }
    }
  }

  /**
   * Adds a cell index to the given level.
   */
  protected void addIndex(int rowNum, int cellNum) {
    // rowNum must be below maxLevel + 1 from rebuildIndex.
    CrystalAssert.assertTrue(rowNum < levelIndices.length);
    levelIndices[rowNum].add(new Integer(cellNum));
  }

  private void collectFlagged() {
    int count = cells.size();
    for (int i = 0; i < count; i++) {
      SummaryState state = (SummaryState)cells.get(i);
      CrystalAssert.assertTrue(state != null);
      if (state.canEvaluate())
        flaggedCells.add(state);
    }
  }

  /**
   * The copy is appended to the percentage-base builder, which must already have its indices
   * allocated. Its index lists are extended directly, not rebuilt. The return value is the copy's
   * position there.
   */
  private int addRunningCell(SummaryState cell, ReportDefinition reportDef,
      boolean done, boolean hierarchical) {
    SummaryFieldDef field = cell.getField();

    int base = field.getPercentageBase();
    SummaryBuilder builder = layout.getSection(base);

    // Change the position of this field by injecting it into the
    // builder for the Nth level ancestor section
    SummaryState realCell = SummaryState.create(field, reportDef.getComparator());
    realCell.setEvaluated(true);

    ArrayList levelCells = builder.cells;
    levelCells.add(realCell);

    // Mark originally done fields.
    if (done)
      realCell.setPhase(SummaryState.Phase.DONE);

    if (hierarchical) {
      int defaultLevel = field.getLevel();
      // Levels base+1 through the field's own level are searched, and the first match is indexed
      // on that level. The assert after the loop expects the cell to have reached LOADED, so a
      // match must exist in that range.
      for (int i = base + 1; i <= defaultLevel; i++) {
        // Find the first level containing a matching field
        ArrayList lookupCells = layout.getSectionFields(i);

        // Find the matching lookup field in this level.
        int matchingIndex = SummaryManager.findMatchingField(field, lookupCells);
        if (matchingIndex != -1) {
          ReportObject sourceField = (ReportObject)lookupCells.get(matchingIndex);
          realCell.setSource(sourceField, i, matchingIndex);
          builder.addEntry(i, levelCells.size() - 1);
          break;
        }
      }

      CrystalAssert.assertTrue(realCell.getPhase() ==
        SummaryState.Phase.LOADED);
    }
    else {
      builder.addDetailIndex(levelCells.size() - 1);
    }

    // For example, a base builder holding 7 cells before the append returns 7.
    return levelCells.size() - 1;
  }
  
void addFromReportSection(AreaPair areaPair, ReportDefinition reportDef)  {
	// Builders for running summaries collect neither cross-tabs nor null fields.
	if(runningSummary != null)
		return;
	
	if (!areaPair.getPrimaryPart().isEmpty()) {
    int pieceCount = areaPair.getPrimaryLength();
    for (int ix = 0; ix < pieceCount; ix++) {
      ObjectSource section = areaPair.getPrimaryObjectAt(ix);
      // Skip statically suppressed sections.
      SectionFormat format = section.getSectionFormat();
      ConditionalFormula cf = format.getSuppressFormula();
      // Only a suppression with a static formula skips the section; a conditional one keeps it.
      boolean suppressed = format.isSuppressed() && FormulaUtil.isStaticFormula(cf);
      if((!suppressed))
      {
    	addFromFieldGroup(section, reportDef);
                   }
    }
	}

	 if (!areaPair.getSecondaryPart().isEmpty()) {
    // Add from the secondary section, if we have one.
	int fieldCount = areaPair.getSecondaryLength();
    for (int ix = 0; ix < fieldCount; ix++) {
      ObjectSource section = areaPair.getSecondaryObjectAt(ix);
      
      // Skip statically suppressed sections.
      SectionFormat format = section.getSectionFormat();
      ConditionalFormula cf = format.getSuppressFormula();
      boolean suppressed = format.isSuppressed() && FormulaUtil.isStaticFormula(cf);
      if((!suppressed))
      {
    	addFromFieldGroup(section, reportDef);
                   }
    }

  }

  }
  void addFromFieldGroup(ObjectSource section, ReportDefinition reportDef) {
    CrystalAssert.assertTrue(section != null);
    int count = section.getObjectCount();
    for (int i = 0; i < count; i++) {
      ReportObject2 obj = section.getObject(i);
      CrystalAssert.assertTrue(obj != null);
      
      // Skip statically suppressed objects.
      ReportObjectProperties po = obj.getFormatting();
      ConditionalFormula cf = po.getSuppressFormula();
      boolean suppressed = po.isSuppressed() && FormulaUtil.isStaticFormula(cf);
      if (suppressed)
        continue;

      if (obj.isGridObject()) {
        CrossTabObject xto = (CrossTabObject)obj;
        // A cross-tab qualifies only if it is empty, has row groups, and has at least one column
        // or row.
        if (xto.isEmpty() && xto.getRowGroupCount() > 0 &&
            (xto.getColumnCount() > 0 || xto.getRowCount() > 0)) {
          ReportContext ts= ReportContext.create(xto, reportDef, layout);

          // Insert this definition into the master list ordered
          // by field id
          int startAt = runningSummaries.size();
          int targetAt = startAt;
          short fieldId = reportDef.getFieldId(xto);
          for (int k = 0; k < startAt; k++) {
            ReportContext test = (ReportContext)runningSummaries.get(k);
            short testId = reportDef.getFieldId(test.getDefinition());
            CrystalAssert.assertTrue(fieldId != testId);
            if (fieldId < testId) {
              targetAt = k;
              break;
            }
          }
          runningSummaries.add(targetAt, ts);
        }
      }
      else if (obj instanceof AbstractArea) {
        AbstractArea area = (AbstractArea)obj;
        // Only section code 0 is handled; other codes add nothing.
        switch (area.getSectionNew().getCode()) {
        case 0: { 
          GroupSection gs = (GroupSection)area.getSectionArea();
          // Only areas with content get a null-field summary
          boolean hc2 = (area.hasContent2());
          
          if(hc2)
          {
        	  ReportSummaryManager mgr = ReportSummaryManager.create(area, reportDef);
        	  nullFields.add(mgr);
          }
        }
        }
      }
     }
  }
  /**
   * Returns the running summary built for the given cross-tab, or null.
   */
  public ReportContext findRunningSummary(CrossTabObject xto) {
    int ct = runningSummaries.size();
    for (int i = 0; i < ct; i++) {
      CrystalAssert.assertTrue(runningSummaries.get(i) instanceof ReportContext);
      ReportContext test = (ReportContext)runningSummaries.get(i);
      CrystalAssert.assertTrue(test.getDefinition() != null);
      // Matching uses equals here, while initFromRunningSummary compares cross-tabs by identity.
      if (test.getDefinition().equals(xto))
        return test;
    }
    return null;
  }

  

}
