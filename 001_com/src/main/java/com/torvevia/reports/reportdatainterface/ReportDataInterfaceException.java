/*
 * Checked exception for this data interface that wraps either a checked or a runtime report
 * exception. The runtime form also forwards that exception's resource key to the superclass.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;

public class ReportDataInterfaceException extends CrystalException
{
    public ReportDataInterfaceException(String s1, String s2, CrystalException ex)
    {
        super(s1, s2, ex);
    }

    public ReportDataInterfaceException(String s1, String s2, CrystalRuntimeException ce)
    {
        super(s1, s2, null, ce.getResourceKey(), ce);
    }
}
