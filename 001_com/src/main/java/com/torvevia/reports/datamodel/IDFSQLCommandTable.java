/*
 * Table defined by command text; checking the command can throw DFException.
 */
package com.torvevia.reports.datamodel;

public interface IDFSQLCommandTable extends IDFParameterizedTable {
    String getCommandText();

    boolean isCommandValid() throws DFException;
}
