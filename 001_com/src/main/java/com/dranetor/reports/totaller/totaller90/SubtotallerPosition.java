package com.dranetor.reports.totaller.totaller90;

/**
 * The print-time record range [startRecordN, endRecordN] of the subtotaller at subtotallerIndex in
 * its level. SpilledSubtotallerLevel caches the last few of these to speed up record lookups.
 */
final class SubtotallerPosition
{
    final int subtotallerIndex;
    final int startRecordN;
    final int endRecordN;

    SubtotallerPosition(int subtotallerIndex, int startRecordN, int endRecordN)
    {
        this.subtotallerIndex = subtotallerIndex;
        this.startRecordN = startRecordN;
        this.endRecordN = endRecordN;
    }
}
