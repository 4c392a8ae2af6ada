/*
 * Plain holder for one summary cell's index, level, name, formula, label and value bounds, set
 * through the constructor and readable or writable through public fields.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.value.Value;

/**
 * Holds the attributes of a summary cell.
 */
public class CellInfo {
    public CellInfo(int index, int level, String name, String formula, String label, Value minValue, Value maxValue) {
        this.index = index;
        this.level = level;
        this.name = name;
        this.formula = formula;
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * The only constructor always overwrites these initial defaults, because field initializers
     * run before its body.
     */
    public int index = 0;

    public int level = 0;

    public String name = "";

    public String formula = "";

    public String label = "";

    public Value minValue = null;
    public Value maxValue = null;
}
