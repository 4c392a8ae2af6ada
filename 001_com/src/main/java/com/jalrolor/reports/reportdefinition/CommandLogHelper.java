/*
 * Builds single-line log messages that trace command lifecycle steps (create, setup, perform,
 * undo, redo) and writes them to a Log4j logger. Each public step method picks an "Enter" or
 * "Exit" marker plus a step suffix and hands off to logCommand. logCommand does no formatting when
 * the logger is null or the level is disabled. The static helpers turn bit sets, collections and
 * strings into text for such messages, and the private constructor keeps the class from being
 * instantiated.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class CommandLogHelper {

  /**
   * Markers are joined with a suffix below: ENTER_MARKER + PERFORM_SUFFIX gives "Enter perform",
   * because the leading space in each suffix is the separator.
   */
  protected static final String ENTER_MARKER = "Enter";
  protected static final String EXIT_MARKER = "Exit";
  
  protected static final String CREATE_COMMAND_SUFFIX = " CreateCommand";
  protected static final String PERFORM_SUFFIX = " perform";
  protected static final String REDO_SUFFIX = " redo";
  protected static final String SETUP_SUFFIX = " setup";
  protected static final String UNDO_SUFFIX = " undo";
  
  /**
   * Lists the indices of set bits in ascending order, scanning up to length(), which is one past
   * the highest set bit; bits 1 and 3 give "[<1><3>]", an empty set gives "[]" and null gives
   * "null".
   */
  static String bitSetToString(BitSet bs) {
    if (bs == null) {
      return "null";
    }
    
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < bs.length(); i++) {
      if (bs.get(i)) {
          sb.append("<").append(i).append(">");
      }
    }
    sb.append("]");
    return sb.toString();
  }
  
  /**
   * Wraps each element in angle brackets in iteration order using StringBuilder.append(Object), so
   * a null element shows as "<null>"; a collection of "a" then "b" gives "[<a><b>]".
   */
  static String collectionToString(Collection col) {
    if (col == null) {
      return "null";
    }
    
    StringBuilder sb = new StringBuilder();
    Iterator it = col.iterator();
    sb.append("[");
    while (it.hasNext()) {
      Object obj = it.next();
      sb.append("<").append(obj).append(">");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Only this step passes params through, so creation arguments are logged while the other steps
   * log none.
   */
  public static void logCreateCommand(Logger logger, Level level, String commandClassName, Command command, boolean entering, ReportDocument doc, Object [] params) {
    logCommand(logger, level, commandClassName, command, (entering ? ENTER_MARKER : EXIT_MARKER) + CREATE_COMMAND_SUFFIX, doc, params);
  }
  
  public static void logSetup(Logger logger, Level level, String commandClassName, Command command, boolean entering, ReportDocument doc) {
    logCommand(logger, level, commandClassName, command, (entering ? ENTER_MARKER : EXIT_MARKER) + SETUP_SUFFIX, doc, null);
  }
  
  public static void logPerform(Logger logger, Level level, String commandClassName, Command command, boolean entering, ReportDocument doc) {
    logCommand(logger, level, commandClassName, command, (entering ? ENTER_MARKER : EXIT_MARKER) + PERFORM_SUFFIX, doc, null);
  }
  
  public static void logUndo(Logger logger, Level level, String commandClassName, Command command, boolean entering, ReportDocument doc) {
    logCommand(logger, level, commandClassName, command, (entering ? ENTER_MARKER : EXIT_MARKER) + UNDO_SUFFIX, doc, null);
  } 
  
  public static void logRedo(Logger logger, Level level, String commandClassName, Command command, boolean entering, ReportDocument doc) {
    logCommand(logger, level, commandClassName, command, (entering ? ENTER_MARKER : EXIT_MARKER) + REDO_SUFFIX, doc, null);
  } 
  
  public static void logCommand(Logger logger, Level level, String commandClassName, Command command, String marker, ReportDocument doc, Object [] params) {
    
    // A null logger turns logging off instead of failing.
    if (logger == null) {
      return;
    }
    
    // Check if the specified level is enabled
    if (!logger.isEnabled(level)) {
      return;
    }

    // The command may be null.
    int commandHashCode = 0;
    // A null command is logged with hash code 0, so the field positions in the message stay the
    // same.
    if (command != null) {
      commandHashCode = command.hashCode();
    }    

    StringBuilder sb = new StringBuilder(commandClassName);
    sb.append(",");
    sb.append(commandHashCode);
    sb.append(",");
    sb.append(marker);
    sb.append(",");
    
    sb.append("<document=");
    // The document goes through StringBuilder.append(Object), so a null document prints as "null".
    sb.append(doc);
    sb.append(">;");
    
    
    if (params != null) {
      for (Object obj: params) {
        sb.append("<");
        sb.append(obj == null ? "NULL" : obj.toString());
        sb.append(">;");
      }
    }
    logger.log(level, sb);
  }
  
  /**
   * Wraps text in double quotes and doubles each embedded quote, so a"b becomes "a""b"; a null
   * input returns the word null with no quotes.
   */
  public static String quote(String origStr) {
    if(origStr == null) {
      return "null";
    }
        
    StringBuilder sb = new StringBuilder("\"");
    sb.append(origStr.replaceAll("\"", "\"\""));
    sb.append("\"");
    
    return sb.toString();
  }
  
  
  /** To prevent instantiation */
  private CommandLogHelper() {}
}
