package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * A list that accepts only ReportCommandList elements; any other type throws
 * IllegalArgumentException.
 */
class ReportCommandList extends ArrayList {
    public ReportCommandList getCommand(int index) {
        return (ReportCommandList) super.get(index);
    }

    @Override
    public boolean add(Object o) {
        if (!(o instanceof ReportCommandList)) {
            throw new IllegalArgumentException("Requires an object of type ReportCommand");
        }
        return super.add(o);
    }

    @Override
    public void add(int index, Object element) throws IllegalArgumentException {
        if (!(element instanceof ReportCommandList)) {
            throw new IllegalArgumentException("Requires an object of type ReportCommand");
        } else {
            super.add(index, element);
        }
    }
}
