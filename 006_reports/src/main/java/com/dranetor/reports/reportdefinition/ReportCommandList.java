/*
 * A raw ArrayList used as a typed command store. getCommand casts on read and relies on both add
 * overloads having checked the type.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * A list that accepts only ReportCommand elements; any other type throws
 * IllegalArgumentException.
 */
class ReportCommandList extends ArrayList {
    /**
     * An index outside 0..size()-1 throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    public ReportCommand getCommand(int index) {
        return (ReportCommand) super.get(index);
    }

    @Override
    public boolean add(Object o) {
        // null is rejected too, because instanceof is false for null.
        if (!(o instanceof ReportCommand)) {
            throw new IllegalArgumentException("Requires an object of type ReportCommand");
        }
        return super.add(o);
    }

    @Override
    public void add(int index, Object element) throws IllegalArgumentException {
        if (!(element instanceof ReportCommand)) {
            throw new IllegalArgumentException("Requires an object of type ReportCommand");
        } else {
            super.add(index, element);
        }
    }
}
