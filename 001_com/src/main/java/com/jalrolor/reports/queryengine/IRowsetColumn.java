/*
 * Pairs a rowset with a field and reads that column's value, which may throw.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.value.CrystalValue;

public interface IRowsetColumn extends IQEBase
{
    IRowset getRowset();
    IField getField();
    CrystalValue getValue() throws QueryEngineException;
}
