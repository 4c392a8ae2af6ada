/*
 * Wraps a saved-data format number. The six known numbers have shared instances; fromValue maps
 * those numbers to them and any other number to a new instance. isLongFormat, isCharFormat and
 * isByteFormat compare by identity, while isBelowByteFormat and isAboveByteFormat compare the
 * number with FORMAT_1001_VALUE.
 */
package com.dranetor.reports.reportdefinition;

public class SavedDataFormat {

    public static final int FORMAT_600_VALUE = 1536;

    public static final int FORMAT_701_VALUE = 1793;

    public static final int FORMAT_800_VALUE = 2048;

    public static final int FORMAT_801_VALUE = 2049;

    public static final int FORMAT_1000_VALUE = 4096;

    public static final int FORMAT_1001_VALUE = 4097;

    public static final SavedDataFormat FORMAT_600 = new SavedDataFormat(FORMAT_600_VALUE);

    public static final SavedDataFormat FORMAT_701 = new SavedDataFormat(FORMAT_701_VALUE);

    public static final SavedDataFormat FORMAT_800 = new SavedDataFormat(FORMAT_800_VALUE);

    public static final SavedDataFormat FORMAT_801 = new SavedDataFormat(FORMAT_801_VALUE);

    public static final SavedDataFormat FORMAT_1000 = new SavedDataFormat(FORMAT_1000_VALUE);

    public static final SavedDataFormat FORMAT_1001 = new SavedDataFormat(FORMAT_1001_VALUE);

    private int value;

    private SavedDataFormat(int pValue) {
        this.value = 0;
        this.value = pValue;
    }

    /**
     * fromValue(2049) returns FORMAT_801, so isCharFormat is true; fromValue(5000) gives a new
     * instance for which every identity test is false.
     */
    public static final SavedDataFormat fromValue(int pValue) {
        switch (pValue) {
            case FORMAT_600_VALUE /* 1536 */:
                return FORMAT_600;
            case FORMAT_701_VALUE /* 1793 */:
                return FORMAT_701;
            case FORMAT_800_VALUE /* 2048 */:
                return FORMAT_800;
            case FORMAT_801_VALUE /* 2049 */:
                return FORMAT_801;
            case FORMAT_1000_VALUE /* 4096 */:
                return FORMAT_1000;
            case FORMAT_1001_VALUE /* 4097 */:
                return FORMAT_1001;
            default:
                return new SavedDataFormat(pValue);
        }
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * The constructor is private and fromValue returns the shared constant for 1793, so an
     * instance holding 1793 is always FORMAT_701 and the identity test holds.
     */
    public final boolean isLongFormat() {
        return this == FORMAT_701;
    }

    public final boolean isCharFormat() {
        return this == FORMAT_801;
    }

    public final boolean isByteFormat() {
        return this == FORMAT_1001;
    }

    /**
     * FORMAT_1000 gives 4096 < 4097, so true; FORMAT_1001 is neither below nor above.
     */
    public final boolean isBelowByteFormat() {
        return this.value < FORMAT_1001_VALUE;
    }

    public final boolean isAboveByteFormat() {
        return this.value > FORMAT_1001_VALUE;
    }
}
