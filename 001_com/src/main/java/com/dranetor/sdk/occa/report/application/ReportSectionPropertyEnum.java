/*
 * Provides typed constants for three report section properties, each a single shared instance
 * carrying an int code: name 0, format 1, height 2. from_int turns a code back into that same
 * instance, so instances can be compared with ==, and toString gives the display label. Codes
 * outside 0 to 2 throw IndexOutOfBoundsException.
 */
package com.dranetor.sdk.occa.report.application;

public final class ReportSectionPropertyEnum
{
    private ReportSectionPropertyEnum(final int value) {
        this.value = value;
    }
    
    public static final ReportSectionPropertyEnum from_int(final int n) {
        switch (n) {
            case 0: {
                return ReportSectionPropertyEnum.name;
            }
            case 1: {
                return ReportSectionPropertyEnum.format;
            }
            case 2: {
                return ReportSectionPropertyEnum.height;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    public String toString() {
        switch (this.value) {
            case 0: {
                return "Name";
            }
            case 1: {
                return "Format";
            }
            case 2: {
                return "Height";
            }
            default: {
                // Not reached by the shown constants, because the private constructor is called
                // only with 0, 1 and 2.
                return null;
            }
        }
    }
    
    public int value() {
        return this.value;
    }
    
    public static final int _name = 0;
    
    public static final ReportSectionPropertyEnum name = new ReportSectionPropertyEnum(0);
    
    public static final int _format = 1;
    
    public static final ReportSectionPropertyEnum format = new ReportSectionPropertyEnum(1);
    
    public static final int _height = 2;
    
    public static final ReportSectionPropertyEnum height = new ReportSectionPropertyEnum(2);
    
    private int value = 0;
}
