/*
 * Holds BASE_ID, 2000, for totaller record ids; the class cannot be instantiated.
 */
package com.dranetor.reports.totaller;

public class TotallerRecordType {
    public static final int BASE_ID = 2000;

    private TotallerRecordType() {
    }
}
