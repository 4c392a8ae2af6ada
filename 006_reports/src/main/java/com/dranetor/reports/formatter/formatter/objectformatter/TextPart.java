/*
 * Treats a whole text run as a single bidirectional segment, keeping only its length.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.graphics.TextStyle;

import java.util.ArrayList;

class TextPart extends BidiAnalysis {

    int length;

    public TextPart(String str, TextStyle textStyle) {
        this.length = str.length();
    }

    private TextPart(int i) {
        this.length = i;
    }

    @Override
    BidiAnalysis slice(int i, int i2) {
        // e.g. slice(2, 7) yields a part of length 5.
        return new TextPart(i2 - i);
    }

    @Override
    int count() {
        return 1;
    }

    @Override
    int nextBoundary(int i) {
        // Only a boundary search from 0 is expected, and it returns the run's full length.
        CrystalAssert.check(0 == i);
        return this.length;
    }

    @Override
    int precedingBoundary(int i) {
        return 0;
    }

    /**
     * Fills iArr with 0, 1, 2 and so on for each list entry, so iArr must be at least as long as
     * the list.
     */
    static void adjustBreaks(ArrayList arrayList, int[] iArr) {
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            iArr[i] = i;
        }
    }
}
