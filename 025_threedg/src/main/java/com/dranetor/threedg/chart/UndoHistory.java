/*
 * Linear undo history of ZoomState values with a cursor index. push drops any states after the
 * cursor, appends the new state and moves the cursor to it. reset starts over with
 * ZoomState.UNZOOMED alone at index 0.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;
import java.util.Vector;

public class UndoHistory implements Serializable {
    public static final int DEFAULT_STATE = 0;
    private Vector states;
    private int index;

    public UndoHistory() {
        reset();
    }

    public void push(ZoomState zoomState) {
        // drop every state after the current one before appending
        for (int size = this.states.size() - 1; size > this.index; size--) {
            this.states.removeElementAt(size);
        }
        this.states.addElement(zoomState);
        this.index = this.states.size() - 1;
    }

    public void reset() {
        this.states = new Vector();
        // On the new empty Vector the truncation loop in push does nothing, so push only appends.
        push(ZoomState.UNZOOMED);
        this.index = 0;
    }

    public int getIndex() {
        return this.index;
    }

    public ZoomState getCurrent() {
        return getState(this.index);
    }

    public ZoomState getState(int i) {
        Preconditions.check(i >= 0 && i < this.states.size());
        return (ZoomState) this.states.elementAt(i);
    }

    public boolean hasCurrent() {
        // Unlike getCurrent, reports a bad cursor as false instead of passing through the check.
        return !this.states.isEmpty() && this.index >= 0 && this.index < this.states.size();
    }

    public boolean currentIsValid() {
        return hasCurrent() && getCurrent().isValid();
    }

    public boolean isValidIndex(int i) {
        return !this.states.isEmpty() && i >= 0 && i < this.states.size();
    }

    public void setIndex(int i) {
        Preconditions.check(i >= 0 && i < this.states.size());
        // The range test is repeated, so an out-of-range index never moves the cursor.
        if (i >= 0 && i < this.states.size()) {
            this.index = i;
        }
    }

    public String toString() {
        return new StringBuffer().append("list = ").append(this.states.toString()).append(", current state = ").append(this.index).toString();
    }
}
