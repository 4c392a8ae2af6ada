/*
 * Treats a stored procedure as a table: the constructor passes the connection and table info to
 * CRDBJNITable, which does the native field and parameter work.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;

public class CRDBJNIStoredProc extends CRDBJNITable
{
    public CRDBJNIStoredProc(CRDBJNIConnection connection_, TableInfo info_, ParameterInfo paramInfo_)
    {
        super(connection_, info_);
        connection = connection_;
        info = info_;
    }
}
