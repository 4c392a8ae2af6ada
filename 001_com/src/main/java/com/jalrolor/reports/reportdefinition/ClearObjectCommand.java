/*
 * Undoable command that removes a single report object from its section. createCommandAdjusting
 * chooses the subclass by the object's runtime type, and a command then runs prepare, perform, and
 * later undo or redo. prepare records the object's bounds and, for an object that is not drawn,
 * builds a nested command for its field heading. perform stores a snapshot of the object through a
 * stream wrapper before removing it. undo reloads the object from that snapshot, adds it back at
 * the saved bounds and object number, and then restores the field heading.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class ClearObjectCommand extends ChangeObjectCommand
{
    private static String commandName;
    private static Logger logger;
    /**
     * Bounds captured in prepare, which undo uses to put the object back where it was.
     */
    protected TwipRect bounds;
    /**
     * Within this class it is only passed on to the field heading command.
     */
    protected boolean adjustObjectsAfter;
    private boolean ready;
    /**
     * Becomes false when the snapshot cannot be written; isUndoable reports it.
     */
    private boolean canUndo;
    /**
     * Nested clear command for the field heading of an object that is not drawn; null when there
     * is none.
     */
    private ReportCommand fieldHeadingCommand;
    /**
     * Holds the serialized copy of the object that undo loads it back from; initStreamWrapper
     * creates it once per command.
     */
    private ReportObjectStreamWrapper streamWrapper;
    
    /**
     * Same as createCommandAdjusting with adjustObjectsAfter set to false.
     */
    public static ReportCommand createCommand(final ReportDocument reportDocument, final ReportObject reportObject) throws InvalidArgumentException {
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, null, true, reportDocument, new Object[] { "reportObject=" + reportObject });
        }
        final ReportCommand command = createCommandAdjusting(reportDocument, reportObject, false);
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, command, false, reportDocument, null);
        }
        return command;
    }
    
    public static ReportCommand createCommandAdjusting(final ReportDocument reportDocument, final ReportObject reportObject, final boolean b) throws InvalidArgumentException {
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, null, true, reportDocument, new Object[] { "reportObject=" + reportObject, "adjustObjectsAfter=" + b });
        }
        // A null document or null object ends in InvalidArgumentException after the assert.
        CrystalAssert.assertTrue(reportDocument != null && reportObject != null);
        if (reportDocument == null || reportObject == null) {
            throw new InvalidArgumentException();
        }
        final Object unused = null;
        ClearObjectCommand command;
        // GridObject is tested before AnalysisObject, so a grid gets ClearGridObjectCommand even
        // if it would also pass a later test; anything that matches none of the tests gets the
        // plain command.
        if (reportObject instanceof GridObject) {
            command = new ClearGridObjectCommand(reportDocument, (GridObject)reportObject, b);
        }
        else if (reportObject instanceof AnalysisObject) {
            command = new ClearAnalysisObjectCommand(reportDocument, (AnalysisObject)reportObject, b);
        }
        else if (reportObject instanceof SubreportObject) {
            command = new ClearSubreportObjectCommand(reportDocument, (SubreportObject)reportObject, b);
        }
        else {
            command = new ClearObjectCommand(reportDocument, reportObject, b);
        }
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, command, false, reportDocument, null);
        }
        return command;
    }
    
    private ClearObjectCommand(final ReportDocument reportDocument, final ReportObject reportObject, final boolean adjustObjectsAfter) {
        this(reportDocument, reportObject, ClearObjectCommand.commandName, adjustObjectsAfter);
    }
    
    protected ClearObjectCommand(final ReportDocument reportDocument, final ReportObject reportObject, final String s, final boolean adjustObjectsAfter) {
        super(reportDocument, s, reportObject);
        this.adjustObjectsAfter = false;
        this.ready = false;
        this.canUndo = true;
        this.fieldHeadingCommand = null;
        this.streamWrapper = null;
        this.adjustObjectsAfter = adjustObjectsAfter;
    }
    
    @Override
    protected void release() {
        if (this.fieldHeadingCommand != null) {
            this.fieldHeadingCommand.release();
        }
        this.fieldHeadingCommand = null;
        super.release();
    }
    
    @Override
    protected void prepare() throws CrystalException {
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, this, true, this.getReportDocument());
        }
        // The base prepare runs first, and then the object must still be found.
        super.prepare();
        final ReportObject findObject = this.getReportObject();
        CrystalAssert.assertTrue(findObject != null);
        if (findObject == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", new String[] { this.getName() });
        }
        this.initStreamWrapper();
        // Only an object that is not drawn gets a field heading command; the heading is looked up
        // by the object's name, created with the same adjust flag and prepared now.
        if (!findObject.isDrawn()) {
            final FieldHeadingObject fieldHeading = this.getCurrentReportDefinition().getFieldHeadingObject(findObject.getName());
            if (fieldHeading != null) {
                this.fieldHeadingCommand = createCommandAdjusting(this.getReportDocument(), fieldHeading, this.adjustObjectsAfter);
                CrystalAssert.assertTrue(this.fieldHeadingCommand != null);
            }
            if (this.fieldHeadingCommand != null) {
                this.fieldHeadingCommand.prepare();
            }
        }
        this.bounds = findObject.getBounds();
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, this, false, this.getReportDocument());
        }
    }
    
    protected void initStreamWrapper() {
        // Meant to be called once per command; a second call trips the assert and keeps the first
        // wrapper, which is keyed by the command's name.
        CrystalAssert.assertTrue(this.streamWrapper == null);
        if (this.streamWrapper == null) {
            this.streamWrapper = ReportObjectStreamWrapper.create(this.getName());
        }
    }
    
    @Override
    protected void perform() throws CrystalException {
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logPerform(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, this, true, this.getReportDocument());
        }
        final ReportObject findObject = this.getReportObject();
        if (findObject == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", new String[] { this.getName() });
        }
        // Order: snapshot the object, clear its field heading, run afterApply, then remove the
        // object.
        this.applyToObject(findObject);
        if (this.fieldHeadingCommand != null) {
            this.fieldHeadingCommand.perform();
        }
        this.afterApply(findObject);
        this.getCurrentReportDefinition().removeReportObject(findObject, false);
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logPerform(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, this, false, this.getReportDocument());
        }
    }
    
    /**
     * Clears the object again; the snapshot taken by the first perform is kept for undo.
     */
    @Override
    protected void redo() throws CrystalException {
        this.perform();
    }
    
    protected void applyToObject(final ReportObject reportObject) throws CrystalException {
        // The snapshot is written only if none exists, so a redo through perform keeps the first
        // copy. If the object cannot be serialized, the error is logged, undo is disabled, and the
        // clear still goes ahead.
        if (!this.streamWrapper.isSaved()) {
            try {
                this.streamWrapper.saveObject(reportObject);
            }
            catch (NotImplementedException ex) {
                ExceptionLogger.logError(ex);
                this.canUndo = false;
            }
        }
    }
    
    @Override
    public boolean isUndoable() {
        return this.canUndo;
    }
    
    @Override
    protected void undo() throws CrystalException {
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, this, true, this.getReportDocument());
        }
        // Undo is only valid when perform could take the object's snapshot.
        CrystalAssert.assertTrue(this.canUndo);
        final Section section = this.getSection(this.objectReference.getSectionNumber());
        // The object is rebuilt from the snapshot in its saved section and added back at the saved
        // bounds and object number; the assert expects it to be the object this command refers to.
        final ReportObject objectInSection = this.findObjectInSection(section);
        this.getCurrentReportDefinition().addReportObject(objectInSection, section, this.bounds, this.objectReference.getObjectNumber());
        CrystalAssert.assertTrue(objectInSection == this.getReportObject());
        // The field heading is restored after the object, the reverse of perform.
        if (this.fieldHeadingCommand != null) {
            this.fieldHeadingCommand.undo();
        }
        this.afterApply(objectInSection);
        if (ClearObjectCommand.logger.isEnabled(ClearObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearObjectCommand.logger, ClearObjectCommand.logLevel, ClearObjectCommand.commandName, this, false, this.getReportDocument());
        }
    }
    
    /**
     * Runs after the object has been cleared or put back; subclasses that keep dependent objects in
     * step (analysis objects, grids) override it. A plain object needs nothing more.
     */
    protected void afterApply(final ReportObject reportObject) throws CrystalException {
    }
    
    protected ReportObject findObjectInSection(final Section section) throws CrystalException {
        // Needs a saved snapshot, so it is only valid after perform has run.
        CrystalAssert.assertTrue(this.streamWrapper.isSaved());
        return this.streamWrapper.loadObject(section);
    }
    
    static {
        ClearObjectCommand.commandName = "ClearObjectCommand";
        ClearObjectCommand.logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ClearObjectCommand.commandName);
    }
}
