/*
 * Clear command for a flash object: it only passes its target, its fixed command name and the
 * adjust-after flag to ClearObjectCommand, which supplies all the behaviour.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

public class ClearFlashObjectCommand extends ClearObjectCommand {

    private static String commandName = "ClearFlashObjectCommand";
    private static Logger logger2 =
                       Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."+
                                        commandName);

    protected ClearFlashObjectCommand(ReportDocument rd, ReportObject obj, boolean adjustObjectsAfter) {
        super(rd, obj, commandName, adjustObjectsAfter);

    }
}
