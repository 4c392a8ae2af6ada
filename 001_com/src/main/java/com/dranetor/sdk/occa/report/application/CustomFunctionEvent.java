/*
 * Event from a custom function controller carrying an index, a value and a toggle mode, each read
 * back through a getter.
 */
package com.dranetor.sdk.occa.report.application;

import java.util.EventObject;

class CustomFunctionEvent extends EventObject {
    private int index;
    private Object value;
    private ToggleMode mode;

    public CustomFunctionEvent(CustomFunctionController source, ToggleMode m, int i, Object val) {
        super(source);
        // The defaults set here are overwritten at once by the arguments.
        this.index = 0;
        this.value = null;
        this.mode = null;
        this.index = i;
        this.value = val;
        this.mode = m;
    }

    public int getIndex() {
        return this.index;
    }

    public Object getValue() {
        return this.value;
    }

    public ToggleMode getMode() {
        return this.mode;
    }
}
