/*
 * Deletes one group through a set of child commands and reverses them on undo. It removes the
 * group's header and footer sections, the field objects that show its group name, the group sort
 * fields whose summaries depend on it, and finally the group itself. prepare must run before
 * execute: it records the group's position, builds and prepares the section deletions and the
 * sort-field change, and writes the group and its options to a stream. execute runs the sort
 * change, then the section deletions, then an object clear built on first use, then removes the
 * group. restoreGroup reloads the group from the stream, reinserts it, renumbers the later groups
 * and undoes the children in reverse.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delete group area pair command.
 */
public class DeleteGroupAreaPairCommand extends ReportCommand {
	private static String commandName = "DeleteGroupAreaPairCommand";
	private static Logger log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."
			+ DeleteGroupAreaPairCommand.commandName);

	/**
	 * groupNumber is a zero-based index among the group area pairs. A null report or a negative
	 * index throws IllegalArgumentException, but an index that is too large is not checked here.
	 */
	public static ReportCommand create(ReportDocument report, int groupNumber) {
		if(log.isEnabled(logLevel)) {
			Object[] compositeMessageParameters = new Object[] { "groupN=" + groupNumber };
			CommandLogHelper.logCommand(log, logLevel, commandName, null, true, report, compositeMessageParameters);
		}
		
		if (report == null || groupNumber < 0) {
			throw new IllegalArgumentException();
		}

		DeleteGroupAreaPairCommand command = new DeleteGroupAreaPairCommand(report, groupNumber);
		if(log.isEnabled(logLevel)) {
			CommandLogHelper.logCommand(log, logLevel, commandName, command, false, report, null);
		}
		
		return command;
	}

	/**
	 * groupIndex counts only group pairs. originalGroupIndex is the pair's position in the full
	 * area-pair list, which is where restoreGroup reinserts it.
	 */
	private int groupIndex;
	private int originalGroupIndex;
	private List<DeleteSectionCommand> groupFooterSectionCommands;
	private List<DeleteSectionCommand> groupHeaderSectionCommands;
	private ReportCommand clearObjectsCommand;
	private ReportCommand sortFieldsCommand;

	private DeleteGroupAreaPairCommand(ReportDocument report, int groupNumber) {
		super(report, commandName);
		groupIndex = groupNumber;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	/**
	 * An index equal to or above the number of groups throws GroupNotExistError carrying that
	 * index.
	 */
	private void validateGroupExists() {
		List groupAnchors = ReportHelper.getGroupAreaPairs(getDefinitionModel());
		if (groupIndex >= groupAnchors.size()) {
			throw new GeneralException("JRC00001046", "",
				ReportDefinitionResources.getFactory(),
				"GroupNotExistError", new Integer(groupIndex));
		}
	}

    /**
     * Collects the field objects that show the name of the group being deleted.
     */
	private static final class GroupNameMatcher implements ForEachReportObjectMethodProvider {
		@Override
		public boolean apply(ReportObject obj, Object localData) {
			assert localData instanceof GroupMatchState;
			GroupMatchState state = (GroupMatchState) localData;

			if (obj instanceof FieldObject) {
				FieldObject fieldObj = (FieldObject) obj;
				FieldDefinition field = fieldObj.getFieldDefinition();
				if (field != null && field.isGroupNameField()) {
					int groupIdx = ((GroupNameFieldDefinition)field).getGroupIndex();
					if (groupIdx == state.groupNumber) {
						state.matchedObjects.add(fieldObj);
					}
				}

			}
			// Always continue searching.
			return true;
		}

	}

	/**
	 * Per-search state passed as localData: the group number to match and the list that collects
	 * matches.
	 */
	private static final class GroupMatchState {
		List<ReportObject> matchedObjects;
		int groupNumber;
	}

	/**
	 * The matcher keeps no state of its own, so one instance serves every search.
	 */
	ForEachReportObjectMethodProvider matcherProvider = new GroupNameMatcher();

	@Override
	protected final void execute() {
		if(log.isEnabled(logLevel)) {
	    	CommandLogHelper.logPerform(log, logLevel, commandName, this, true, getDocument());
        }
		validateGroupExists();

		ReportDefinitionModel model = getDefinitionModel();

		// Get the group anchor object.
		AreaPair.GroupAreaPair areaPair = 
			ReportHelper.getGroupAreaPairs(model).get(groupIndex);

		// Steps run in a fixed order: sort fields, header sections, footer sections, object clear,
		// group removal. restoreGroup undoes them in the opposite order.
		sortFieldsCommand.execute();

		// Delete the group header and footer area sections.
		for (ReportCommand command : groupHeaderSectionCommands) {
			command.execute();
		}

		for (ReportCommand command : groupFooterSectionCommands) {
			command.execute();
		}

		// The clear command is built and prepared only on the first execute; later executes reuse
		// it with the objects found that first time.
		if (clearObjectsCommand == null) {
			GroupMatchState match = new GroupMatchState();
			// Matches on the pair's own group index, which is the number that group name fields
			// store.
			match.groupNumber = areaPair.getGroupIndex();
			match.matchedObjects = new ArrayList<ReportObject>();

			// Find all the report objects referencing this group name field.
			if (!model.forEachReportObject(matcherProvider, match)) {
				String[] infoArgs = new String[] { getDescription(),
						areaPair.getGroupTitle() };
				throw new GeneralException("JRC00001047", "",
						ReportDefinitionResources.getFactory(),
						"ReportModificationError2", infoArgs);
			}

			// Now delete all the matched objects.
			clearObjectsCommand = ClearMultipleObjectCommand.create(getDocument(), match.matchedObjects);
			clearObjectsCommand.prepare();
		}
		clearObjectsCommand.execute();

		// Remove the group.
		getDefinitionModel().removeGroupAt(areaPair.getGroupIndex());

		getDefinitionModel().notifyChanged();
		if(log.isEnabled(logLevel)) {
			CommandLogHelper.logPerform(log, logLevel, commandName, this, false, getDocument());
		}
	}

	/**
	 * Set in prepare and read back by restoreGroup.
	 */
	private InputStream savedStream = null;

	@Override
	protected void prepare() {
		if(log.isEnabled(logLevel)) {
        	CommandLogHelper.logSetup(log, logLevel, commandName, this, true, getDocument());
        }

		// Uses the same lookup by groupIndex as execute, so an out-of-range index fails here in
		// the list access.
		final AreaPair.GroupAreaPair groupPair = ReportHelper.getGroupAreaPairs(getDefinitionModel()).get(groupIndex);

		// Save for undo.
		originalGroupIndex = groupPair.indexInDocument();

		// Prepare the deletion of the group header and footer sections.
		groupHeaderSectionCommands = new ArrayList<DeleteSectionCommand>();
		groupFooterSectionCommands = new ArrayList<DeleteSectionCommand>();

		List secs = groupPair.getPrimaryArea().getSections();
		// Sections are taken from last to first. With header sections A and B, the list holds
		// [delete B, delete A]; undo walks it backwards and restores A before B.
		for (int n = secs.size() - 1; n >= 0; n--) {
			Section section = (Section) secs.get(n);
			DeleteSectionCommand command = (DeleteSectionCommand) DeleteSectionCommand.create(getDocument(), section.getSectionCode());
			command.setForceDelete(true);
			command.prepare();
			groupHeaderSectionCommands.add(command);
		}

		secs = groupPair.getSecondaryArea().getSections();
		for (int n = secs.size() - 1; n >= 0; n--) {
			Section section = (Section) secs.get(n);
			DeleteSectionCommand command = (DeleteSectionCommand) DeleteSectionCommand.create(getDocument(), section.getSectionCode());
			command.setForceDelete(true);
			command.prepare();
			groupFooterSectionCommands.add(command);
		}

		// Save the entire group structure.
		savedStream = StoreHelper.toStream(new StoreHelper.StoreDelegate() {
			@Override
			public void writeTo(IOutputArchive archive) throws SaveLoadException {
				groupPair.writeGroup(archive);
				groupPair.getGroupOptions().save(archive);
			}

			@Override
			public CrystalRuntimeException createError() {
		        String[] infoArgs = new String[] { DeleteGroupAreaPairCommand.this.getDescription(), groupPair.getGroupTitle() };
		        throw new GeneralException("JRC00001048", "",ReportDefinitionResources.getFactory(),
					"ReportModificationError2", infoArgs);
			}
		});

		// Build the group sort fields without those that depend on this group.
		List sortFields = getDefinitionModel().getGroupSortFields();
		List newSortFields = new ArrayList(sortFields);
		for (Iterator iter = sortFields.iterator(); iter.hasNext();) {
			SortField sortField = (SortField) iter.next();
			FieldDefinition field = sortField.getField();
			if (field.isSummary()) {
				List groups = field.getGroups();
				if (groups.contains(groupPair.getGroupOptions())) {
					newSortFields.remove(sortField);
				}
			}
		}
		
		// The sort change is built and prepared here, so execute only has to run it.
		sortFieldsCommand = ChangeSortFieldsCommand.create(getDocument(), newSortFields, ChangeSortFieldsCommand.SortType.GROUP);
		sortFieldsCommand.prepare();

		if(log.isEnabled(logLevel)) {
    		CommandLogHelper.logSetup(log, logLevel, commandName, this, false, getDocument());
        }
	}

	@Override
	protected void undo() {
		try {
			restoreGroup();
		} catch (SaveLoadException ex) {
			throw new GeneralException("JRC99999999", "", ex);
		}
	}

	private void restoreGroup() throws SaveLoadException {
		if(log.isEnabled(logLevel)) {
	    	CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getDocument());
        }
		ReportDefinitionModel model = getDefinitionModel();

		try {
			// The stream is rewound so that each undo reads from the start. An IOException from
			// reset is ignored.
			savedStream.reset();
		} catch (IOException ex) {
			// empty
		}

		final TslvInputRecordArchive archive = new TslvInputRecordArchive(savedStream, 3072);

		AreaPair.GroupAreaPair groupPair = AreaPair.GroupAreaPair.loadGroupAreaPair(archive, model);

		// Reinsert the group at its original position.
		model.getAllAreaPairs().add(originalGroupIndex, groupPair);
		List groupAnchors = ReportHelper.getGroupAreaPairs(model);

		// Each group after the restored one gets its position as its index. For example, restoring
		// group 1 among four sets indexes 2 and 3 on the next two pairs.
		for (int n = groupPair.getGroupIndex() + 1, size = groupAnchors.size(); n < size; n++) {
			((AreaPair.GroupAreaPair) groupAnchors.get(n)).setGroupIndex(n);
		}

		// Options are read after the pair, matching the order in which prepare wrote them.
		GroupOptions groupOptions = new GroupOptions(model);
		groupOptions.load(archive, model.getFieldManager());
		groupPair.setGroupOptions(groupOptions);

		// Each later group's dependents are told the change with n-1, the number that group had
		// while the deleted group was absent.
		for (int n = groupPair.getGroupIndex() + 1, max = groupAnchors.size(); n < max; n++) {
			((AreaPair.GroupAreaPair) groupAnchors.get(n)).notifyDependents(ChangeType.changeAreaGroupN, Integer.valueOf(n - 1));
		}

		// Undo the group header and footer area sections.
		for (int n = groupFooterSectionCommands.size() - 1; n >= 0; n--) {
			((ReportCommand) groupFooterSectionCommands.get(n)).undo();
		}

		for (int n = groupHeaderSectionCommands.size() - 1; n >= 0; n--) {
			((ReportCommand) groupHeaderSectionCommands.get(n)).undo();
		}

		// Undo the clear required objects.
		if (clearObjectsCommand != null) {
			clearObjectsCommand.undo();
		}
		// Sort fields are restored last, after the group and its options are back.
		sortFieldsCommand.undo();
		getDefinitionModel().notifyChanged();
		
		if(log.isEnabled(logLevel)) {
	    	CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getDocument());
        }
	}
}
