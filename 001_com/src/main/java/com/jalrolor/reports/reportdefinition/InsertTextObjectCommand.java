package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The <b>InsertTextObjectCommand</b> class represents the insertion of a  text object. 
 * 
 */
public class InsertTextObjectCommand extends InsertObjectCommand
{
    /**
     * the command name
     */
    private static String commandName = "InsertTextObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + InsertTextObjectCommand.commandName);

    private String initialText;

    /**
     * Create an <b>InsertTextObjectCommand</b> object with an empty object name.
     * @param aReportDocument Indicates the <b>ReportDocument</b> object using this command.
     * @param aSection Section into which to insert the object.
     * @param contentRect bounding rectangle of the object
     *
     * @exception InvalidArgumentException if an argument is null
     *
     * @return An instance the created <code>InsertTextObjectCommand</code>.
     */
    public static Command createUnnamed(ReportDocument aReportDocument, Section aSection, TwipRect contentRect) throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[] { "section=" + aSection, "contentRect=" + contentRect };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, aReportDocument, args);
        }
        // An unnamed object is created with an empty name, not a null one.
        Command cmd = create(aReportDocument, aSection, contentRect, "");
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, aReportDocument, null);
        }
        return cmd;
    }

    /**
     * Create an <b>InsertTextObjectCommand</b> object without initial text.
     *
     * @param aReportDocument Indicates the <b>ReportDocument</b> object using this command.
     * @param aSection Section into which to insert the object.
     * @param contentRect bounding rectangle of the object
     * @param objectName Name of the object being inserted.
     * @exception InvalidArgumentException if an argument is null
     *
     * @return An instance the created <code>InsertTextObjectCommand</code>.
     */
    public static Command create(ReportDocument aReportDocument, Section aSection, TwipRect contentRect, String objectName) throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[] { "section=" + aSection, "contentRect=" + contentRect, "objectName=" + objectName };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, aReportDocument, args);
        }
        // A null initial text gives the same result as an empty one; see createReportObject.
        Command cmd = createWithText(aReportDocument, aSection, contentRect, objectName, null);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, aReportDocument, null);
        }
        return cmd;
    }

    /**
     * Create an <b>InsertTextObjectCommand</b> object.
     *
     * @param aReportDocument Indicates the <b>ReportDocument</b> object using this command.
     * @param aSection Section into which to insert the object.
     * @param contentRect bounding rectangle of the object
     * @param objectName Name of the object being inserted.
     * @param initialText The initial text.
     * @return An instance the created <code>InsertTextObjectCommand</code>.
     */
    public static Command createWithText(ReportDocument aReportDocument, Section aSection, TwipRect contentRect, String objectName, String initialText) throws InvalidArgumentException
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[] { "section=" + aSection, "contentRect=" + contentRect, "objectName=" + objectName, "initialText=" + CommandLogHelper.quote(initialText) };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, aReportDocument, args);
        }
        // The assertion reports the bad arguments in checked builds, and the explicit check below
        // still throws when assertions are off.
        CrystalAssert.assertTrue(aReportDocument != null && aSection != null && contentRect != null);
        if (aReportDocument == null || aSection == null || contentRect == null)
        {
            throw new InvalidArgumentException();
        }
        InsertObjectCommand cmd = new InsertTextObjectCommand(aReportDocument, aSection, contentRect, objectName, initialText);
        // Insertion is validated at creation, so an invalid command is never returned.
        cmd.validateName();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, aReportDocument, null);
        }
        return cmd;
    }

    /**
     * The InsertTextObjectCommand constructor
     */
    private InsertTextObjectCommand(ReportDocument aReportDocument, Section aSection, TwipRect contentRect, String objectName, String initialText)
    {
        super(aReportDocument, commandName, aSection, contentRect, objectName);
        this.initialText = initialText;
    }

    /**
     * This method creates Text Object
     * 
     * @return the new text object
     */
    @Override
    protected ReportObject createObject() throws CrystalException
    {
        // The section is found again by its index instead of being held as a reference.
        Section sec = getSection(sectionIndex);
        CrystalAssert.assertTrue(sec != null);
        TextObject textobj = null;
        // Both null and empty text take the plain create path; only non-empty text goes through
        // createWithText.
        if (this.initialText != null && this.initialText.length() != 0)
        {
            textobj = TextObject.createTextObjectWithFont(sec, this.initialText, null, null);
        }
        else
        {
            textobj = TextObject.createEmptyTextObject((IReportObjectContainer)sec);
        }
        return textobj;
    }
}
