/*
 * Converting a named ReportLOVDataSource that has no objects keeps the name and gives a null
 * definition and a null schema in the XI form.
 */
package com.renrotor.reports.crlov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renrotor.reports.xicrlov.XILOVDataSource;

import org.junit.jupiter.api.Test;

class ReportLOVDataSourceTest
{
    @Test
    void aDataSourceWithoutObjectsConvertsToAnEmptyXIForm()
    {
        ReportLOVDataSource source = new ReportLOVDataSource();
        source.setName("Regions");

        XILOVDataSource xi = source.toXILOVDataSource();

        assertEquals("Regions", xi.getName());
        assertNull(xi.getDefinition());
        assertNull(xi.getSchema());
    }
}
