/*
 * Column metadata for a session, plus its group-level count and a last-modification time.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.value.DateTimeValue;

public interface IMetaData extends IDataColumns
{
    int getNGroupLevels() throws ReportDataInterfaceException;
    DateTimeValue getLastModificationDateTime();
}
