package com.torvevia.reports.jdbinterface.common;

/**
 * A field that belongs to a table of a database driver.
 */
public interface IDatabaseField extends IField
{
    /**
     * Retrieves the table that this object is part of.
     */
    ITable GetTable();

    /**
     * Updates the internal state of this object.
     * @param newField An object representing the new data.
     */
    void Update(IDatabaseField newField);

    DbFieldInfo GetInfo();
}
