/*
 * Creates undoable commands that insert a text object into a report section. The three public
 * factories form a chain. insertText supplies an empty object name to insertNamedText.
 * insertNamedText supplies null content to insertTextWithContent, which builds the command and
 * validates the name. Each factory logs its arguments before the call and the resulting command
 * after it, but only when the logger accepts logLevel. A nested call therefore writes its own
 * entry and exit lines inside the outer ones. When the command runs, the inherited machinery calls
 * createObject, which builds the text object in the section found by its stored index.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertTextObjectCommand extends InsertObjectCommand
{

    public static Command insertText(ReportDocument reportDocument, Section section, TwipRect insertRect)
    {
        if(log.isEnabled(logLevel))
        {
            Object args[] = {
                "section=" + section, "contentRect=" + insertRect
            };
            CommandLogHelper.logCommand(log, logLevel, commandName11, null, true, reportDocument, args);
        }
        // An empty name is passed on as it stands. Its meaning is left to validateObjectName and
        // the inherited naming code.
        Command result = insertNamedText(reportDocument, section, insertRect, "");
        if(log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(log, logLevel, commandName11, result, false, reportDocument, null);
        }
        return result;
    }

    public static Command insertNamedText(ReportDocument reportDocument, Section section, TwipRect insertRect, String objectName)
    {
        if(log.isEnabled(logLevel))
        {
            Object args[] = {
                "section=" + section, "contentRect=" + insertRect, "objectName=" + objectName
            };
            CommandLogHelper.logCommand(log, logLevel, commandName11, null, true, reportDocument, args);
        }
        // Null initial content makes createObject build an empty text object.
        Command result = insertTextWithContent(reportDocument, section, insertRect, objectName, null);
        if(log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(log, logLevel, commandName11, result, false, reportDocument, null);
        }
        return result;
    }

    public static Command insertTextWithContent(ReportDocument reportDocument, Section section, TwipRect insertRect, String objectName, String initialObjectContent)
    {
        if(log.isEnabled(logLevel))
        {
            Object args[] = {
                "section=" + section, "contentRect=" + insertRect, "objectName=" + objectName, "initialText=" + CommandLogHelper.quote(initialObjectContent)
            };
            CommandLogHelper.logCommand(log, logLevel, commandName11, null, true, reportDocument, args);
        }
        // This is checked only when Java assertions are enabled. Otherwise nulls reach the
        // constructor unchecked.
        assert reportDocument != null && section != null && insertRect != null;
        InsertObjectCommand cmd = new InsertTextObjectCommand(reportDocument, section, insertRect, objectName, initialObjectContent);
        // Name validation runs when the command is created, not when it is performed, so a bad
        // name is reported to the caller of the factory.
        cmd.validateObjectName();
        if(log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(log, logLevel, commandName11, cmd, false, reportDocument, null);
        }
        return cmd;
    }

    /**
     * Private, so commands are built only through the factories, which also run name validation.
     */
    private InsertTextObjectCommand(ReportDocument reportDocument, Section section, TwipRect insertRect, String objectName, String initialText)
    {
        super(reportDocument, commandName11, section, insertRect, objectName);
        initialObjectContent = initialText;
    }

    @Override
    protected ReportObject createObject()
    {
        // The section is looked up again by the index the base command stored, rather than through
        // a kept Section reference.
        Section section = getSection(sectionIndex);
        CrystalAssert.ASSERT(section != null);
        Object obj = null;
        TextObject textObject;
        // Both null and "" content lead to the plain create path. For example, content "Total"
        // goes through createText, while "" produces an empty text object.
        if(initialObjectContent != null && initialObjectContent.length() != 0)
            textObject = TextObject.createText(section, initialObjectContent, null, null);
        else
            textObject = TextObject.create((IReportObjectContainer) section);
        return textObject;
    }

    /**
     * Content given at construction. Null or empty means the object is created without text.
     */
    private String initialObjectContent;
    private static Logger log;
    private static String commandName11 = "InsertTextObjectCommand";

    static 
    {
        // The logger name is the shared report-command prefix plus this command's name, so its
        // logging can be configured on its own.
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName11);
    }

}
