/*
 * Holds lower and upper bounds for three axis slots in two sets, primary and alternate. getValue
 * and setValue map an axis number to a slot the same way: 2 goes to slot 1, 3 goes to slot 2, and
 * any other number, including 1, goes to slot 0. setValue also records the primary flag of its
 * first call in firstFlag. All values start at 0.0 until they are set.
 */
package com.dranetor.threedg.chart;

public class AxisValues {
    /**
     * Cleared by the first setValue call, which also sets firstFlag to that call's primary
     * argument.
     */
    boolean firstCall = true;

    double lowerValues[];
    double upperValues[];
    double lowerAltValues[];
    double upperAltValues[];
    boolean firstFlag;


    public AxisValues() {
        this.lowerValues = new double[3];
        this.upperValues = new double[3];
        this.lowerAltValues = new double[3];
        this.upperAltValues = new double[3];
    }


    public double getValue(boolean primary, boolean upperBound, int axisIndex) {
        boolean flag = primary;
        boolean order = upperBound;
        int axis = axisIndex;

        int index;
        // For example, axis 3 reads slot 2, while axis 0 or 5 reads slot 0, the same slot as axis
        // 1.
        switch (axis) {
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            default:
                index = 0;
        }

        // primary selects the main arrays over the Alt arrays, and upperBound selects upper over
        // lower.
        if (flag) {
            if (order)
                return this.upperValues[index];
            else
                return this.lowerValues[index];
        } else {
            if (order)
                return this.upperAltValues[index];
            else
                return this.lowerAltValues[index];
        }
    }


    public void setValue(boolean primary, boolean upperBound, int axisIndex, double newValue) {
        boolean first = primary;
        boolean first2 = upperBound;
        int axis = axisIndex;
        double value = newValue;

        int index;
        // This is the same mapping as getValue, so a value set for an axis is read back from the
        // same slot.
        switch (axis) {
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            default:
                index = 0;
        }

        if (first) {
            if (first2)
                this.upperValues[index] = value;
            else
                this.lowerValues[index] = value;
        } else {
            if (first2)
                this.upperAltValues[index] = value;
            else
                this.lowerAltValues[index] = value;
        }

        // remember the flag of the first call only
        if (this.firstCall) {
            this.firstFlag = first;

            this.firstCall = false;
        }
    }
}

// eof
