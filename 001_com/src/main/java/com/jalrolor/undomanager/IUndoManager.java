/*
 * Contract for a manager that records undo units and moves them between an undo stack and a redo
 * stack. beginUndoUnit and endUndoUnit group the units added in between into one parent. undoTo
 * and redoTo run units back to a target. In UndoManager, a null target moves only the top unit.
 * Listeners hear of opens, closes and stack changes.
 */
package com.jalrolor.undomanager;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Iterator;

public interface IUndoManager {

    void add(IUndoUnit unit);

    void addUndoManagerEventListener(IUndoManagerEventListener listener);

    void beginUndoUnit(String description);

    void close(IParentUndoUnit unit, boolean commit) throws ReportSDKException;

    void discardFrom(IUndoUnit unit);

    void enable(boolean enable);

    void endUndoUnit(boolean commit) throws ReportSDKException;

    IUndoUnit getLastRedoUnit();

    String getLastRedoDescription();

    IUndoUnit getLastUndoUnit();

    String getLastUndoDescription();

    int getMaxNumOfUndoSteps();

    OpenParentState getOpenParentState();

    Iterator iterRedoable();

    Iterator iterUndoable();

    void markUndoUnitCannotBeUndone();

    void open(IParentUndoUnit unit);

    void redoTo(IUndoUnit unit) throws ReportSDKException;

    void removeUndoManagerEventListener(IUndoManagerEventListener listener);

    void setMaxNumOfUndoSteps(int maxSteps);

    void undoTo(IUndoUnit unit) throws ReportSDKException;
}
