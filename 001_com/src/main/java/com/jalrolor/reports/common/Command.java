/*
 * Declares two methods for implementers: one returning a command name and a boolean canExecute
 * check.
 */
package com.jalrolor.reports.common;

public interface Command {
    String getCommandName();

    boolean canExecute();
}
