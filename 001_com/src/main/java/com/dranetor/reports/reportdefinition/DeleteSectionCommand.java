package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command that deletes a section.
 *
 */
public class DeleteSectionCommand extends ReportCommand
{
	/** Logging name of this command. */
	private static String commandName = "DeleteSectionCommand";
	/** Logger being used by this command. */
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

	/** Stream used to store deleted section */
	private InputStream savedSectionStream = null;

	/** Command that clears objects of the deleted section. */
	private ReportCommand clearCommand;

	/** Commands that move drawing objects ending in the deleted section. */
	private List<ReportCommand> movePairCommands;

	/** Used when we want to force deletion of sections out of the original order */
	private boolean forceDelete;

	/**
	 * Create the command
	 *
	 * @param document Document delete the section from
	 * @param sectionCode Section code for section to delete
	 *
	 * @return Command
	 *
	 * @throws GeneralException Thrown if the command cannot be created.
	 */
	public static Command create(ReportDocument document, SectionCode sectionCode)
	{
		if (logger.isEnabled(logLevel))
		{
			Object[] parameters = new Object[] {"sectionCode=" + sectionCode};
			CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, parameters);
		}

		assert document != null;

		DeleteSectionCommand command = new DeleteSectionCommand(document, sectionCode);
		command.validate();

