/*
 * Places a report object into a section as an undoable command, with the object itself supplied by
 * a subclass through findTarget. execute checks the name, sizes and positions the object, grows
 * the section through a sub-command, adds the object and records a reference to it. undo snapshots
 * and removes the object through that reference, then undoes the sub-command. redo replays the
 * sub-command first and re-adds the snapshot, so redo relies on a prior undo having stored it.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Base class for all commands relating to ReportObject's
 */
public abstract class ReportObjectCommand extends ReportCommand3 {
  
  /**
   * name object
   */
  protected String objectName;

  /**
   * index of parent report section
   */
  protected final int sectionIndex;

  /**
   * bounds of the object
   */
  protected TwipRect position;

  /**
   * unique identifier for report object
   */
  protected com.jalrolor.reports.reportdefinition.ReportObjectReference objectRef;

  /**
   * If a command is required in addition to _this_ command.
   */
  protected CommandResult subCommand = null;

  /**
   * holds the removed object for redo
   */
  protected ObjectSnapshot state = null;  

  ReportObjectCommand(
    ReportDocument report,
    String funcName,
    com.jalrolor.reports.reportdefinition.Section pseudoSection,
    TwipRect newPosition) {
    super(report, funcName);
    position = newPosition;
    // The section is kept as an index and looked up again through getSection in execute and redo.
    sectionIndex = getSectionIndex(pseudoSection);
    // The snapshot starts empty and is filled on the first undo.
    state = ObjectSnapshot.create(getCommandName());
  }

  ReportObjectCommand(
    ReportDocument report,
    String funcName,
    com.jalrolor.reports.reportdefinition.Section pseudoSection,
    TwipRect newPosition,
    String newObjectName) {
    this(report, funcName, pseudoSection, newPosition);
    objectName = newObjectName;
  }

  /**
   * Release the command.
   */
  public void release() {
    // The sub-command and snapshot are dropped before the base release, and state is nulled, so
    // the command is not usable afterwards.
    subCommand = null;
    state.release();
    state = null;
    super.release();
  }
    
  /**
   *  Places the target object in its section.
   */
  public void execute() throws CrystalException {

    // check that object name is not duplicated
    if (objectName != null
      && objectName.length() > 0
      && getReportDefinition().findObjectByName(objectName) != null) {
      // A non-empty name already used by another object in the report aborts the command before
      // anything changes.
      throw new ReportModificationException(
        ReportDefinitionResources.getFactory(),
        "ObjectNameIsDuplicate",
        objectName);
    }

    com.jalrolor.reports.reportdefinition.ReportObject object = this.findTarget();
    Assertions.check(object != null);
    if(object == null) {
      String[] args = {getCommandName(), objectName != null ? objectName : ""};  //$NON-NLS-1$
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args); //$NON-NLS-1$
    }
    // A zero-sized rectangle means the caller gave only a location, so the object's default size
    // is used at that location.
    if( this.position.getSize().equals(TwipSize.ZERO_SIZE) ) {
    	final TwipSize objSize = object.getDefaultSize();
    	this.position = new TwipRect(this.position.getLocation(), objSize);
    }
    final  com.jalrolor.reports.reportdefinition.Section  section = getSection(sectionIndex);
    Assertions.check(section != null);
    
    final com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument1 = this.getDocument();
    if( section.hasMultipleColumns()) {
    	final PageLayout pageLayout = reportDocument1.getPageLayout();
        final int sectionHeight = section.getColumnWidth();
        final int pageSpacing = pageLayout.getHorizontalGap();
        int pageHeight;
        // offset of the left edge within its column
        for (pageHeight = this.position.left; pageHeight >= sectionHeight; pageHeight -= sectionHeight + pageSpacing) {}
        if (pageHeight < 0) {
        	pageHeight = 0;
        }
        final int offSet = this.position.left - pageHeight;
        this.position = 
        	new TwipRect
        			(this.position.left - offSet, 
        			 this.position.top, 
        			 this.position.right - offSet, 
        			 this.position.bottom);
    }
    // If the object's placement pushes the rectangle above the section top, both rectangles move
    // down by that amount. For example, an adjusted top of -100 shifts the position down 100 and
    // sets the adjusted top to 0.
    TwipRect canUsePos = object.getPlacement().adjust(this.position);
    if (canUsePos.top < 0) {
    	position = new TwipRect
    							(position.left, position.top - canUsePos.top, position.right,
                               position.bottom - canUsePos.top);
      canUsePos = new TwipRect
      								(canUsePos.left, 0, canUsePos.right,
                               canUsePos.bottom - canUsePos.top);
    }
    if ( canUsePos.left < 0)
    {
       // Same correction horizontally: a negative adjusted left shifts both rectangles right so
       // the adjusted left becomes 0.
       this.position = new TwipRect( position.left - canUsePos.left,
                                           position.top, position.right - canUsePos.left,
                                           position.bottom);
       canUsePos = new TwipRect( 0, canUsePos.top, canUsePos.right - canUsePos.left,
                                        canUsePos.bottom);
    }

