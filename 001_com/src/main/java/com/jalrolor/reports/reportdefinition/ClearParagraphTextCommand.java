/*
 * Aggregatable command that clears one paragraph of a text object, chosen by index. The index is
 * checked against the text object when the command is created, again in prepareChange, and again
 * on every redo. redo resets the paragraph; undo is inherited from the base text-change command.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class ClearParagraphTextCommand extends ChangeTextObjectCommand
{
    private static String commandName;
    private static Logger logger;
    /**
     * Index of the paragraph to clear; createCommand rejects negative values, and validate checks
     * the index against the text object.
     */
    private int paragraphIndex;
    
    /**
     * Rejects a null document, a null text object or a negative index with
     * InvalidArgumentException. It then validates the new command before returning it, so an index
     * the validator refuses also fails here.
     */
    public static AggregatableChangeObjectCommand createCommand(final ReportDocument reportDocument, final TextObject textObject, final int n, final boolean b) throws CrystalException {
        if (ClearParagraphTextCommand.logger.isEnabled(ClearParagraphTextCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(ClearParagraphTextCommand.logger, ClearParagraphTextCommand.logLevel, ClearParagraphTextCommand.commandName, null, true, reportDocument, new Object[] { "textObject=" + textObject, "paragraphIndex=" + n });
        }
        if (reportDocument == null || textObject == null || n < 0) {
            throw new InvalidArgumentException();
        }
        final ClearParagraphTextCommand clearParagraphTextCommand = new ClearParagraphTextCommand(reportDocument, textObject, n, b);
        clearParagraphTextCommand.validate();
        if (ClearParagraphTextCommand.logger.isEnabled(ClearParagraphTextCommand.logLevel)) {
            CommandLogHelper.logCreateCommand(ClearParagraphTextCommand.logger, ClearParagraphTextCommand.logLevel, ClearParagraphTextCommand.commandName, clearParagraphTextCommand, false, reportDocument, null);
        }
        return clearParagraphTextCommand;
    }
    
    private ClearParagraphTextCommand(final ReportDocument reportDocument, final TextObject textObject, final int paragraphIndex, final boolean b) {
        super(reportDocument, ClearParagraphTextCommand.commandName, textObject, b);
        this.paragraphIndex = paragraphIndex;
    }
    
    @Override
    public void validate() throws InvalidArgumentException {
        super.validate();
        ChangeTextObjectCommand.Validator.validateParagraphNumber(this.paragraphIndex, (TextObject)this.getReportObject());
    }
    
    @Override
    void prepareChange() throws CrystalException {
        // Setup logging starts here and ends in prepareAggregate, so the two calls bracket one
        // setup.
        if (ClearParagraphTextCommand.logger.isEnabled(ClearParagraphTextCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearParagraphTextCommand.logger, ClearParagraphTextCommand.logLevel, ClearParagraphTextCommand.commandName, this, true, this.getReportDocument());
        }
        // Validates again before the base prepares the change.
        this.validate();
        super.prepareChange();
    }
    
    @Override
    void prepareAggregate() throws CrystalException {
        super.prepareAggregate();
        if (ClearParagraphTextCommand.logger.isEnabled(ClearParagraphTextCommand.logLevel)) {
            CommandLogHelper.logSetup(ClearParagraphTextCommand.logger, ClearParagraphTextCommand.logLevel, ClearParagraphTextCommand.commandName, this, false, this.getReportDocument());
        }
    }
    
    @Override
    protected void redo() throws CrystalException {
        if (ClearParagraphTextCommand.logger.isEnabled(ClearParagraphTextCommand.logLevel)) {
            CommandLogHelper.logRedo(ClearParagraphTextCommand.logger, ClearParagraphTextCommand.logLevel, ClearParagraphTextCommand.commandName, this, true, this.getReportDocument());
        }
        // Checked again on each redo, so an index that no longer fits the text fails before the
        // reset.
        this.validate();
        ((TextObject)this.getReportObject()).resetParagraph(this.paragraphIndex);
        if (ClearParagraphTextCommand.logger.isEnabled(ClearParagraphTextCommand.logLevel)) {
            CommandLogHelper.logRedo(ClearParagraphTextCommand.logger, ClearParagraphTextCommand.logLevel, ClearParagraphTextCommand.commandName, this, false, this.getReportDocument());
        }
    }
    
    static {
        ClearParagraphTextCommand.commandName = "ClearParagraphTextCommand";
        ClearParagraphTextCommand.logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ClearParagraphTextCommand.commandName);
    }
}
