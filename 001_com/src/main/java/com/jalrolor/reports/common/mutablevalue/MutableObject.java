/*
 * Holds one object reference, null by default, that can be read and replaced in place through a
 * shared holder.
 */
package com.jalrolor.reports.common.mutablevalue;

public final class MutableObject {

    private Object value;

    public MutableObject() {
        this.value = null;
    }

    public MutableObject(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
