/*
 * Unchecked exception for chart errors. The range constructors build a message with the allowed
 * range and the actual value, in double and int variants, with an optional caller prefix.
 */
package com.dranetor.threedg.chart;

public class ChartException extends RuntimeException {
    public ChartException() {
    }


    public ChartException(String message) {
        super(message);
    }

    public ChartException(String message, double min, double max, double actual) {
        super(new StringBuffer().append(message).append(":-> Allowed range (").append(min).append(",").append(max).append("); actual value was ").append(actual).toString());
    }

    public ChartException(double min, double max, double actual) {
        super(new StringBuffer().append("Allowed range (").append(min).append(",").append(max).append("); actual value was ").append(actual).toString());
    }

    public ChartException(String message, int min, int max, int actual) {
        // For example, ("Bad width", 0, 10, 12) gives "Bad width:-> Allowed range (0,10); actual
        // value was 12"; the double variant prints 0.0, 10.0 and 12.0.
        super(new StringBuffer().append(message).append(":-> Allowed range (").append(min).append(",").append(max).append("); actual value was ").append(actual).toString());
    }

    public ChartException(int min, int max, int actual) {
        super(new StringBuffer().append("Allowed range (").append(min).append(",").append(max).append("); actual value was ").append(actual).toString());
    }
}

// eof
