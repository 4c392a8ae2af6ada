/*
 * Serializable pair of a double value and a boolean ok flag; toString prints both under the labels
 * fValue and bOK.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

public class DataValue implements Serializable {
    public double value;
    public boolean ok;

    public DataValue(double d, boolean z) {
        this.value = d;
        this.ok = z;
    }

    public String toString() {
        return new StringBuffer().append("[fValue: ").append(this.value).append(", bOK: ").append(this.ok).append(")").toString();
    }
}
