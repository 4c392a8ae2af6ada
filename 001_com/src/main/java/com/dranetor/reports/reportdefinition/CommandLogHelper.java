/*
 * Builds one-line trace messages for report commands. The logCommand, logSetup, logPerform,
 * logUndo and logRedo methods each join an Enter or Exit prefix to a phase suffix such as "
 * setup", then hand that label to writeLog. writeLog returns early when the logger is null or the
 * level is disabled; otherwise it writes the command name, the command's hash code, the label, the
 * document and each argument. bitSetToString, collectionToString and quote format values that
 * callers may pass as arguments.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class CommandLogHelper
{
    // Constants:
    protected static final String ENTER_TEXT = "Enter";
    protected static final String EXIT_TEXT = "Exit";
    protected static final String CREATE_TEXT = " CreateCommand";
    protected static final String PERFORM_TEXT = " perform";
    protected static final String REDO_TEXT = " redo";
    protected static final String SETUP_TEXT = " setup";
    protected static final String UNDO_TEXT = " undo";


    // Methods:

    /**
     * creates a string from a BitSet.
     */
    static String bitSetToString(BitSet bitSet)
    {
        if (bitSet == null) return "null";

        StringBuilder sb = new StringBuilder("[");

        // length() is one past the highest set bit, so the loop covers every set bit; bits 1 and 3
        // set give "[<1><3>]", and an empty set gives "[]".
        for (int j = 0; j < bitSet.length(); j++)
        {
            if (bitSet.get(j))
            {
                sb.append("<");
                sb.append(j);
                sb.append(">");
            }
        }

        sb.append("]");
        return sb.toString();
    }


    /**
     * creates a string from a Collection (set or list).
     */
    static String collectionToString(Collection collection)
    {
        if (collection == null) return "null";

        StringBuilder sb = new StringBuilder();

        Iterator it = collection.iterator();

        sb.append("[");

        while (it.hasNext())
        {
            Object obj = it.next();

            sb.append("<");
            // StringBuilder.append(Object) goes through String.valueOf, so a null element prints
            // as "<null>" rather than throwing.
            sb.append(obj);
            sb.append(">");
        }

        sb.append("]");

        return sb.toString();
    }

    public static void logCommand (Logger logger, Level level,
            String commandName, Command command,
                     boolean isEnter, ReportDocument document, Object args[])
    {
        // The literal "Exit" equals EXIT_TEXT, so the label reads "Enter CreateCommand" or "Exit
        // CreateCommand".
        String cmdName = ((isEnter) ? ENTER_TEXT : "Exit") + CREATE_TEXT;
        CommandLogHelper.writeLog(logger, level, commandName, command, cmdName,
                     document, args);
    }

    public static void logSetup (Logger logger, Level level,
            String commandName, Command command,
                    boolean isEnter, ReportDocument document)
    {
        String cmdName = ((isEnter) ? ENTER_TEXT : EXIT_TEXT) + SETUP_TEXT;
        CommandLogHelper.writeLog(logger, level, commandName, command, cmdName, document, null);
    }

    public static void logPerform (Logger logger, Level level,
            String commandName, Command command,
                     boolean isEnter, ReportDocument document)
    {
        String cmdName = ((isEnter) ? ENTER_TEXT : EXIT_TEXT) + PERFORM_TEXT;
        CommandLogHelper.writeLog(logger, level, commandName, command, cmdName, document, null);
    }

    public static void logUndo(Logger logger, Level level,
            String commandName, Command command,
                    boolean isEnter, ReportDocument document)
    {
        String cmdName = ((isEnter) ? ENTER_TEXT : EXIT_TEXT) + UNDO_TEXT;
        CommandLogHelper.writeLog(logger, level, commandName, command, cmdName, document, null);
    }

    public static void logRedo(Logger logger, Level level,
            String commandName, Command command,
                    boolean isEnter, ReportDocument document)
    {
        String cmdName = ((isEnter) ? ENTER_TEXT : EXIT_TEXT) + REDO_TEXT;
        CommandLogHelper.writeLog(logger, level, commandName, command, cmdName, document, null);
    }

    public static void writeLog(Logger logger, Level level,
            String commandName, Command command,
                    String cmdName, ReportDocument document, Object args[])
    {
        // check valid params
        if (logger == null)
            return;     // caller not valid
        // Checking the level before building anything means a disabled level costs no string work,
        // even when the caller skipped its own check.
        if (logger.isEnabled(level) != true)
            return;     // not enabled

        // get the hash code for the command being processed
        int code = 0;
        // The hash code ties the enter and exit lines of one command instance together; the entry
        // line of a create call passes no command and logs 0.
        if (command != null)
        {
            code = command.hashCode();
        }

        //
        // build the log message
        //
        StringBuilder builder = new StringBuilder(commandName);
        builder.append(",");
        builder.append(code);
        builder.append(",");
        builder.append(cmdName);
        builder.append(",");

        // include the document
        builder.append("<document=");
        builder.append(document);
        builder.append(">;");

        // append parameters to command on the one line
        if (args != null)
        {
            for (int idx = 0; idx < args.length; idx++)
            {
                // A null argument is written as the upper-case "NULL".
                String arg = (args[idx] == null) ? "NULL" : String.valueOf(args[idx]);
                builder.append("<");
                builder.append(arg);
                builder.append(">;");
            }
        }

        // log the message
        logger.log(level, builder);
    }


    public static String quote(String str)
    {
        // A null input returns the unquoted text "null", so it can be told apart from the quoted
        // string "null".
        if (str == null) return "null";

        StringBuilder sb = new StringBuilder("\"");

        // any quote in the string is escaped by doubling it
        str = str.replaceAll("\"", "\"\"");
        sb.append(str);

        sb.append("\"");
        return sb.toString();
    }

    /**
     * The private constructor stops instances from being created, since every member is static.
     */
    private CommandLogHelper() {}
}
