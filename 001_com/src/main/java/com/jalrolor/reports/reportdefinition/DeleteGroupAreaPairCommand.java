/*
 * Deletes one group, meaning its group area pair with all its top and bottom sections, as an
 * undoable command built from sub-commands. prepare must run first. It records where the pair sits
 * among the area pairs and prepares a delete-section command for every section. It also serializes
 * the group header and group condition to an in-memory stream and prepares a sort-fields change.
 * redo performs the sort change, the section deletions and a clear of this group's name fields,
 * then removes the pair. undo rebuilds the pair from the stream at its old position and undoes the
 * sub-commands in reverse order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.archive.TslvInputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteGroupAreaPairCommand extends ReportCommand
{
  private static String commandName = "DeleteGroupAreaPairCommand";
  private static Logger log = 
    LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  @Override
  public boolean isUndoable() {
    return true;
  }
  
  ForEachReportObjectMethodProvider collector = new GroupNameFieldCollector();
  
  public static ReportCommand create(ReportDocument theDocument, int inGroupNum) throws InvalidArgumentException
  {
    if (log.isEnabled(logLevel)) {
      Object[] inputParameters = { "groupN=" + inGroupNum };
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, theDocument, inputParameters);
    }
    // Only negative indexes are rejected here; an index past the last group is caught by
    // validateGroupIndex during redo.
    if ((theDocument == null) || (inGroupNum < 0))
    {
      throw new InvalidArgumentException();
    }
    DeleteGroupAreaPairCommand obj = new DeleteGroupAreaPairCommand(theDocument, inGroupNum);
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logCreateCommand(log, logLevel, commandName, obj, false, theDocument, null);
    }
    return obj;
  }
  
  private DeleteGroupAreaPairCommand(ReportDocument theDocument, int inGroupNum)
  {
    super(theDocument, commandName);
    groupIndex = inGroupNum;
  }
  
  /**
   * Indexes run from zero to getGroupCount() - 1; with 3 groups, index 3 throws
   * GroupNotExistError.
   */
  public void validateGroupIndex()
    throws InvalidArgumentException
  {
    if (groupIndex >= getCurrentReportDefinition().getGroupCount())
    {
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "GroupNotExistError", 
        new Integer(groupIndex));
    }
  }
  
  @Override
  protected final void redo()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getReportDocument());
    }
    
    // The index is checked again because the group count may differ from when the command was
    // created. All sub-command fields used below are set in prepare, which must have run.
    validateGroupIndex();
    ReportDefinition report = getCurrentReportDefinition();
    AreaPair.GroupAreaPair areaPair = report.getGroupAreaPair(groupIndex);
    
    // Sort fields are changed before any section is deleted, and undo restores them last.
    sortFieldsCommand.redo();
    
    for (ReportCommand topSectionCommand : (List<ReportCommand>)topSectionCommands) {
      topSectionCommand.redo();
    }
    for (ReportCommand bottomSectionCommand : (List<ReportCommand>)bottomSectionCommands) {
      bottomSectionCommand.redo();
    }
    // The clear command is built and prepared on the first redo only. Later redos reuse it, so the
    // objects collected then are the ones cleared each time.
    if (clearObjectsCommand == null)
    {
      // Collect the group name fields that refer to this group so they are cleared as well
      GroupCollectionState collectionState = new GroupCollectionState();
      collectionState.groupNum = areaPair.getGroupLevel();
      collectionState.objects = new ObjectCollection();
      // The collector returns true for every object, so a false result comes from forEachObject
      // itself and is reported as a modification error naming the group.
      if (!report.forEachObject(collector, collectionState))
      {
        String[] params = { getCommandName(), areaPair.getGroupNameText() };
        throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
      }
      
      clearObjectsCommand = ClearMultipleObjectCommand.create(getReportDocument(), collectionState.objects);
      
      clearObjectsCommand.prepare();
    }
    clearObjectsCommand.redo();
    
    report.removeGroupAreaPair(areaPair);
    report.invalidateLayout();
    
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logPerform(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  protected void prepare()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logSetup(log, logLevel, commandName, this, true, getReportDocument());
    }
    ReportDefinition report = getCurrentReportDefinition();
    AreaPair.GroupAreaPair pair = report.getGroupAreaPair(groupIndex);
    // The pair's position in the full area pair list, not the group index, is stored so undo can
    // reinsert it at the same place.
    savedPosition = report.indexOfAreaPair(pair);
    
    topSectionCommands = new ArrayList();
    // Sections are visited from last to first, so each list holds its commands in reverse section
    // order. With top sections 0, 1, 2 the list is 2, 1, 0, and redo deletes section 2 first.
    for (int i = pair.getTopAreaSize() - 1; i >= 0; i--)
    {
      DeleteSectionCommand command = 
        (DeleteSectionCommand)DeleteSectionCommand.create(
        getReportDocument(), pair.getTopSection(i).getSectionCode());
      
      // Each section command is set to include all objects and is prepared now, while the sections
      // still exist.
      command.setIncludeAllObjects(true);
      command.prepare();
      topSectionCommands.add(command);
    }
    bottomSectionCommands = new ArrayList();
    for (int i = pair.getBottomAreaSize() - 1; i >= 0; i--)
    {
      DeleteSectionCommand command = (DeleteSectionCommand)DeleteSectionCommand.create(
        getReportDocument(), pair.getBottomSection(i).getSectionCode());
      
      command.setIncludeAllObjects(true);
      command.prepare();
      bottomSectionCommands.add(command);
    }
    
    // Save the area pair and its group options so that undo can rebuild them
    RandomAccessMemoryFile tmpStream = 
      new RandomAccessMemoryFile();
    // The header is written before the group condition; undo reads them back in the same order
    // from the same stream.
    TslvOutputRecordArchive oa = new TslvOutputRecordArchive(tmpStream, 1792);
    try
    {
      pair.writeGroupHeader(oa);
      pair.getGroupCondition().saveToOutputArchive(oa);
      
      savedStream = tmpStream.toInputStream();
    }
    catch (IOException e)
    {
      String[] params = { getCommandName(), pair.getGroupNameText() };
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
    }
    finally
    {
      if (oa != null) {
        oa.reset();
      }
      try {
        if (tmpStream != null) {
          tmpStream.close();
        }
      } catch (IOException e) {
        String[] params = { getCommandName(), pair.getGroupNameText() };
        throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
      }
    }
    
    // Drop the sort fields on formulas that depend on this group's options
    List originalSortFields = getCurrentReportDefinition().getGroupSortFields();
    // A copy is filtered so the original list is not changed while it is iterated. Formula sort
    // fields whose dependents include this group's options are dropped.
    List allowedSortFields = new ArrayList(originalSortFields);
    for (SortField sortField : (List<SortField>)originalSortFields)
    {
      FieldDefinition field = sortField.getField();
      if (field.isFormulaField()) {
        if (field.getDependents().contains(pair.getGroupOptions()))
        {
          allowedSortFields.remove(sortField);
        }
      }
    }
    // The command is created from the filtered list and prepared here, so redo only has to perform
    // it.
    sortFieldsCommand = ChangeSortFieldsCommand.create(getReportDocument(), allowedSortFields, 
      ChangeSortFieldsCommand.SortType.GROUP_SORT);
    
    sortFieldsCommand.prepare();
    
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logSetup(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  protected void undo()
    throws CrystalException
  {
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
    }
    ReportDefinition report = getCurrentReportDefinition();
    
    try
    {
      // The stream is rewound so each undo reads the archive from its start; an IOException from
      // reset is caught and ignored.
      savedStream.reset();
    }
    catch (IOException e) {}
    
    TslvInputRecordArchive is = new TslvInputRecordArchive(savedStream, 1792);
    
    AreaPair.GroupAreaPair pair = AreaPair.GroupAreaPair.loadGroupAreaPair(is, report);
    
    // Inserting at savedPosition puts the pair back at its old place in the area pair list.
    report.getAreaPairs().add(savedPosition, pair);
    
    // Renumber the groups that follow the restored one
    int groupCount = report.getGroupCount();
    // Each later group gets its level set from its index: when a group at level 1 of 4 is
    // restored, groups 2 and 3 are set to levels 2 and 3.
    for (int i = pair.getGroupLevel() + 1; i < groupCount; i++) {
      report.getGroupAreaPair(i).setGroupLevel(i);
    }
    GroupSortSpec options = new GroupSortSpec(report);
    // Reads the rest of the archive into a new GroupSortSpec bound to this report and attaches it
    // to the restored pair.
    options.loadFromInputArchive(is, report.getFieldManager());
    pair.setGroupCondition(options);
    
    int q = pair.getGroupLevel();
    // Groups after the restored one are notified with their old number i - 1. For q = 1 of 4
    // groups, groups 2 and 3 receive 1 and 2.
    for (int i = q + 1; i < groupCount; i++) {
      report.getGroupAreaPair(i).notifyDependents(
        ChangeType.GROUPS_CHANGED, 
        new Integer(i - 1));
    }
    // Section deletions are undone in the opposite order to redo: the bottom list from its end,
    // then the top list from its end. With a top list of 2, 1, 0, section 0 is restored first.
    for (int i = bottomSectionCommands.size() - 1; i >= 0; i--)
    {
      ReportCommand command = (ReportCommand)bottomSectionCommands.get(i);
      command.undo();
    }
    for (int i = topSectionCommands.size() - 1; i >= 0; i--)
    {
      ReportCommand command = (ReportCommand)topSectionCommands.get(i);
      command.undo();
    }
    // The clear command is null when redo never ran, and is then skipped.
    if (clearObjectsCommand != null)
    {
      clearObjectsCommand.undo();
    }
    sortFieldsCommand.undo();
    
    getCurrentReportDefinition().invalidateLayout();
    getReportDocument().notifyAllListeners(
      ChangeType.GROUPS_CHANGED, null);
    
    if (log.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  private int groupIndex;
  private int savedPosition;
  private List bottomSectionCommands;
  private List topSectionCommands;
  private ReportCommand clearObjectsCommand;
  private ReportCommand sortFieldsCommand;
  private InputStream savedStream = null;
  
  /**
   * Carries the group level to match and the collection that receives matching field objects
   * during one traversal.
   */
  private static final class GroupCollectionState {
    ObjectCollection objects;
    int groupNum;
    
    private GroupCollectionState() {}
  }
  
  private static final class GroupNameFieldCollector implements ForEachReportObjectMethodProvider {
    private GroupNameFieldCollector() {}
    
    /**
     * Adds field objects whose group name field has the level in state.groupNum, and returns true
     * for every object so the traversal covers the whole report.
     */
    @Override
    public boolean visit(ReportObject theObj, Object inOutState) { CrystalAssert.assertTrue(inOutState instanceof GroupCollectionState);
      DeleteGroupAreaPairCommand.GroupCollectionState state = (DeleteGroupAreaPairCommand.GroupCollectionState)inOutState;
      
      if (theObj.isFieldObject())
      {
        FieldObject fieldObj = (FieldObject)theObj;
        FieldDefinition field = fieldObj.getFieldDefinition();
        if ((field != null) && (field.isGroupField()))
        {
          GroupNameFieldDefinition groupNameField = (GroupNameFieldDefinition)field;
          if ((groupNameField != null) && (groupNameField.getGroupNum() == state.groupNum))
          {
            state.objects.add(fieldObj);
          }
        }
      }
      return true;
    }
  }
}
