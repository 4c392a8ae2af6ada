/*
 * Wraps one DbFieldInfo for an XMLTable. The full name is the info's m_Name, and the table is
 * fixed when the field is constructed. Update swaps in another field's info, so later calls see
 * the new name.
 */
package com.dranetor.reports.queryengine.driverImpl.xml;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IField;
import com.torvevia.reports.jdbinterface.common.ITable;

import java.util.List;

/**
 * Field of an XMLTable; everything about the field is kept in its DbFieldInfo.
 */
public class XMLField implements IDatabaseField
{
    protected DbFieldInfo fieldInfo;
    protected final XMLTable table;

    public XMLField(XMLTable table, DbFieldInfo fieldInfo)
    {
        this.table = table;
        this.fieldInfo = fieldInfo;
    }

    public String GetFullName()
    {
        return fieldInfo.m_Name;
    }

    public ITable GetTable()
    {
        return table;
    }

    public void Update(IDatabaseField newField)
    {
        // Only the info is replaced; the owning table stays the same.
        fieldInfo = newField.GetInfo();
    }

    public DbFieldInfo GetInfo()
    {
        return fieldInfo;
    }

    public List<IField> GetChildren()
    {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }
}
