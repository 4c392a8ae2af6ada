/*
 * Mutable holder for a string array, stored and returned as the same reference without copying.
 */
package com.dranetor.sdk.occa.report.application;

class StringArrayHolder {
    private String[] values;

    StringArrayHolder() {
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return this.values;
    }
}
