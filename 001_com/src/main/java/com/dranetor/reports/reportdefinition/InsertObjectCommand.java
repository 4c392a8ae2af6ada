/*
 * Inserts a report object into a section as an undoable command, with each subclass supplying the
 * object through createObject. execute validates the name and asks createObject for the object. It
 * then moves the requested rectangle into the first column of a multi-column section and off
 * negative coordinates, adds the object to the model and records a reference to it. undo finds the
 * object by that reference, saves it into the stream wrapper on the first undo and removes it.
 * redo reloads it from the wrapper and re-adds it at the recorded object number.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class InsertObjectCommand extends ReportCommand
{
    private static String commandName = "InsertObjectCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + InsertObjectCommand.commandName);
    /**
     * The section is kept as an index and resolved through getSection on each execute, undo and
     * redo, so the command holds no Section instance.
     */
    protected final int sectionIndex;
    /**
     * The requested content rectangle; execute may replace it with a shifted copy, and redo reuses
     * that adjusted value.
     */
    protected TwipRect objectRect;
    protected String objectName;
    /**
     * Set once by execute; undo and redo use it to find the inserted object and its object number.
     */
    protected ReportObjectReference objectReference;
    private ReportCommand nextCommand = null;
    /**
     * Holds the serialized object between undo and redo; it is filled on the first undo only,
     * because later undos see isSaved() as true.
     */
    private ReportObjectStreamWrapper streamWrapper = null;
    
    InsertObjectCommand(final ReportDocument doc, final String commandName, final Section section, final TwipRect contentRect) {
        super(doc, commandName);
        this.objectRect = contentRect;
        this.sectionIndex = this.getSectionIndex(section);
        this.streamWrapper = ReportObjectStreamWrapper.create(this.getCommandName());
    }
    
    InsertObjectCommand(final ReportDocument doc, final String commandName, final Section section, final TwipRect twipRect, final String objectName) {
        this(doc, commandName, section, twipRect);
        this.objectName = objectName;
    }
    
    @Override
    protected void cleanup() {
        // After this runs, streamWrapper is null, so the command cannot be undone or redone again.
        this.nextCommand = null;
        this.streamWrapper.clear();
        this.streamWrapper = null;
        super.cleanup();
    }
    
    protected void validateObjectName() {
    	// A null or empty name skips both checks; a name already used in the document is rejected
    	// before its format is checked.
    	if (this.objectName != null && this.objectName.length() > 0) {
    		if (this.getDocument().getObjectByName(this.objectName) != null) {
    			throw new GeneralException("JRC00001199", "", ReportDefinitionResources.getFactory(), "ObjectNameIsDuplicate", this.objectName);
    		}
    		if (!CDObjectWithName.isValidName(this.objectName)) {
    			throw new GeneralException("JRC00001200", "", ReportDefinitionResources.getFactory(), "ObjectNameIsInvalid", this.objectName);
    		}
    	}
    }
    
    @Override
    protected void execute() {
        if (InsertObjectCommand.logger.isEnabled(InsertObjectCommand.logLevel)) {
            CommandLogHelper.logPerform(InsertObjectCommand.logger, InsertObjectCommand.logLevel, InsertObjectCommand.commandName, this, true, this.getDocument());
        }
        
        // Runs before createObject, so a bad name fails before any object is built or the model is
        // changed.
        validateObjectName();
        
        //create the object
        final ReportObject reportObject = this.createObject();
        if (reportObject == null) {
            assert false;
            final String[] array = { this.getCommandName(), (this.objectName != null) ? this.objectName : "" };
            throw new GeneralException("JRC00001201", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", array);
        }
        else {
            final Section section = this.getSection(this.sectionIndex);
            assert section != null;
            //set  location if made in a multicolumn section
            final ReportDefinitionModel model = this.getModel();
            if (section.isMultiColumn()) {
                final MultiColumnInfo columnInfo = model.getMultiColumnInfo();
                final int columnWidth = columnInfo.getDetailWidth();
                final int columnGap = columnInfo.getHorizontalGap();
                int columnOffset;
                // Steps back one column plus gap until the offset lies inside the first column.
                // Example: column width 1000, gap 200 and left 2500 give 2500, 1300, 100, so the
                // shift below is 2400.
                for (columnOffset = this.objectRect.left; columnOffset >= columnWidth; columnOffset -= columnWidth + columnGap) {}
                
                // A left edge that falls inside a gap ends negative, e.g. left 1100 with the
                // values above gives -100; clamping to 0 puts the object at the first column's
                // left edge.
                if (columnOffset < 0) {
                    columnOffset = 0;
                }
                final int shift = this.objectRect.left - columnOffset;
                this.objectRect = new TwipRect(this.objectRect.left - shift, this.objectRect.top, this.objectRect.right - shift, this.objectRect.bottom);
            }

            //shift the rectangle so that the full rectangle, including the border,
			//does not start at a negative position
            TwipRect fullRect = reportObject.getAdornmentProperties().calcFullRect(this.objectRect);
            // Example: if the border makes fullRect.top -30, the content rectangle moves down by
            // 30 and the full rectangle then starts at 0; the left edge is handled the same way
            // below.
            if (fullRect.top < 0) {
                this.objectRect = new TwipRect(this.objectRect.left, this.objectRect.top - fullRect.top, this.objectRect.right, this.objectRect.bottom - fullRect.top);
                fullRect = new TwipRect(fullRect.left, 0, fullRect.right, fullRect.bottom - fullRect.top);
            }
            if (fullRect.left < 0) {
                this.objectRect = new TwipRect(this.objectRect.left - fullRect.left, this.objectRect.top, this.objectRect.right - fullRect.left, this.objectRect.bottom);
                fullRect = new TwipRect(0, fullRect.top, fullRect.right - fullRect.left, fullRect.bottom);
            }
            //add it to the model
            final ReportDefinitionModel targetModel = this.getModel();
            // Passes -1 as the object number, whereas redo passes the number recorded from this
            // insertion.
            targetModel.addObject(reportObject, section, this.objectRect, -1);
            // The name is applied only after the object is in the model; with no name, nothing is
            // set here.
            if (this.objectName != null && this.objectName.length() > 0) {
                targetModel.setObjectName(reportObject, this.objectName);
            }
            // execute is expected to run once per command; the reference taken here is what undo
            // and redo depend on.
            assert this.objectReference == null;
            this.objectReference = this.getReference(reportObject);
            assert this.objectReference != null;
            if (InsertObjectCommand.logger.isEnabled(InsertObjectCommand.logLevel)) {
                CommandLogHelper.logPerform(InsertObjectCommand.logger, InsertObjectCommand.logLevel, InsertObjectCommand.commandName, this, false, this.getDocument());
            }
        }
    }
    
    /**
     * Subclasses build the object and may adjust objectRect first; returning null makes execute
     * throw.
     */
    protected abstract ReportObject createObject();
    
    @Override
    public boolean isUndoable() {
        return true;
    }
    
    @Override
    protected void undo() {
        if (InsertObjectCommand.logger.isEnabled(InsertObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(InsertObjectCommand.logger, InsertObjectCommand.logLevel, InsertObjectCommand.commandName, this, true, this.getDocument());
        }
        // The object is resolved through the stored reference rather than a kept instance, so
        // after a redo it finds the reloaded object.
        final ReportObject reportObject = this.getObject(this.objectReference);
        if (reportObject == null) {
            assert false;
            final String[] array = { this.getCommandName(), this.objectName };
            throw new GeneralException("JRC00001202", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", array);
        }
        else {
            // Saved before removal, because redo can only rebuild the object from the wrapper.
            if (!this.streamWrapper.isSaved()) {
                this.streamWrapper.save(reportObject);
            }
            this.getModel().removeObject(reportObject);
            // A follow-on command, when set, is undone after this object is removed; redo runs the
            // two steps in reverse order.
            if (this.nextCommand != null) {
                this.nextCommand.undo();
            }
            if (InsertObjectCommand.logger.isEnabled(InsertObjectCommand.logLevel)) {
                CommandLogHelper.logUndo(InsertObjectCommand.logger, InsertObjectCommand.logLevel, InsertObjectCommand.commandName, this, false, this.getDocument());
            }
        }
    }
    
    @Override
    protected void redo() {
        if (InsertObjectCommand.logger.isEnabled(InsertObjectCommand.logLevel)) {
            CommandLogHelper.logRedo(InsertObjectCommand.logger, InsertObjectCommand.logLevel, InsertObjectCommand.commandName, this, true, this.getDocument());
        }
        ReportCommand redoneCommand = null;
        if (this.nextCommand != null) {
            // Redone before this object is reloaded, mirroring undo, which undoes it after
            // removal.
            this.nextCommand.redo();
        }
        final Section section = this.getSection(this.sectionIndex);
        assert this.streamWrapper.isSaved();
        final ReportObject reportObject = this.streamWrapper.load(section);
        if (reportObject == null) {
            final String[] array = { this.getCommandName(), this.objectName };
            throw new GeneralException("JRC00001203", "", ReportDefinitionResources.getFactory(), "ReportModificationError2", array);
        }
        assert this.objectName == null || this.objectName.length() == 0 || reportObject.getName().equals(this.objectName);
        final ReportDefinitionModel model = this.getModel();
        assert model != null;
        // Re-adding at the object number recorded by execute lets the existing reference resolve
        // to this new instance, as the next assert checks.
        model.addObject(reportObject, section, this.objectRect, this.objectReference.getObjectNumber());
        assert reportObject == this.getObject(this.objectReference);
        if (InsertObjectCommand.logger.isEnabled(InsertObjectCommand.logLevel)) {
            CommandLogHelper.logRedo(InsertObjectCommand.logger, InsertObjectCommand.logLevel, InsertObjectCommand.commandName, this, false, this.getDocument());
        }
    }
}
