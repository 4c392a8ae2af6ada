package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;
import org.apache.log4j.Logger;

/**
 * A command that inserts report sections.
 */
public class InsertSectionCommand extends ReportCommand3 {

  private static final Logger LOGGER = Logger
      .getLogger(InsertSectionCommand.class.getName());

  /** The index of the area holding the section. */
  protected final int sectionIndex;

  /** <code>true</code> if inserting before the base section */
  protected final boolean before;

  /** <code>position</code> in the ordering */
  protected final int position;

  /**
   * Create a new instance.
   * 
   * @param bg
   *            the report document.
   * @param area
   *            the context
   * @return the command or <code>null</code> on error.
   */
  static public CommandResult create(ReportDocument bg,
      com.dranetor.reports.reportdefinition.ReportAreaContext area, int position) {
    // The explicit test returns null when the check does not stop execution.
    Assertions.check(bg != null && area != null && position >= 0);
    if (bg == null || area == null || position < 0) {
      return null;
    }
    return new InsertSectionCommand(bg, area, position);
  }

  /**
   * Construct a new instance.
   * 
   * @param bg
   *            the report document.
   * @param area
   *            the area context.
   */
  private InsertSectionCommand(ReportDocument bg,
      com.dranetor.reports.reportdefinition.ReportAreaContext area, int position) {
    super(bg, "InsertSectionCommand");

    // Decides whether undo looks up the section in the primary or the secondary list.
    this.before = area.getFormat().isBefore();
    this.position = position;
    // The area is stored as an index and resolved through getSection on each use. It is -1 if the
    // owner is not in the report definition.
    this.sectionIndex = bg.getReportDefinition().indexOf(area.getOwner());
    Assertions.check(this.sectionIndex != -1);
  }

  public void execute() throws ReportCommandException {
    // locate the section
    ReportDocument2 rp = this.getFormatContext();
    com.dranetor.reports.reportdefinition.AreaPair ag = getSection();

    // delegate the work
    Formatting section = ag
        .createSection(before, position);
    Assertions.check(section != null);
    // The section is added before the layout is rebuilt and refreshed, so the new layout includes
    // it.
    rp.addSection(section);
    rp.rebuildLayout();
    rp.refreshAll();

  }

  /**
   * @see com.dranetor.reports.reportdefinition.ReportCommand3#isUndoable()
   */
  public boolean isUndoable() {
    return true;
  }

  /**
   * Undo the command.
   * 
   * @throws ReportCommandException
   *             if an error occurs.
   */
  public void undo() throws ReportCommandException {
    // locate the section
    ReportDocument2 rp = this.getFormatContext();
    com.dranetor.reports.reportdefinition.AreaPair ag = getSection();
    Formatting section = null;
    // Must match the side createSection used: before means primary, otherwise secondary, at the
    // same position.
    if (before) {
      section = ag.getPrimarySectionAt(this.position);
    } else {
      section = ag.getSecondarySectionAt(this.position);
    }
    Assertions.check(section != null);
    // Removed from the document and the layout is refreshed before dispose, so the rebuilt layout
    // no longer holds the section.
    rp.removeSection(section, true);
    rp.rebuildLayout();
    rp.refreshAll();

    section.dispose();

  }

  /**
   * Get the referenced area.
   * 
   * @return the area.
   */
  protected com.dranetor.reports.reportdefinition.AreaPair getSection() {
    Assertions.check(this.sectionIndex != -1);
    ReportDocument2 rp = this.getFormatContext();
    com.dranetor.reports.reportdefinition.AreaPair ag = rp
        .getSectionAt(this.sectionIndex);
    return ag;
  }
}
