package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CommonCommand;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>Internal Only.</b>
*
* <p><font color="#FF0000"><strong>The code and information in this documentation is subject to change
* without notice.</strong></font> </p>
 */
public abstract class ReportCommand extends CommonCommand
{
    /**
     * The document that the command acts on. The report definition is fetched from it on every
     * call, not cached.
     */
    private final ReportDocument reportDocument;


    // trace variables
    protected static final String className = "com.jalrolor.reports.reportdefinition.ReportCommand";
    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand");
    /**
     * The INFO level is shared with subclasses, which check it before building any log output.
     */
    protected static final Level logLevel = Level.INFO;

    /**
     * Protected constructor only.  Clients should call the create
     * method for instances of concrete subclasses.
     */
    protected ReportCommand(ReportDocument reportDocument, String commandName)
    {
        super(commandName);
        this.reportDocument = reportDocument;   
    }


    /**
     * Checks the command's arguments against the document before it runs. The create methods and
     * prepare call it; subclasses with arguments to check override it and call this first. A
     * plain report command has nothing of its own to check.
     */
    public void validate() throws InvalidArgumentException
    {
    }

    /**
     * Get the index for a section in the report.
     * 
     * @param section
     * @return the index
     */
    protected int getSectionIndex(Section section)
    {
        ReportDefinition def = getCurrentReportDefinition();
        int sectionIndex = def.getSectionIndex(section);
        // The section must be in the definition, because -1 would mean it is missing. An assert is
        // used instead of an exception.
        CrystalAssert.assertTrue(sectionIndex != -1);        
        return sectionIndex;
    }

    /**
     * Get the section at the index in the report.
     * 
     * @param sectionIndex
     * @return the section
     */
    protected Section getSection(int sectionIndex)
    {
        // This only catches the not-found marker -1. Other out-of-range indexes are passed
        // straight to the definition.
        CrystalAssert.assertTrue(sectionIndex != -1);
        ReportDefinition def = getCurrentReportDefinition();
        return def.getSection(sectionIndex);
    }

    /**
     * Get the report definition for which the command is being executed.
     * 
     * @return the report definition
     */
    protected ReportDefinition getCurrentReportDefinition()
    {
        // The definition is read each time, so undo and redo always see the document's current
        // definition.
        return reportDocument.getReportDefinition();
    }  

    /**
     * Get the report document for which the command is being executed.
     * 
     * @return The report document
     */
    protected ReportDocument getReportDocument() 
    {
        return this.reportDocument;
    }


    /**
     * Get a reference that may later be used to find the referenced ReportObject.
     * 
     * @param object The ReportObject to get a reference for.
     * @return A reference to the ReportObject suitable for use in undo or redo
     */
    protected ReportObjectReference getReportObjectReference(ReportObject object) 
    {
        CrystalAssert.assertTrue(object != null);
        ReportDefinition def = getCurrentReportDefinition();
        return def.getReportObjectReference(object);
    }

    /**
     * Get the ReportObject associated with a reference.
     * 
     * @param reference the reference
     * @return the object associated with the reference
     */
    protected ReportObject getReportObject(ReportObjectReference reference) 
    {
        ReportDefinition def = getCurrentReportDefinition();
        return def.getReportObject(reference);
    }  


    /**
     * Builds what the command needs before it executes; called by a command's factory. No work by
     * default.
     */
    protected void initialize() {
    }

    @Override
    protected void prepare() throws CrystalException
    {
        super.prepare();
    }

    /**
     * The command manager calls perform once; a report command does its work in redo, so the
     * first run and every later redo take the same path.
     */
    @Override
    protected void perform() throws CrystalException
    {
        redo();
    }

    /**
     * The name the command was created with.
     */
    public String getCommandName()
    {
        return getName();
    }

    /**
     * A report command can run unless a subclass says otherwise.
     */
    public boolean canExecute()
    {
        return true;
    }

    /**
     * Drops what the command holds for undo. The command manager reaches it through dispose when
     * it purges the command.
     */
    protected void release()
    {
    }

    @Override
    protected void dispose()
    {
        release();
    }


    /**
     * Every concrete command must supply redo. The other steps fall back to CommonCommand.
     */
    @Override
    protected abstract void redo() throws CrystalException;

    @Override
    protected void undo() throws CrystalException
    {
        super.undo();
    }

    /**
     * Completes the command after it has run; commands that hold sub-commands pass it on to them.
     * A plain report command has nothing to complete.
     */
    protected void finish() throws CrystalException
    {
    }
}
