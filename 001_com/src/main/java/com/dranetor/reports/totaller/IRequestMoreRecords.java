/*
 * Lets a caller ask for a count of more records and get an int back.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.CrystalException;

public interface IRequestMoreRecords {
    int requestRecords(int count) throws CrystalException;
}
