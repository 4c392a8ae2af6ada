package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command inserts a section into an area.
 */
public class InsertSectionCommand extends ReportCommand {

  private static String commandName = "InsertSectionCommand";
  private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + InsertSectionCommand.commandName);
  /**
   * The area pair is stored by index and looked up again on each run, rather than holding the
   * object itself.
   */
  protected final int areaPairIndex;
  /**
   * true selects the header area of the pair and false the footer, taken from the kind of area
   * given to create.
   */
  protected final boolean useFirstSide;
  protected final int sectionNumber;

  /**
   * Create command:
   * @param doc Report document that will receive the section
   * @param area Area into which the section is inserted
   * @param sectionNumber position where the section is to be inserted.
   * @return Command ready for application
   * @exception java.lang.IllegalArgumentException If sectionNumber is negative or the area is not found
   * Assertions made about parameters:
   *  @assert doc != null
   *  @assert area != null
   */
  public static Command create(final ReportDocument doc, final Area area, final int sectionNumber) {
    if (InsertSectionCommand.logger.isEnabled(InsertSectionCommand.logLevel)) {
      final Object[] argumentsArray = { "area=" + area, "sectionN=" + sectionNumber };
      CommandLogHelper.logCommand(InsertSectionCommand.logger, InsertSectionCommand.logLevel, InsertSectionCommand.commandName, null, true, doc, argumentsArray);
    }
    assert doc != null && area != null;
    // Only negative section numbers are rejected here; an upper bound is left to createSection.
    if (sectionNumber < 0) {
      throw new IllegalArgumentException();
    }
    final int indexOf = doc.getDefinitionModel().getAreaPairs().indexOf(area.getAreaPair());
    if (indexOf == -1) {
      throw new IllegalArgumentException();
    }
    final InsertSectionCommand insertSectionCommand = new InsertSectionCommand(doc, indexOf, area.getAreaCode().isHeader(), sectionNumber);
    if (InsertSectionCommand.logger.isEnabled(InsertSectionCommand.logLevel)) {
      CommandLogHelper.logCommand(InsertSectionCommand.logger, InsertSectionCommand.logLevel, InsertSectionCommand.commandName, insertSectionCommand, false, doc, null);
    }
    return insertSectionCommand;
  }

  /**
   * Constructor for a InsertSectionCommand.
   */
  private InsertSectionCommand(final ReportDocument doc, final int areaPairIndex, final boolean useFirstSide, final int sectionNumber) {
    super(doc, InsertSectionCommand.commandName);
    this.useFirstSide = useFirstSide;
    this.sectionNumber = sectionNumber;
    this.areaPairIndex = areaPairIndex;
  }

  /**
   * Helper Method for getting the area pair at the stored index.
   * @return the area pair at the stored index
   */
  private AreaPair getAreaPair() {
    // A null entry at the stored index is reported as a missing area.
    final AreaPair areaPair = this.getModel().getAreaPairs().get(this.areaPairIndex);
    if (areaPair == null) {
      throw new GeneralException("JRC00001218", "", ReportDefinitionResources.getFactory(), "AreaDoesNotExist", new Integer(this.areaPairIndex));
    }
    return areaPair;
  }

  /**
   * Apply the command:
   *
   * Assertions made: section not null.
   */
  @Override
  protected void perform() {
    if (InsertSectionCommand.logger.isEnabled(InsertSectionCommand.logLevel)) {
      CommandLogHelper.logPerform(InsertSectionCommand.logger, InsertSectionCommand.logLevel, InsertSectionCommand.commandName, this, true, this.getDocument());
    }
    final ReportDefinitionModel model = this.getModel();
    final AreaPair areaPair = this.getAreaPair();
    final Section section = areaPair.createSection(this.useFirstSide, this.sectionNumber);
    assert section != null;
    //insert section
    model.insertSection(section);
    // Listeners are told only after the model has changed, in both perform and undo.
    model.notifySectionsChanged();
    if (InsertSectionCommand.logger.isEnabled(InsertSectionCommand.logLevel)) {
      CommandLogHelper.logPerform(InsertSectionCommand.logger, InsertSectionCommand.logLevel, InsertSectionCommand.commandName, this, false, this.getDocument());
    }
  }

  /**
   * @return true because the operation can be undone.
   */
  @Override
  public boolean isUndoable() {
    return true;
  }

  /**
   * Undo the command:
   *
   * Assertions made: section not null.
   */
  @Override
  protected void undo() {
    if (InsertSectionCommand.logger.isEnabled(InsertSectionCommand.logLevel)) {
      CommandLogHelper.logUndo(InsertSectionCommand.logger, InsertSectionCommand.logLevel, InsertSectionCommand.commandName, this, true, this.getDocument());
    }
    final ReportDefinitionModel model = this.getModel();
    final AreaPair areaPair = this.getAreaPair();
    Section section = null;
    // undo finds the inserted section by the same side and number used in perform, which assumes
    // no other sections have shifted positions in between.
    if (this.useFirstSide) {
      section = areaPair.getPrimaryArea().getSections().get(this.sectionNumber);
    }
    else {
      section = areaPair.getSecondaryArea().getSections().get(this.sectionNumber);
    }
    assert section != null;
    //delete the section
    model.deleteSection(section);
    model.notifySectionsChanged();
    if (InsertSectionCommand.logger.isEnabled(InsertSectionCommand.logLevel)) {
      CommandLogHelper.logUndo(InsertSectionCommand.logger, InsertSectionCommand.logLevel, InsertSectionCommand.commandName, this, false, this.getDocument());
    }
  }

}
