/*
 * Holds a closed set of save-as option values with one member, overwriteExisting, whose code is 1.
 * from_int maps that code back to the shared instance and throws IndexOutOfBoundsException for any
 * other number.
 */
package com.dranetor.sdk.occa.report.application;

public final class ReportSaveAsOptions
{
    private ReportSaveAsOptions(final int value) {
        this.value = value;
    }
    
    public static final ReportSaveAsOptions from_int(final int n) {
        switch (n) {
            case 1: {
                return ReportSaveAsOptions.overwriteExisting;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    public int value() {
        return this.value;
    }
    
    public static final int _overwriteExisting = 1;
    
    public static final ReportSaveAsOptions overwriteExisting = new ReportSaveAsOptions(1);
    
    private int value = 1;
}
