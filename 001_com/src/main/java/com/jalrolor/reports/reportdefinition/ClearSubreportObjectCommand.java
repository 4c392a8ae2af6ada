/*
 * Clears a subreport object together with the state tied to its embedded report: its OLE objects
 * and the parameter links listed on the subreport. The constructor builds both helper commands up
 * front, and prepare, perform, redo, undo and release each drive them alongside the base command.
 * perform clears the OLE objects, then the links, then the object itself. undo runs these steps
 * backwards, reattaching the subreport document after the object is restored and before the links
 * and OLE objects come back.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class ClearSubreportObjectCommand extends ClearObjectCommand
{
    private static String subreportCommandName;
    private static Logger logger5;
    /**
     * Report document of the subreport, taken when the command is built and reattached to the main
     * document on undo.
     */
    private ReportDocument subreportDocument;
    private DeleteSubreportLinksCommand linksCommand;
    private DeleteOleObjectsCommand oleCommand;
    
    protected ClearSubreportObjectCommand(final ReportDocument reportDocument, final SubreportObject subreportObject, final boolean b) throws InvalidArgumentException {
        super(reportDocument, subreportObject, ClearSubreportObjectCommand.subreportCommandName, b);
        this.subreportDocument = null;
        this.linksCommand = null;
        this.oleCommand = null;
        this.subreportDocument = subreportObject.getReportDocument();
        // Both helpers are created here, so they exist from construction until release sets them
        // to null.
        this.oleCommand = DeleteOleObjectsCommand.create(this.subreportDocument);
        this.linksCommand = this.createLinksCommand();
    }
    
    /**
     * Gathers the parameter name of each link on the subreport and builds one command that deletes
     * those links between the main document and the subreport document.
     */
    private DeleteSubreportLinksCommand createLinksCommand() throws InvalidArgumentException {
        final SubreportObject subreportObject = (SubreportObject)this.getReportObject();
        CrystalAssert.assertTrue(subreportObject != null);
        final ParameterLinkObject parameterLinks = subreportObject.getParameterLinks();
        CrystalAssert.assertTrue(parameterLinks != null);
        final ArrayList list = new ArrayList();
        list.clear();
        for (int count = parameterLinks.size(), i = 0; i < count; ++i) {
            final ParameterLinkItem linkAt = parameterLinks.getItem(i);
            CrystalAssert.assertTrue(linkAt != null);
            list.add(linkAt.getParameterName());
        }
        return (DeleteSubreportLinksCommand)DeleteSubreportLinksCommand.create(this.getReportDocument(), list, this.subreportDocument);
    }
    
    @Override
    protected void prepare() throws CrystalException {
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, true, this.getReportDocument());
        }
        // The base prepare runs first and records the object; then the OLE and link commands are
        // prepared.
        super.prepare();
        this.oleCommand.prepare();
        this.linksCommand.prepare();
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    protected void release() {
        // The helpers are released and dropped before the base release.
        this.oleCommand.release();
        this.oleCommand = null;
        this.linksCommand.release();
        this.linksCommand = null;
        super.release();
    }
    
    @Override
    protected void perform() throws CrystalException {
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logPerform(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, true, this.getReportDocument());
        }
        // The OLE objects and links are cleared before the object itself is removed.
        this.oleCommand.perform();
        this.linksCommand.perform();
        super.perform();
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logPerform(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    protected void undo() throws CrystalException {
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, true, this.getReportDocument());
        }
        // The object is restored first and then its report document is reattached; an IOException
        // there makes the undo fail with the command name and the subreport name.
        super.undo();
        try {
            this.getReportDocument().attachSubreportDocument(this.subreportDocument);
        }
        catch (IOException ex) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[] { this.getName(), this.subreportDocument.getReportName() });
        }
        // Links and OLE objects come back last, in reverse of perform.
        this.linksCommand.undo();
        this.oleCommand.undo();
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    protected void redo() throws CrystalException {
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logRedo(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, true, this.getReportDocument());
        }
        // The helpers are redone in the same order that perform uses.
        this.oleCommand.redo();
        this.linksCommand.redo();
        // Redo clears the subreport object again through the base perform.
        super.perform();
        if (ClearSubreportObjectCommand.logger5.isEnabled(ClearSubreportObjectCommand.logLevel)) {
            CommandLogHelper.logRedo(ClearSubreportObjectCommand.logger5, ClearSubreportObjectCommand.logLevel, ClearSubreportObjectCommand.subreportCommandName, this, false, this.getReportDocument());
        }
    }
    
    static {
        ClearSubreportObjectCommand.subreportCommandName = "ClearSubreportObjectCommand";
        ClearSubreportObjectCommand.logger5 = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ClearSubreportObjectCommand.subreportCommandName);
    }
}
