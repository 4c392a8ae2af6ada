/*
 * Gives a rowset's kind, CRLOV or DSLLOV, and the name of its report.
 */
package com.torvevia.lov;

import com.dranetor.xml.serialization.IXMLSerializable;

public interface IRowsetDescription extends IXMLSerializable
{
    public enum RowsetType
    {
        CRLOV,
        DSLLOV;
    }
    
    public RowsetType getRowsetType();
    public String getReportName();
}