		if (logger.isEnabled(logLevel)) CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, document, null);

		return command;
	}

	/** Section code of section being deleted. */
	SectionCode sectionCode;
	/** True if this is the top section of an area pair, false if this is the bottom. */
	boolean sectionFlag;
	/** Used to store the end sections of the drawing objects in the section being deleted. */
	List<ReportObjectReference> objectReferences;
	/** Streams of stored report objects. */
	List<ReportObjectStreamWrapper> objectStreams;
	/**
	 * Index of area pair in list that contains section being deleted.
	 */
	int sectionIndex;

	/**
	 * Create the command.
	 *
	 * @param document Document delete the section from
	 * @param sectionCode Section code for section to delete
	 */
	private DeleteSectionCommand(ReportDocument document, SectionCode sectionCode)
	{
		super(document, commandName);

		Section section = document.getDefinitionModel().getSection(sectionCode);
		List pairs = document.getDefinitionModel().getAreaPairs();
		// Remember the index of the area pair containing the section.
		sectionIndex = (section == null) ? -1 : pairs.indexOf(section.getAreaPair());
		this.sectionCode = sectionCode;
		// The top/bottom flag and the area pair index are all that undo uses to find the area to
		// reload into. The index holds only while the list of area pairs keeps its order.
		sectionFlag = (section != null) && section.isHeaderSection();

		movePairCommands = new ArrayList<>();
	}

	/**
	 * Set a flag which is used to delete non-last sections of an area.
	 *
	 * @param val If true, deletion does not check if it is last element in area
	 */
	void setForceDelete(boolean val)
	{
		forceDelete = val;
	}

	/**
	 * Make sure delete is valid, and throw error if not.
	 */
	private void validate()
	{
		// Get the section
		if (getReportDefinitionModel().getSection(sectionCode) == null)
		{
			throw new GeneralException("JRC00001059", "", ReportDefinitionResources.getFactory(),
									   "SectionCannotBeDeleted", sectionCode.toString());
		}
	}

	/**
	 * Perform the command.
	 *
	 * @throws GeneralException Thrown if the perform is invalid.
	 */
	@Override
	protected void execute()
	{
		if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());

		final Section sectionToDelete = getDocument().getDefinitionModel().getSection(sectionCode);
		if (sectionToDelete == null)
		{
			throw new GeneralException("JRC00001060", "", ReportDefinitionResources.getFactory(),
									   "SectionCannotBeDeleted", null);
		}

		// Do not delete section unless there are others in that area
		if ((sectionToDelete.getArea().getSections().size() == 1) && (!forceDelete))
		{
			// The last section of an area is kept unless forceDelete is set.
			String[] supplements = new String[] { sectionToDelete.getName() };
			throw new GeneralException("JRC00001061", "", ReportDefinitionResources.getFactory(),
									   "SectionCannotBeDeleted", supplements);
		}

		// Get a list of objects which need clearing.
		List objectsToClear = new ArrayList();
		List objects = sectionToDelete.getReportObjects();
		for (Iterator iterator = objects.iterator(); iterator.hasNext();)
		{
			ReportObject reportObject = (ReportObject)iterator.next();

			// Add subreport, grid and field objects to the list.
			if ((reportObject instanceof SubreportObject) ||
				(reportObject instanceof GridObject) ||
				(reportObject instanceof FieldObject))
			{
				objectsToClear.add(reportObject);
			}
		}

		// Clear the objects with a separate command
		if (objectsToClear.size() > 0)
		{
			// Subreport, grid and field objects are cleared through their own command so that undo
			// can bring them back.
			clearCommand = ClearMultipleObjectCommand.create(getDocument(), objectsToClear);
			clearCommand.prepare();
			clearCommand.execute();
		}

		// We need to save the entire section in a stream.
		savedSectionStream = StoreHelper.toStream(new StoreHelper.StoreDelegate()
		{
			@Override
			public void writeTo(IOutputArchive rec) throws SaveLoadException
			{
				// The section is stored after the clearing, so the stream lacks the cleared
				// objects; clearCommand.undo restores them.
				sectionToDelete.saveToArchive(rec);
			}

			@Override
			public CrystalRuntimeException createError()
			{
				return new CrystalRuntimeException("JRC00001062", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[] { DeleteSectionCommand.this.getCommandName(), sectionToDelete.getName()});
			}
		});

		ReportDefinitionModel model = getReportDefinitionModel();

		// Store the end sections of the drawing objects so that they can be
		// restored later
		objectReferences = new ArrayList<>();
		for (ReportObject reportObject : sectionToDelete.getReportObjects())
		{
			if (reportObject instanceof DrawingObject)
			{
				// This records the index of the section each drawing object ends in, so undo can
				// reattach it.
				int sectionIndex = getSectionIndex(((DrawingObject)reportObject).getEndSection());
				ReportObjectReference reference = new ReportObjectReference();
				reference.sectionNumber = sectionIndex;
				objectReferences.add(reference);
			}
		}

		// Detach all drawing objects.
		movePairCommands.clear();
		List<DrawingObject> drawingObjects = model.getDrawingObjectsEndingIn(sectionToDelete);
		List areas = model.getSections();
		for (DrawingObject drawingObject : drawingObjects)
		{
			// Drawing objects that end in the deleted section must get a new end section before
			// the section is removed.
			Section owningSection = drawingObject.getSection();
			int owningSectionIndex = getSectionIndex(owningSection);

			// Get points to restore later
			int sectionIndex = getSectionIndex(sectionToDelete);
			TwipPoint bboxTopLeft = drawingObject.getPosition();
			TwipPoint bboxBottomRight = drawingObject.getEndPoint();

			// If the object starts in an earlier section, move its end into the section before the deleted one.
			Section newOwningSection = null;
			if ((sectionIndex - 1) >= 0)
			{
				newOwningSection = (Section)areas.get(sectionIndex - 1);
			}

			// Objects owned more than one section earlier are moved with a reversible
			// MoveObjectCommand. Their new top-left takes its x from the old bottom-right and its
			// y from the height of the preceding section, for example 720 when that section is 720
			// twips high.
			if ((owningSectionIndex < sectionIndex - 1) && (newOwningSection != null))
			{
				TwipPoint newBoundingBoxTopLeft = new TwipPoint(bboxBottomRight.x,
																newOwningSection.getHeight());

				// This command will be used to move the object.
				ReportCommand moveObjectCommand = MoveObjectCommand.create(getDocument(),
																						   drawingObject,
																						   owningSection,
																						   bboxTopLeft,
																						   newOwningSection,
																						   newBoundingBoxTopLeft);
				// Each move is prepared here, but all moves run only after the loop, so every
				// position is computed before anything moves.
				moveObjectCommand.prepare();
				movePairCommands.add(moveObjectCommand);
			}
			else
			{
				// Perform low level move.
				drawingObject.setEndSection(newOwningSection);
			}
		}
		for (ReportCommand command : movePairCommands)
		{
			command.execute();
		}

		// Remove the section from the model.
		model.removeSection(sectionToDelete);

		// Update the field manager after the removal: the definition builds its fields in use first
		// (and does nothing while its structure is changing, when that set is still empty).
		getReportDefinition().updateFieldsInUse();

		// Clear the persistent data
		DocumentSummaryInfo summaryInfo = getDocument().getSummaryInfo();
		if (summaryInfo != null)
		{
			// The saved thumbnail is cleared because it no longer matches the changed report.
			summaryInfo.setThumbnail(null);
		}

		if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
	}

	/**
	 * This method restores the deleted section from the saved stream, together
	 * with its objects.
	 *
	 * @throws GeneralException Thrown if command cannot be undone.
	 */
	@Override
	protected void undo()
	{
		if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());

		ReportDefinitionModel model = getReportDefinitionModel();

		// Restore the saved section into the report
		AreaPair areaPair = getAreaPair();
		TslvInputRecordArchive archive = new TslvInputRecordArchive(savedSectionStream, 3072);
		Section restoredSection = null;
		try
		{
			// The section is reloaded into the top or the bottom area of the pair according to
			// sectionFlag.
			restoredSection = Section.loadSection(archive,
											   getReportDefinitionModel(),
											   sectionFlag ? areaPair.getPrimaryArea() : areaPair.getSecondaryArea());
		}
		catch (SaveLoadException e)
		{
			throw new GeneralException("JRC99999999", "", e);
		}

		// The section must be back in the model before the moves are reversed, since they move
		// objects back into it.
		model.addSection(restoredSection);

		for (ReportCommand command : movePairCommands)
		{
			command.undo();
		}

		// Restore the end section of each drawing object from the stored references.
		List objectList = restoredSection.getReportObjects();
		List areaList = model.getSections();
		int referenceIndex = 0;
		for (int objectCounter = 0; objectCounter < objectList.size(); objectCounter++)
		{
			ReportObject reportObject = (ReportObject)objectList.get(objectCounter);
			if (reportObject instanceof DrawingObject)
			{
				// Get the stored end section for the drawing object
				Section owningSection = (Section)areaList.get(objectReferences.get(referenceIndex++).getSectionNumber());

				((DrawingObject)reportObject).setEndSection(owningSection);
			}
		}

		// Undo clearing after everything else has been undone.
		if (clearCommand != null)
		{
			// Clearing is undone last, so the restored objects go into the rebuilt section.
			clearCommand.undo();
		}

		restoredSection.refresh();
		if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
	}

	/**
	 * @throws GeneralException Thrown if command cannot be redone.
	 */
	@Override
	protected void prepareAndExecute()
	{
		if (logger.isEnabled(logLevel)) CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getDocument());

		// Clear the objects of the section before executing.
		if (clearCommand != null)
		{
			// On replay, the clear runs before execute so that the section is stored without those
			// objects, as it was the first time.
			clearCommand.prepareAndExecute();
		}

		execute();

		if (logger.isEnabled(logLevel)) CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getDocument());
	}

	/**
	 * Indicates if the command can be undone.
	 *
	 * @return true if the command can be undone, false otherwise.
	 */
	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * Method that returns pair that contains section pair being deleted.
	 *
	 * @return Pair that contains the section that is about to be deleted.
	 */
	protected AreaPair getAreaPair()
	{
		List areaPairs = getReportDefinitionModel().getAreaPairs();
		// sectionIndex was taken at construction, so it assumes the list of area pairs has kept
		// its order.
		return (AreaPair)areaPairs.get(sectionIndex);
	}
}
