package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IField;
import com.torvevia.reports.jdbinterface.common.ITable;

import java.util.List;

/**
 * Field of a JavaBeanTable; everything about the field is kept in its DbFieldInfo.
 */
public class JavaBeanField implements IDatabaseField
{
    /** Stores the field information.*/
    protected DbFieldInfo fieldInfo = null;
    protected JavaBeanTable table = null;
    /**
     * Public constructor for the fields
     */
    public JavaBeanField(JavaBeanTable table, DbFieldInfo fieldInfo)
    {
        this.table = table;
        this.fieldInfo = fieldInfo;
    }
    /**
     * This function returns the full name of this field.
     */
    public String GetFullName()
    {
        // The full name is the bare field name, with no table prefix.
        return fieldInfo.m_Name;
    }
    /**
     * This function retrieves the table that this field is contained in.
     */
    public ITable GetTable()
    {
        return table;
    }
    /**
     * This function updates an existing field with a new field.
     */
    public void Update(IDatabaseField newField)
    {
        // Replaces only the info; the link to the table stays.
        fieldInfo = newField.GetInfo();
    }
    /**
     * This function gets the fieldinfo for this field.
     */
    public DbFieldInfo GetInfo()
    {
        return fieldInfo;
    }
    public List<IField> GetChildren()
    {
        // Fields are flat and have no children.
        return null;
    }
}
