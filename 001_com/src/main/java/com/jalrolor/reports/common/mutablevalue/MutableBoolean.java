/*
 * Holds one boolean that code can read and replace in place, so a shared holder carries a changing
 * flag.
 */
package com.jalrolor.reports.common.mutablevalue;

public final class MutableBoolean {

    private boolean value;

    public MutableBoolean() {
        this.value = false;
    }

    public MutableBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
