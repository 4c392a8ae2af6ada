/*
 * Groups child commands and forwards each lifecycle call to them in the order they were added, so
 * a subclass acts as one command. prepare, execute, undo and commit all walk the children first to
 * last, so undo does not reverse the execution order. An exception from a child stops the walk and
 * leaves the later children untouched. The child list starts empty and belongs to this object.
 * dispose empties and drops it, so dispose must be the final call.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;

public abstract class CompositeCommand
extends ReportCommand3 {
    private ArrayList children = new ArrayList();

    public CompositeCommand(ReportDocument document, String name) {
        super(document, name);
    }

    protected void addChild(CommandResult child) {
        this.children.add(child);
    }

    protected int getChildCount() {
        return this.children.size();
    }

    protected CommandResult getChild(int index) {
        return (CommandResult)this.children.get(index);
    }

    protected void clearChildren() {
        this.children.clear();
    }

    public void execute() throws CrystalException {
        int i = 0;
        int size = this.children.size();
        while (i < size) {
            this.getChild(i).execute();
            ++i;
        }
    }

    public void dispose() {
        this.clearChildren();
        this.children = null;
    }

    public void prepare() throws CrystalException {
        int i = 0;
        int size = this.children.size();
        while (i < size) {
            this.getChild(i).prepare();
            ++i;
        }
    }

    /**
     * True only if every child is undoable; with no children the result is true.
     */
    public boolean isUndoable() {
        int i = 0;
        int size = this.children.size();
        while (i < size) {
            if (!this.getChild(i).isUndoable()) {
                return false;
            }
            ++i;
        }
        return true;
    }

    /**
     * True as soon as any child reports a pending child; with no children the result is false.
     */
    public boolean hasPendingChild() {
        int i = 0;
        int size = this.children.size();
        while (i < size) {
            if (this.getChild(i).hasPendingChild()) {
                return true;
            }
            ++i;
        }
        return false;
    }

    public void undo() throws CrystalException {
        int i = 0;
        int size = this.children.size();
        while (i < size) {
            this.getChild(i).undo();
            ++i;
        }
    }

    public void commit() throws CrystalException {
        int i = 0;
        int size = this.children.size();
        while (i < size) {
            this.getChild(i).commit();
            ++i;
        }
    }
}
