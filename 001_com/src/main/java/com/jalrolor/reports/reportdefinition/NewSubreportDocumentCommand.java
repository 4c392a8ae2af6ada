/*
 * Builds an undoable command that creates a named subreport document as a child of a report
 * document. The factory rejects a null or read-only parent and a null, empty or already used
 * subreport name. Redo creates a child document with its own storage and gives it the name. Undo
 * removes that child and drops the reference. getSubreportDocument returns the child from the last
 * redo, or null before any redo and after undo.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.Document;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewSubreportDocumentCommand extends ReportCommand {
    private static String commandName = "NewSubreportDocumentCommand";
    private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

    private Document subreportDocument;

    private String reportName;

    public static Command create(ReportDocument reportDocument, String str) throws InvalidArgumentException {
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, reportDocument, null);
        }
        // The read-only test runs only after the document is known to be non-null, because ||
        // stops at the first true operand.
        if (reportDocument == null || reportDocument.getReportDefinition().isReadOnly()) {
            throw new InvalidArgumentException();
        }
        // Name uniqueness is checked only here, at creation; redo does not check the name again.
        if (str == null || str.length() == 0 || reportDocument.findSubreportDocumentByName(str) != null) {
            throw new InvalidArgumentException();
        }
        NewSubreportDocumentCommand newSubreportDocumentCommand = new NewSubreportDocumentCommand(reportDocument, str);
        newSubreportDocumentCommand.validate();
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, newSubreportDocumentCommand, false, reportDocument, null);
        }
        return newSubreportDocumentCommand;
    }

    private NewSubreportDocumentCommand(ReportDocument reportDocument, String str) {
        super(reportDocument, commandName);
        this.reportName = str;
    }

    public void validate() throws InvalidArgumentException {
    }

    @Override
    public void redo() throws CrystalException {
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, true, getReportDocument());
        }
        // Each redo creates a new child, so after an undo and redo getSubreportDocument returns a
        // different object from the one made before.
        this.subreportDocument = getReportDocument().createChildWithStorage();
        ((ReportDocument) this.subreportDocument).setReportName(this.reportName);
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void undo() throws CrystalException {
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
        }
        getReportDocument().removeChild(this.subreportDocument);
        // The reference is cleared so getSubreportDocument no longer returns the child that was
        // just removed.
        this.subreportDocument = null;
        if (log.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    public Document getSubreportDocument() {
        return this.subreportDocument;
    }
}
