package com.dranetor.reports.totaller.summary;

/**
 * The RecordCounter class holds a mutable count.
 */
class RecordCounter
{

   /** Counts are initialized to zero. */
   int count = 0;
}
