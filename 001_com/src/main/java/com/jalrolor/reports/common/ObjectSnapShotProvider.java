package com.jalrolor.reports.common;

/**
 * Implemented by commands that keep a snapshot of the objects they change: the command manager
 * asks the last executed command whether a new command matches that snapshot.
 */
public interface ObjectSnapShotProvider
{
    boolean matches(Object possibleObject);
}
