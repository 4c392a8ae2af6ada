/*
 * Creates the command that inserts an UnsupportedReportObject into a report section.
 * insertUnsupportedObject logs its arguments and builds the command through the private
 * constructor. It then validates the object name and logs the result. When the command is
 * performed, createObject resolves the section from the stored index and creates the placeholder
 * object there.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertUnsupportedReportObjectCommand extends InsertObjectCommand
{

    public static Command insertUnsupportedObject(ReportDocument reportDocument, Section section, TwipRect insertRect, String objectName)
    {
        if(log.isEnabled(logLevel))
        {
            Object args[] = {
                "section=" + section, "contentRect=" + insertRect, "objectName=" + objectName
            };
            CommandLogHelper.logCommand(log, logLevel, commandName12, null, true, reportDocument, args);
        }
        // These null checks apply only when Java assertions are enabled.
        assert reportDocument != null && section != null && insertRect != null;
        InsertObjectCommand cmd = new InsertUnsupportedReportObjectCommand(reportDocument, section, insertRect, objectName);
        // A name problem surfaces here, at creation, before the command is ever performed.
        cmd.validateObjectName();
        if(log.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(log, logLevel, commandName12, cmd, false, reportDocument, null);
        }
        return cmd;
    }

    private InsertUnsupportedReportObjectCommand(ReportDocument reportDocument, Section section, TwipRect insertRect, String objectName)
    {
        super(reportDocument, commandName12, section, insertRect, objectName);
    }

    @Override
    protected ReportObject createObject()
    {
        // The section comes from the index recorded by the base command, so it must still resolve
        // when the command runs. CrystalAssert guards the null case.
        Section section = getSection(sectionIndex);
        CrystalAssert.ASSERT(section != null);
        return UnsupportedReportObject.create(section);
    }

    private static Logger log;
    private static String commandName12 = "InsertUnsupportedReportObjectCommand";

    static 
    {
        // The logger is named after the shared command prefix plus this class's name.
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName12);
    }

}
