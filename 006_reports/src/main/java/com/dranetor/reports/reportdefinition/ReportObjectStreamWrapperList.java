/*
 * A list that holds only MoveObjectCommand instances. Both add overloads reject any other object,
 * including null, with IllegalArgumentException. getWrapper casts on read and relies on that
 * check.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

class ReportObjectStreamWrapperList extends ArrayList {
    /**
     * An out-of-range index throws, as ArrayList.get does.
     */
    public MoveObjectCommand getWrapper(int index) {
        return (MoveObjectCommand) super.get(index);
    }

    @Override
    public boolean add(Object o) {
        if (!(o instanceof MoveObjectCommand)) {
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        }
        return super.add(o);
    }

    @Override
    public void add(int index, Object element) throws IllegalArgumentException {
        if (!(element instanceof MoveObjectCommand)) {
            throw new IllegalArgumentException("Requires an object of type ReportObjectStreamWrapper");
        }
        super.add(index, element);
    }
}