    // By default the needed section height is the bottom of the adjusted rectangle.
    final int deltaY = this.getOffset(object, canUsePos);
    this.subCommand = ChangeSectionHeightCommand.createAndExecute(this.getReportDefinition(), section, deltaY);
     if (this.subCommand != null) {
      this.subCommand.execute();
    }

    final  com.jalrolor.reports.reportdefinition.ReportDefinition report = getDocument();
    // An index of -1 appends the object, and redo later reinserts it at the index kept in the
    // reference.
    report.addObject(object, section, this.position, -1);
    if (objectName != null && objectName.length() > 0) {
      report.setObjectName(object, objectName);
    }
    Assertions.check(objectRef == null);
    // The reference is taken only after the object is added, and undo and redo locate the object
    // through it.
    objectRef = createObjectRef(object);
    Assertions.check(objectRef != null);
    if( object instanceof com.jalrolor.reports.reportdefinition.BlobFieldObject ) {
    	 ((com.jalrolor.reports.reportdefinition.BlobFieldObject)object).applyResize(this.position.getSize(), new TwipRect(0, 0, 0, 0), this.position);
    }
  }

  /**
   * object to add or remove
   */
  protected abstract com.jalrolor.reports.reportdefinition.ReportObject findTarget() throws CrystalException;

  /**
   * displacement value to add to the section height.
   */
  protected int getOffset(final com.jalrolor.reports.reportdefinition.ReportObject obj, final TwipRect pos) {
    return pos.bottom;
  }

  /**
   * Can we undo this command.
   */
  public boolean canUndo() {
    return true;
  }

  /**
   * 	undo this command.
   */
  public void undo() throws CrystalException {
    final com.jalrolor.reports.reportdefinition.ReportObject object = findObject(objectRef);
    Assertions.check(object != null);
    if(object == null) {
      String[] args = {getCommandName(), objectName};
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args); //$NON-NLS-1$
    }
    // Only the first undo stores the snapshot, so later undo and redo cycles reuse the same saved
    // state.
    if (state.hasObject() == false) {
      state.store(object);
    }
    // The object is removed before the sub-command is undone, reversing the order used in execute.
    getDocument().removeObject(object, false);
    if (this.subCommand != null) {
        this.subCommand.undo();
    }
  }

  /**
   * Redo command.
   */
  public void redo() throws CrystalException {

    Object objectDef = null;
    if (this.subCommand != null) {
        // The section height change is redone before the object is restored, matching the order in
        // execute.
        this.subCommand.redo();
    }
    final  com.jalrolor.reports.reportdefinition.Section  section = getSection(sectionIndex);
    Assertions.check(state.hasObject());
    final com.jalrolor.reports.reportdefinition.ReportObject item = state.restore(section);
    if(item == null) {
      String[] args = {getCommandName(), objectName};
      throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args); //$NON-NLS-1$
    }
    Assertions.check(objectName == null
        || objectName.length() == 0
        || item.getName().equals(objectName));
    final  com.jalrolor.reports.reportdefinition.ReportDefinition report = getDocument();
    Assertions.check(report != null);
    Assertions.check(item != null);
    // The second field of the reference puts the object back at its recorded index, and the check
    // that follows confirms the reference finds this same object again.
    report.addObject(item, section, position, objectRef.second);
    Assertions.check(item == this.findObject(objectRef));
  }

} // end class ReportObjectCommand
