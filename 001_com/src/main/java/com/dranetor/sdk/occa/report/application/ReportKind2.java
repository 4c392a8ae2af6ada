/*
 * A closed set of three instances with values 0, 1 and 2. The private constructor allows no
 * others, fromValue maps an int back to its shared instance, and any other int raises
 * IndexOutOfBoundsException. The public int constants carry the same three values for callers that
 * work with plain ints.
 */
package com.dranetor.sdk.occa.report.application;

final class ReportKind2 {

    public static final int newKind = 0;
    public static final int ifKind = 1;
    public static final int forKind = 2;
    public static final ReportKind2 tryKind = new ReportKind2(0);
    public static final ReportKind2 intKind = new ReportKind2(1);
    public static final ReportKind2 lastKind = new ReportKind2(2);

    private int kindValue = 0;

    private ReportKind2(int value) {
        this.kindValue = value;
    }

    public final static ReportKind2 fromValue(int value) {
        switch (value) {
        case 0:
            return tryKind;
        case 1:
            return intKind;
        case 2:
            return lastKind;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getValue() {
        return this.kindValue;
    }

}
