/*
 * Keeps a history of executed operations with a cursor, position, at the last applied entry, where
 * -1 means none. push always runs prepare then execute; read-only operations are appended after
 * dropping any redo entries, while any other operation wipes the history and is reset. undo moves
 * the cursor back once checkWritable passes on the current entry, and redo runs the next entry and
 * moves it forward. Every entry removed from the list is reset.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

import java.util.ArrayList;

public final class UndoManager
{
    private ArrayList items;
    private int position;
    
    public UndoManager() {
        this.items = new ArrayList();
        this.position = -1;
    }
    
    public void push(final OperationBase operationBase) throws LocalizedException {
        // A null operation is ignored without touching the history.
        if (operationBase == null) {
            return;
        }
        operationBase.prepare();
        operationBase.execute();
        if (operationBase.isReadOnly()) {
            this.discardRedo();
            this.items.add(operationBase);
            ++this.position;
        }
        else {
            this.clearAll();
            operationBase.reset();
        }
    }
    
    public boolean canUndo() {
        return this.position >= 0 && this.position < this.items.size();
    }
    
    public void undo() throws LocalizedException {
        Assertions.check(this.position >= 0 && this.position < this.items.size());
        final OperationBase operationBase = (OperationBase)this.items.get(this.position);
        try {
            operationBase.checkWritable();
        }
        catch (LocalizedException ex) {
            // Dropping the whole history before rethrowing leaves canUndo and canRedo both false.
            this.clearAll();
            throw ex;
        }
        --this.position;
    }
    
    public boolean canRedo() {
        // position is at least -1, so the first test always holds; with two entries and one undo,
        // position 0 and size 2 make this true.
        return this.position + 1 >= 0 && this.position + 1 < this.items.size();
    }
    
    public void redo() throws LocalizedException {
        Assertions.check(this.position + 1 >= 0 && this.position + 1 < this.items.size());
        final OperationBase operationBase = (OperationBase)this.items.get(this.position + 1);
        try {
            operationBase.run();
        }
        catch (LocalizedException ex) {
            // Only entries after the cursor are dropped, so the undo side stays intact.
            this.discardRedo();
            throw ex;
        }
        ++this.position;
    }
    
    private void clearAll() {
        while (this.items.size() > 0) {
            final OperationBase operationBase = (OperationBase)this.items.remove(this.items.size() - 1);
            operationBase.reset();
        }
        this.position = -1;
    }
    
    /**
     * Removes entries from the end until only position + 1 remain.
     */
    private void discardRedo() {
        while (this.items.size() > this.position + 1) {
            final OperationBase operationBase = (OperationBase)this.items.remove(this.items.size() - 1);
            operationBase.reset();
        }
    }
}
