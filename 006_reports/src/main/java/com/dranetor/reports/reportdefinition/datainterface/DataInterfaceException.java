/*
 * Exception for the data interface layer. Each constructor passes its arguments unchanged to
 * DataInterfaceException2, covering a resource message ID looked up through a resources factory,
 * optionally with one message parameter and a wrapped cause, or a wrapped ReportCommandException.
 * It adds no state or behavior of its own.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportCommandException;

public class DataInterfaceException extends DataInterfaceException2
{
    public DataInterfaceException(CrystalResourcesFactory _resFactory, String _msgID)
    {
        super(_resFactory, _msgID);
    }

    public DataInterfaceException(CrystalResourcesFactory _resFactory, String _msgID, Throwable _innerException)
    {
        super(_resFactory, _msgID, _innerException);
    }

    public DataInterfaceException(CrystalResourcesFactory _resFactory, String _msgID, Object _msgParameter)
    {
        super(_resFactory, _msgID, _msgParameter);
    }

    public DataInterfaceException(CrystalResourcesFactory _resFactory, String _msgID, Object _msgParameter, Throwable _innerException)
    {
        super(_resFactory, _msgID, _msgParameter, _innerException);
    }

    public DataInterfaceException(ReportCommandException _dataSourceException)
    {
        super(_dataSourceException);
    }
}
